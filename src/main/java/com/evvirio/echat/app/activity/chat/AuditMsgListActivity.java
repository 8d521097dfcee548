/*
 * Lists the verification requests of the logged-in account and opens the detail screen for a
 * tapped row. Each onResume calls loadInitData, which first seeds mMsgList from a per-user cache
 * file when the list is empty, then fetches the list from the server and, on success, replaces the
 * contents and writes them back to the cache. The adapter holds this same list instance, so every
 * change here only needs notifyDataSetChanged to show.
 */
package com.evvirio.echat.app.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.util.common.CacheFileNames;
import com.evvirio.echat.app.account.Account;
import com.evvirio.echat.app.api.chat.AuditMsgListFetcher;
import com.evvirio.echat.app.api.chat.AuditSessionListCallback;
import com.evvirio.echat.app.model.ChatMessage;
import com.evvirio.echat.app.activity.BaseLoginActivity;
import com.evvirio.echat.app.util.cache.ObjectCacheUtils;
import com.evvirio.echat.app.view.xlistview.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

public class AuditMsgListActivity extends BaseLoginActivity implements
		AdapterView.OnItemClickListener, IXListViewListener {
	private static final String TAG = AuditMsgListActivity.class.getSimpleName();

	private ListView mMsgListView = null;

	AuditMsgListAdapter mAuditMsgListAdapter = null;

	/**
	 * Shared by reference with the adapter; it is only cleared and refilled, never reassigned, so
	 * the adapter always sees current data.
	 */
	final ArrayList<ChatMessage> mMsgList = new ArrayList<ChatMessage>();

	/**
	 * 从本地缓存加载数据列表
	 */
	private void loadListFromCache() {
		// The cache only seeds an empty list, so on later resumes it never overwrites data already
		// fetched from the server.
		if (mMsgList.isEmpty()) {
			int userId = Account.getLoginedTargetId(this);
			// The file name is keyed by the logged-in target id, so each account reads and writes
			// only its own list.
			String cacheFileName = CacheFileNames.auditMsgListFile(userId);
			try {
				@SuppressWarnings("unchecked")
				List<ChatMessage> list = (List<ChatMessage>) ObjectCacheUtils
						.readObject(this, cacheFileName);
				// A missing or unreadable cache leaves the list as it was.
				if (list != null) {
					mMsgList.clear();
					mMsgList.addAll(list);
					mAuditMsgListAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 缓存数据列表
	 */
	final void saveList2Cache() {
		int userId = Account.getLoginedTargetId(this);
		String cacheFileName = CacheFileNames.auditMsgListFile(userId);
		ObjectCacheUtils.saveObject(this, mMsgList, cacheFileName);
	}

	public void loadInitData() {
		// 先从缓存加载然后再读取网络数据
		loadListFromCache();

		new AuditMsgListFetcher(AuditMsgListActivity.this).fetchAuditMsgList(
				new AuditSessionListCallback() {

					@Override
					public void handleGetAuditSessionListHttRequestResult(
							int code, String desc, List<ChatMessage> msgList) {
						// A non-zero code or a null list leaves both the shown list and the cache
						// unchanged.
						if (code == 0 && msgList != null) {
							mMsgList.clear();
							mMsgList.addAll(msgList);
							mAuditMsgListAdapter.notifyDataSetChanged();

							// Saving after every successful fetch lets the next start show this
							// list before the network replies.
							AuditMsgListActivity.this.saveList2Cache();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audit_msg_list);
		initTopbarBackAndTitle("验证消息");

		mMsgListView = (ListView) findViewById(R.id.lv_audit_msg_list);

		mAuditMsgListAdapter = new AuditMsgListAdapter(this, mMsgList);
		mMsgListView.setAdapter(mAuditMsgListAdapter);
		mMsgListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		ChatMessage record = null;
		
		try {
			// A failed lookup leaves record null, and then no screen is opened.
			record = (ChatMessage) mAuditMsgListAdapter.getItem(position);

		} catch (Exception e) {

		}
		if (record != null) {
			Intent intent = new Intent(this, AuditMsgDetailActivity.class);
			// The key must match the "auditMsg" key read by AuditMsgDetailActivity.getParameters.
			intent.putExtra("auditMsg", record);
			startActivity(intent);
		}
	}

	@Override
	public void onLoadMore() {
		Log.d(TAG, "onRefresh()");

	}

	@Override
	public void onRefresh() {
		Log.d(TAG, "onRefresh()");

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloading on every resume picks up decisions made on the detail screen.
		loadInitData();
	}


	/**
	 * 重绘消息列表
	 */
	public void refreshListView() {
		mAuditMsgListAdapter.notifyDataSetChanged();
	}

}
