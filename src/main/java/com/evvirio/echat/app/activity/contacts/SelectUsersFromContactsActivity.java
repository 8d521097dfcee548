/*
 * Picks contacts to add, optionally to an existing session. If a "chatTarget" is passed, loadData
 * first collects that session's member ids, then calls loadAllContactsList. It loads top-level
 * contacts and drops existing members and public accounts. loadChildData then requests the
 * children of each group entry, and insertChildData2List splices each answer in after its parent.
 * mContactsList is shared with SelectUsersFromContactsAdapter, whose checkboxes set isChecked.
 * Confirm copies the checked entries into SessionState.sessions and returns RESULT_OK.
 */
package com.evvirio.echat.app.activity.contacts;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.util.common.SessionState;
import com.evvirio.echat.app.api.chat.SessionMemberListApi;
import com.evvirio.echat.app.api.chat.SessionMemberListListener;
import com.evvirio.echat.app.a.c.contacts.ChildContactsApi;
import com.evvirio.echat.app.a.c.contacts.ChildContactsListener;
import com.evvirio.echat.app.a.c.contacts.ContactsApi;
import com.evvirio.echat.app.a.c.contacts.ContactsListener;
import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.activity.BaseLoginActivity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class SelectUsersFromContactsActivity extends BaseLoginActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = SelectUsersFromContactsActivity.class.getSimpleName();
	
	SelectUsersFromContactsAdapter mSelectUsersFromContactsAdapter = null;
	
	/**
	 * 已经存在群内的成员
	 */
	final Set<Integer> mExistMemberSet = new HashSet<>(0);
	
	/**
	 * 通讯录
	 */
	final LinkedList<ChatType> mContactsList = new LinkedList<>();
	
	/**
	 * Used as the top bar title in onCreate. It stays empty unless the "title" extra is present.
	 */
	private String mPageTitle = "";
	private ChatType mSessionChatTarget = null;

	/**
	 * 判断：合法性
	 */
	final boolean chkChatTargetValid(ChatType target) {
		// Checks run in order: null, then already a member, then public account. The first failure
		// returns false.
		if (target == null) {
			return false;
		}
		// 2_1、排除已经存在的成员
		boolean chkFlag = !this.mExistMemberSet.contains( target.getId() );
		if (!chkFlag) {
			return chkFlag;
		}
		// 2_2、排除公众号
		chkFlag = !target.isPublicAccount();
		if (!chkFlag) {
			return chkFlag;
		}
		return true;
	}

	/**
	 * 二级联系人：查询之后的数据回填集合
	 * @param parentId 上级联系人的id
	 * @param childList 二级联系人列表
	 */
	@SuppressWarnings("resource")
	final void insertChildData2List(int parentId, List<ChatType> childList) {
		// Filters childList in place, so the caller's list is modified. Each child is marked
		// grade 1 and setSelectable(true), then inserted directly after its parent. A null list
		// changes nothing.
		if (childList != null) {
			ChatType receiver;
			for ( Iterator<ChatType> it = childList.iterator(); it.hasNext(); ) {
				receiver = it.next();
				// 子成员，分组明细，增加一个空格
				if ( receiver != null ) {
					receiver.setGrade( 1 );
					receiver.setSelectable(true);
				}
				// 2、判断：减少不符合条件的成员
				if ( !this.chkChatTargetValid( receiver ) ) {
					it.remove();
				}
			}
			
			// Stays -1 when no parent matches. A found parent gives index + 1, which is at least
			// 1, so the > 0 test means "found". Example: a parent at index 0 puts its children
			// from index 1.
			int insertIndex = -1;
			int size = this.mContactsList.size();
			// The parent is searched for again on each call, so earlier insertions that shifted
			// indices do not matter. The first entry with a matching id wins.
			for ( int index = 0; index < size; index++ ) {
				receiver = this.mContactsList.get( index );
				if ( receiver == null ) {
					continue;
				}
				
				if ( receiver.getId() == parentId ) {
					insertIndex = index + 1;
					break ;
				}
			}
			// 插入数据：仅在找到上级联系人时
			if ( insertIndex > 0 ) {
				this.mContactsList.addAll( insertIndex, childList );
			}

			// 补充：更新列表界面
			this.mSelectUsersFromContactsAdapter.notifyDataSetChanged();
		}
	}
	
	final void loadAllContactsList() {
		ContactsApi api = new ContactsApi( this );
		api.getContactsList( new ContactsListener() {

			@Override
			public void handleContactsListResult(int resultCode, String msg, List<ChatType> list) {
				// Closed before resultCode is checked, so a failed load also dismisses the dialog
				// and leaves the list as it was.
				closeLoading();
				
				boolean succFlag = (resultCode == 0);
				if (!succFlag) {
					return ;
				}

				// 1、设置分组
				mContactsList.clear();
				ChatType target;
				for (ChatType entry : list) {
					target = entry;
					if (target != null) {
						// 0级别：最外层
						target.setGrade(0);
						// 设置是否可选
						if (target.isGroup()) {
							target.setSelectable(false);
						} else {
							target.setSelectable(true);
						}
					}


					// 2_2、排除已经存在的成员
					if ( chkChatTargetValid( target ) ) {
						mContactsList.add(target);
					}
				}
				
				// 2、更新列表界面
				mSelectUsersFromContactsAdapter.notifyDataSetChanged();

				// 3、加载二级联系人
				loadChildData();
			}
			
		});
	}
	
	/**
	 * 加载二级联系人
	 */
	final void loadChildData() {
		ChatType target;
		
		// Sends one request per group entry. The parent id is copied into a final local so the
		// callback can find where to insert.
		for (ChatType _receiver : mContactsList) {
			target = _receiver;
			
			if ( target == null ) {
				continue;
			}
			
			if ( target.isGroup() ) {
				final int parentTargetId= target.getId();
				
				ChildContactsApi api = new ChildContactsApi(this);
				api.getChildContactsList(new ChildContactsListener() {

					@Override
					public void handleChildContactsListResult(int resultCode, String msg, List<ChatType> list) {
						boolean succFlag = (resultCode == 0);
						if (!succFlag) {
							return ;
						}
						
						insertChildData2List( parentTargetId, list );
					}
				}, parentTargetId);
			}
		}
	}
	
	/**
	 * 获取通讯录数据
	 */
	private void loadData()
	{
		this.openLoading("正在加载数据......");

		if (mSessionChatTarget != null) {
			SessionMemberListApi api = new SessionMemberListApi(this);
			api.requestSessionMembers(new SessionMemberListListener() {
				
				@Override
				public void handleGetSessionMemberListResult(int resultCode, final String msg, final List<ChatType> memberList) {
					// If the member request fails, the set stays empty and no contact is excluded
					// as an existing member.
					if (resultCode == 0) {
						for (ChatType _member : memberList) {
							if (_member != null) {
								mExistMemberSet.add( _member.getId() );
							}
						}
					}
					
					// Contacts load only after the member answer, so the exclusion set is filled
					// before chkChatTargetValid uses it.
					loadAllContactsList();
				}
				
			}, mSessionChatTarget.getId());
		} else {
			this.loadAllContactsList();
		}
	}
	
	/**
	 * 初始化：获取传递参数
	 */
	@Override
	protected void getParameters() {
		super.getParameters();
		
		try {
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				if ( bundle.containsKey("title") ) {
					mPageTitle = bundle.getString( "title" );
				}
				if ( bundle.containsKey("chatTarget") ) {
					mSessionChatTarget = (ChatType)bundle.get("chatTarget");
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "try get param exception: ", e);
		}
	}
	
	/**
	 * Rows do nothing on click. Selection happens only through the checkboxes the adapter binds.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_return:
			// Cancelling clears the shared selection and finishes without setting a result.
			SessionState.sessions.clear();
			finish();
			break;
		case R.id.btn_confirm:
			// Rebuilt from every entry where isChecked() is true, including child entries, before
			// RESULT_OK is returned.
			SessionState.sessions.clear();
			for (ChatType entry : mContactsList) {
				if (entry != null && entry.isChecked())
					SessionState.sessions.add(entry);
			}
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.act_contacts_select);
		
		// 界面初始化
		this.initTopbarBackAndTitle(mPageTitle);
		
		ListView contactsListView = (ListView) this.findViewById(R.id.lv_session_list);
		contactsListView.setOnItemClickListener(this);
		// The adapter is given this same list instance, so later changes to mContactsList appear
		// after notifyDataSetChanged.
		mSelectUsersFromContactsAdapter = new SelectUsersFromContactsAdapter(this, mContactsList);
		contactsListView.setAdapter(mSelectUsersFromContactsAdapter);

		// 加载
		this.loadData();
	}
	
}
