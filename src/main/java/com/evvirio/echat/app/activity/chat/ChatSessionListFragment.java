/*
 * Shows the chat session list held in SessionManager.sessions and keeps it in step with a local
 * cache file and the server. When the view is created, an empty in-memory list is first filled
 * from the cache file. A server fetch then replaces the list, and two chained status requests
 * merge one extra session each. Every change is saved through SessionManager and redrawn by
 * refreshDataList. Broadcasts trigger a redraw or a full reload. A click opens a screen chosen by
 * session type, and a long press asks for confirmation before the session is removed on the
 * server.
 */
package com.evvirio.echat.app.activity.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.activity.BaseActivity;
import com.evvirio.echat.app.activity.BaseFragment;
import com.evvirio.echat.app.account.Account;
import com.evvirio.echat.app.util.AppUtils;
import com.evvirio.echat.app.util.common.CacheFileNames;
import com.evvirio.echat.app.http.SimpleResultListener;
import com.evvirio.echat.app.api.chat.AuditSessionStatCallback;
import com.evvirio.echat.app.api.chat.AuditSessionStatRequest;
import com.evvirio.echat.app.api.chat.ChatSessionListFetcher;
import com.evvirio.echat.app.api.chat.ChatSessionListListener;
import com.evvirio.echat.app.api.chat.OtherRoleStatClient;
import com.evvirio.echat.app.api.chat.OtherRoleStatListener;
import com.evvirio.echat.app.api.chat.RemoveSessionApi;
import com.evvirio.echat.app.model.ConversationItem;
import com.evvirio.echat.app.push.SessionManager;
import com.evvirio.echat.app.util.ToastUtils;
import com.evvirio.echat.app.util.cache.ObjectCacheUtils;

import java.util.Collections;
import java.util.List;

/**
 * 聊天界面，显示 会话列表
 * 
 */
