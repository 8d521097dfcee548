/*
 * Searches the user's contacts by name, locally. onCreate binds the list view to mSearchResultList
 * through ContactsAdapter and calls loadData, which fills mContactsList from ContactsApi on
 * success. The search icon runs doSearchContacts, which filters the loaded contacts and refreshes
 * the adapter. Tapping a result opens ChildContactsActivity for a public account and
 * ChatSessionActivity for anything else, passing the entry as "chatTarget".
 */
package com.evvirio.echat.app.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.a.c.contacts.ContactsApi;
import com.evvirio.echat.app.a.c.contacts.ContactsListener;
import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.activity.BaseLoginActivity;
import com.evvirio.echat.app.activity.chat.ChatSessionActivity;
import com.evvirio.echat.app.util.StringUtils;

import java.util.LinkedList;
import java.util.List;

public class SearchContactsActivity extends BaseLoginActivity implements AdapterView.OnItemClickListener {
	
	private static final String TAG = SearchContactsActivity.class.getSimpleName();
	
	private ContactsAdapter mContactsAdapter = null;
	/**
	 * The full contact list, replaced only on a successful load. A search run before the load
	 * answers finds nothing.
	 */
	final LinkedList<ChatType> mContactsList = new LinkedList<ChatType>();
	
	/**
	 * The list the adapter shows. Only doSearchContacts changes it.
	 */
	private final LinkedList<ChatType> mSearchResultList = new LinkedList<ChatType>();
	
	private EditText mEtSearchContent = null;

	/**
	 * 事件：应答
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.iv_return:
			finish();
			
			break;
		case R.id.iv_button_view:
			this.doSearchContacts();
			
			break;
		}
	}
	
	/**
	 * 初始化：获取传递参数
	 */
	@Override
	protected void getParameters() {
		super.getParameters();
		
		try {
			this.getIntent().getExtras();
		} catch (Exception e) {
			Log.e(TAG, "try get param exception: ", e);
		}
	}

	/**
	 * 搜索
	 */
	private void doSearchContacts() {
		String searchContent = mEtSearchContent.getText().toString();
		// Empty input returns early and leaves the previous results on screen.
		if (StringUtils.isEmpty(searchContent)) {
			return ;
		}
		
		mSearchResultList.clear();
		ChatType target;
		for (int pos = 0; pos < mContactsList.size(); pos++) {
			target = mContactsList.get(pos);
			if (target == null) {
				continue ;
			}
			
			// Case-sensitive substring match. Example: "an" matches "Dan" but not "DAN".
			if (target.getName().contains(searchContent)) {
				mSearchResultList.add(target);
			}
		}
		
		mContactsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 获取通讯录数据
	 */
	private void loadData()
	{
		ContactsApi api = new ContactsApi(this);
		api.getContactsList(new ContactsListener() {

			@Override
			public void handleContactsListResult(int resultCode, String msg, List<ChatType> list) {
				boolean succFlag = (resultCode == 0);
				if (succFlag) {
					// On failure any earlier list is kept. The visible results change only on the
					// next search.
					mContactsList.clear();
					mContactsList.addAll( list );
				}
			}
			
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_contacts_search);
		
		ImageView ivButton = (ImageView) this.findViewById(R.id.iv_button_view);
		ivButton.setOnClickListener(this);
		
		ivButton = (ImageView) this.findViewById(R.id.iv_return);
		ivButton.setOnClickListener(this);
		
		mEtSearchContent = (EditText) this.findViewById(R.id.et_search_content);
		
		ListView contactsListView = (ListView) this.findViewById(R.id.lv_session_list);
		contactsListView.setOnItemClickListener(this);
		this.mContactsAdapter = new ContactsAdapter(this, this.mSearchResultList, false);
		contactsListView.setAdapter(this.mContactsAdapter);
		
		// 加载列表
		this.loadData();
	}

	/* 点击列表项目 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mSearchResultList, the same list the adapter draws.
		ChatType target = mSearchResultList.get(position);
		if (target == null) {
			return ;
		}
		
		// 如果是公众号，则去查看二级联系人
		if (target.isPublicAccount()) {
			Intent intent = new Intent(SearchContactsActivity.this, ChildContactsActivity.class);
			intent.putExtra("chatTarget", target);
			startActivity(intent);
		} else {
			// 正常联系人目标：显示会话聊天界面
			Intent intent = new Intent(SearchContactsActivity.this, ChatSessionActivity.class);
			intent.putExtra("chatTarget", target);
			startActivity(intent);
		}
	}
}
