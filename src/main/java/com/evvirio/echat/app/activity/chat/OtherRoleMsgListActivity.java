/*
 * Shows the logged-in user's messages from other roles in an XListView, backed by one LinkedList
 * shared with OtherRoleMsgListAdapter. onCreate builds the list view and adapter, then
 * loadInitData fills the list from a per-account cache file and next queries the server. A
 * successful reply replaces the list contents and writes them back to the cache. Pull-to-refresh
 * and load-more are disabled, and their callbacks only stop the list's indicators.
 */
package com.evvirio.echat.app.activity.chat;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.util.common.CacheFileNames;
import com.evvirio.echat.app.api.chat.OtherRoleSessionClient;
import com.evvirio.echat.app.api.chat.OtherRoleSessionListener;
import com.evvirio.echat.app.model.UserRole;
import com.evvirio.echat.app.account.Account;
import com.evvirio.echat.app.activity.BaseLoginActivity;
import com.evvirio.echat.app.util.cache.ObjectCacheUtils;
import com.evvirio.echat.app.view.xlistview.XListView;

import java.util.LinkedList;
import java.util.List;

public class OtherRoleMsgListActivity extends BaseLoginActivity implements XListView.IXListViewListener{

	private static final String TAG = OtherRoleMsgListActivity.class.getSimpleName();

	//消息列表
	private XListView mMsgListView = null;
	OtherRoleMsgListAdapter mOtherRoleMsgListAdapter = null;
	/**
	 * The adapter holds this same instance. The field is final, so the list is changed in place
	 * with clear and addAll, followed by notifyDataSetChanged.
	 */
	final LinkedList<UserRole> mMsgList = new LinkedList<UserRole>();

	//获取其它身份消息列表
	private OtherRoleSessionClient mGetOtherRoleSessionListHttpQuery = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_other_role_msg_list);

		this.initTopbarBackAndTitle("消息");

		TextView tv_user_tips = (TextView)this.findViewById(R.id.tv_user_tips);
		tv_user_tips.setText("来自其他身份的消息");

		mGetOtherRoleSessionListHttpQuery = new OtherRoleSessionClient(this);

		mMsgListView = (XListView)this.findViewById(R.id.lv_list);
		// The adapter must exist before loadInitData runs, because both the cache step and the
		// server reply notify it.
		mOtherRoleMsgListAdapter = new OtherRoleMsgListAdapter(this,mMsgList);
		mMsgListView.setAdapter(mOtherRoleMsgListAdapter);
		mMsgListView.setXListViewListener(this);
		mMsgListView.setPullLoadEnable(false);
		mMsgListView.setPullRefreshEnable(false);

		//加载
		loadInitData();
	}
	
	/**
	 * 从缓存中装载列表
	 */
	private void loadListFromCache(){
		// The cache is read only while the list is empty, so a second call does not overwrite rows
		// that are already loaded. A null result is skipped, and any exception from reading or
		// casting is caught and ignored, leaving the list unchanged.
		if (mMsgList.isEmpty()) {
			// The file name is derived from the logged-in target id, so each account has its own
			// cache.
			String cacheFileName = CacheFileNames.otherRoleMsgListFile(Account.getLoginedTargetId(this));
			try {
				final List<UserRole> list = (List<UserRole>)ObjectCacheUtils.readObject(this, cacheFileName);
				if (list != null) {
					mMsgList.clear();
					mMsgList.addAll(list);
					mOtherRoleMsgListAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 保存列表至缓存
	 */
	final void saveList2Cache(){
		String cacheFileName = CacheFileNames.otherRoleMsgListFile(Account.getLoginedTargetId(this));
		ObjectCacheUtils.saveObject(this, mMsgList, cacheFileName);
	}
	
	/**
	 * 加载数据
	 */
	public void loadInitData(){
		//加载缓存
		loadListFromCache();
		
		//查询线上记录
		mGetOtherRoleSessionListHttpQuery.getOtherRoleSessionList(
				new OtherRoleSessionListener() {
					@Override
					public void handleGetOtherRoleSessionListHttRequestResult(int errno,
						String errmsg,
						List<UserRole> list)
					{
						// Only errno 0 changes anything. On any other code, the cached rows stay
						// on screen and the cache file is not written.
						if (errno == 0) {
							mMsgList.clear();
							mMsgList.addAll(list);
							mOtherRoleMsgListAdapter.notifyDataSetChanged();
							
							//保存到缓存
							saveList2Cache();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		v.getId();
	}

	/**
	 * Pull gestures are disabled in onCreate, so this callback and onLoadMore only stop both
	 * loading indicators.
	 */
	@Override
	public void onRefresh() {
		Log.d(TAG, "onRefresh()");
		mMsgListView.stopLoadMore();
		mMsgListView.stopRefresh();
	}
	
	@Override
	public void onLoadMore() {
		Log.d(TAG, "onLoadMore()");
		mMsgListView.stopLoadMore();
		mMsgListView.stopRefresh();
	}
}