public final class ChatSessionListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private static final String TAG = ChatSessionListFragment.class.getSimpleName();

	private View contentView = null;

	ListView mLvSessionList = null;
	ChatSessionListAdapter mSessionListAdapter = null;

	/**
	 * These three clients are created in onCreateView, so loadData and
	 * refreshNotNormalMsgSessionStat may only run after that point.
	 */
	private ChatSessionListFetcher mChatSessionListHttpQuery = null;
	private OtherRoleStatClient mGetOtherRoleSessionStatHttpQuery = null;
	AuditSessionStatRequest mAuditSessionStatHttpQuery = null;

	/**
	 * 没有数据时的占位
	 */
	private TextView mTvNoData = null;

	/**
	 * 接收会话列表刷新和用户数据刷新的广播
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (action != null) {
					// After a list refresh the view scrolls back to the first row, but only when
					// there is a row to select.
					if (action.equals("com.treedu.echat.app.receiver.refreshChatSessionList")) {
						refreshDataList();
						if(mSessionListAdapter.getCount() > 0){
							mLvSessionList.setSelection(0);
						}
					}else if (action.equals("com.snda.ghome.receiver.refreshUserData")) {
						// The user-data broadcast does a full reload through loadData, which
						// includes a new server fetch.
						refreshUserData();
					} 
				}
			}
		}
	};

	/**
	 * 确认删除提示
	 */
	private void doConfirmRemoveChatSession(final ConversationItem session, String removeHintMsg, final String removeOkHint, final String removeFailedHint) {
		// Without a chat type there is no session id to remove, so no dialog is shown.
		if (session == null || session.getChatType() == null) {
			return ;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		AlertDialog dialog = builder.setTitle("提示").setMessage(removeHintMsg)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only the positive button reaches the server; cancelling just closes the
						// dialog and leaves the list untouched.
						doRemoveChatSession(session, removeOkHint, removeFailedHint);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	final void doRemoveChatSession(final ConversationItem session, final String removeOkHint, final String removeFailedHint){
		if (session == null || session.getChatType() == null) {
			return ;
		}
		final BaseActivity activity = (BaseActivity) getActivity();
		// The loading indicator is closed at the start of the callback, whatever result code comes
		// back.
		activity.openLoading("正在提交数据......");

		RemoveSessionApi apiQuery = new RemoveSessionApi(getActivity());
		apiQuery.removeSession(new SimpleResultListener() {

			@Override
			public void handleSimpleHttpQueryResult(int retCode, String retMsg) {
				activity.closeLoading();
				if (retCode == 0) {
					// The local list is changed only after the server returns 0. It is saved and
					// then redrawn, so the cache file matches what is shown.
					SessionManager.removeSession(session.getChatType().getSessionId());
					SessionManager.saveSessions(getActivity());
					mSessionListAdapter.notifyDataSetChanged();
					ToastUtils.show(getActivity(), removeOkHint);
				} else {
					ToastUtils.show(getActivity(), removeFailedHint + "，原因：" + retMsg);
				}
			}
		}, session.getChatType().getSessionId());
	}

	/**
	 * 加载session list 数据
	 */
	private void loadData() {
		// The cache file is read only when the in-memory list is empty, so a list already in
		// memory is never overwritten by older file data.
		if (SessionManager.sessions.isEmpty()) {
			String sessionListFile = CacheFileNames.chatSessionListFile(Account.getLoginedTargetId(getActivity()));
			try {
				@SuppressWarnings("unchecked")
				List<ConversationItem> sessionList = (List<ConversationItem>) ObjectCacheUtils
						.readObject(getActivity(), sessionListFile);
				// Any read failure is swallowed by the empty catch below, which leaves the list
				// empty; the server fetch still runs.
				if (sessionList != null) {
					Collections.reverse(sessionList);
					SessionManager.replaceSessions(sessionList);
				}
			} catch (Exception e) {
			}

			// 移除 -100、-200 两个特殊会话
			SessionManager.removeSession(-100);
			SessionManager.removeSession(-200);
			// Saving here writes the list back to the cache file after the two removals.
			SessionManager.saveSessions(getActivity());

			refreshDataList();
		}

		// This fetch runs on every loadData call, whether or not the cache was used, with
		// SessionManager.getLatestTime() as its second argument.
		mChatSessionListHttpQuery.fetchSessionList(new ChatSessionListListener() {

			@Override
			public void handleChatSessionListResult(int retCode, String retMsg, List<ConversationItem> sessionList) {
				if (retCode == 0) {
					if (sessionList != null) {
						// The server list is reversed in the same way as the cached list before it
						// replaces the sessions, and it is saved only when it is non-null.
						Collections.reverse(sessionList);
						SessionManager.replaceSessions(sessionList);
						SessionManager.saveSessions(getActivity());
					}

					refreshDataList();
				}

                // The status refresh runs even when the fetch failed, so the two extra sessions
                // can still be merged.
                refreshNotNormalMsgSessionStat();
			}
		}, SessionManager.getLatestTime());

	}

	/**
	 * 实时更新UI
	 */
    final void refreshDataList() {
        // The adapter reads SessionManager.sessions, so this redraw shows whatever that list holds
        // now; the placeholder then tracks whether the list is empty.
        mSessionListAdapter.notifyDataSetChanged();

        if (SessionManager.sessions.isEmpty()) {
            mTvNoData.setVisibility(View.VISIBLE);
        } else {
            mTvNoData.setVisibility(View.GONE);
        }
    }

    final void refreshNotNormalMsgSessionStat() {
        mGetOtherRoleSessionStatHttpQuery.getOtherRoleSessionStat(new OtherRoleStatListener() {
            @Override
            public void handleGetOtherRoleSessionStatHttpRequestResult(int retCode, String retMsg, ConversationItem session) {
                if (retCode == 0) {
                    SessionManager.addOrUpdateSession(session);
                    SessionManager.saveSessions(getActivity());

                    refreshDataList();
                }

                // The audit request starts only inside the first callback, whatever its result
                // code. The two requests therefore never overlap, and each success adds or updates
                // one session, then saves and redraws.
                mAuditSessionStatHttpQuery.getAuditSessionStat(new AuditSessionStatCallback() {
                    @Override
                    public void handleGetAuditSessionStatHttpRequestResult(int retCode, String retMsg, ConversationItem session) {
                        if (retCode == 0) {
                            SessionManager.addOrUpdateSession(session);
                            SessionManager.saveSessions(getActivity());

                            refreshDataList();
                        }

                    }
                });
            }
        });
    }

	final void refreshUserData() {
		loadData();
	}

	/**
	 * 注册一个广播接收器
	 */
	private void registerActivityReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.treedu.echat.app.receiver.refreshChatSessionList");
		filter.addAction("com.snda.ghome.receiver.refreshUserData");
		try {
			// Only senders holding AppUtils.BROADCAST_PERMISSION can reach this receiver. If
			// registration fails, the error is logged and the list no longer reacts to broadcasts.
			getActivity().registerReceiver(mReceiver, filter, AppUtils.BROADCAST_PERMISSION, null);
		} catch (Exception e) {
			Log.e(TAG, "register receiver mReceiver exception: ", e);
		}
	}

	// ---------------------------------------------------------------------------
	// override Fragment method

	@Override
	public void onAttach(Activity activity) {
		Log.d(TAG, "onAttach start ...");

		super.onAttach(activity);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView start ...");

		// The order matters. The placeholder, list view and adapter must exist before loadData,
		// because it calls refreshDataList. The receiver is registered last, because its handler
		// uses the adapter and the list view.
		contentView = inflater.inflate(R.layout.msg_list_view_page, null);
		mTvNoData = (TextView) contentView.findViewById(R.id.tv_no_data);
		mLvSessionList = (ListView) contentView
				.findViewById(R.id.lv_session_list);
		mLvSessionList.setOnItemClickListener(this);
		mLvSessionList.setOnItemLongClickListener(this);
		// The adapter is given SessionManager.sessions itself, so the fragment and the adapter
		// index the same list.
		mSessionListAdapter = new ChatSessionListAdapter(getActivity(),
				SessionManager.sessions);
		mLvSessionList.setAdapter(mSessionListAdapter);
		mChatSessionListHttpQuery = new ChatSessionListFetcher(getActivity());
		mGetOtherRoleSessionStatHttpQuery = new OtherRoleStatClient(getActivity());
		mAuditSessionStatHttpQuery = new AuditSessionStatRequest(getActivity());

		loadData();
		registerActivityReceiver();

		return contentView;
	}

	@Override
	public void onDestroy() {
		try {
			// Pairs with the registration in onCreateView. Unregistering a receiver that was never
			// registered throws, and here that is only logged.
			getActivity().unregisterReceiver(mReceiver);
		} catch (Exception e) {
			Log.e(TAG, "unregister receiver mReceiver exception: ", e);
		}
		super.onDestroy();
	}

	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		// The position is used directly as an index into SessionManager.sessions, because that is
		// the list the adapter draws.
		final ConversationItem session = SessionManager.sessions.get(position);
		if (session != null && session.getChatType() != null) {
			// Session types 21 and 22 open their own list screens without extras. Every other type
			// opens the chat screen with the chat type under the key "chatTarget".
			switch (session.getChatType().getSessionType()) {
				case 21: {
					startActivity(
							new Intent(getActivity(), AuditMsgListActivity.class)
					);

					break;
				}
				case 22: {
					startActivity(
							new Intent(getActivity(), OtherRoleMsgListActivity.class)
					);

					break;
				}
				default: {
					Intent intentToSessionPage = new Intent(getActivity(), ChatSessionActivity.class);
					intentToSessionPage.putExtra("chatTarget", session.getChatType());
					startActivity(intentToSessionPage);

					break;
				}
			}
		}
	}

	
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		final ConversationItem session = SessionManager.sessions.get(position);
		if (session != null && session.getChatType() != null) {
			String removeHintMsg = null;
			String removeOkHint = null;
			String removeFailedHint = null;
   	        // Only the dialog texts depend on the type; every confirmed removal goes through the
   	        // same doRemoveChatSession call.
   	        switch (session.getChatType().getSessionType()) {
	   	        case 0:
	   	        case 1:
	   	        case 6:
	   	        case 7:
	   	        case 8:
	   	        case 9:
	   	        	removeHintMsg = "您确定要删除该聊天信息吗";
	   	        	removeOkHint = "删除成功";
	   	        	removeFailedHint = "删除失败";
	   	        	break;

	   	        case 2:
	   	        case 4:
	   	        case 5:
	   	        	// 删除群发组
	   	        	removeHintMsg = "您确定要删除该群发组吗？\n（请注意：未发出的定时短信会被取消发送）";
	   	        	removeOkHint = "删除成功";
	   	        	removeFailedHint = "删除失败";
	   	        	break;

	   	        case 3: {
   	        		// Type 3 sessions are closed when the logged-in id equals the owner id, and
   	        		// are left when it does not; only the wording changes.
   	        		if (session.getChatType().getOwnerId() == Account.getLoginedTargetId(getActivity())) {
   	        			// 组织自己的讨论组
   	        			removeHintMsg = "您确定要关闭该讨论组吗";
   	        			removeOkHint = "关闭成功";
   	   		        	removeFailedHint = "关闭失败";
   	        		} else {
   	        			// 从讨论组中退出
   	        			removeHintMsg = "您确定要退出该讨论组吗";
	   	        		removeOkHint = "退出成功";
	   	   		        removeFailedHint = "退出失败";
   	        		}
   	        		break;
   	        	}

				case 21:
				case 22: {
					// 这两类消息会话不支持长按删除
					return true;
				}

   	        	default:
   	        		removeHintMsg = "您确定要删除该聊天信息吗";
   	        		removeOkHint = "删除成功";
   	   		        removeFailedHint = "删除失败";
   	        		break;
   	        }

   	        doConfirmRemoveChatSession(session, removeHintMsg, removeOkHint, removeFailedHint);
		}
		
		// Returning true marks the long press as handled, so onItemClick does not fire for the
		// same touch.
		return true;
	}

	
	@Override
	public void onResume() {
		Log.d(TAG, "onResume start ...");

		super.onResume();

        // Resuming re-requests the two status sessions and redraws the list at once, without
        // waiting for those results.
        refreshNotNormalMsgSessionStat();
		refreshDataList();

		// 去掉消息通知栏
		try {
			NotificationManager notifyManager = (NotificationManager) getActivity().getSystemService(
					Context.NOTIFICATION_SERVICE);
			// Clears the shown notification with that id; any failure, such as a missing service,
			// is ignored.
			notifyManager.cancel(99999);
		} catch (Exception e) {
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState start ...");

		super.onSaveInstanceState(outState);
	}

}
