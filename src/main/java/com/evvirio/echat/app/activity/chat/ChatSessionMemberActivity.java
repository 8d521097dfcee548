/*
 * Shows the members of one chat session in a grid. For sessions whose getCode() is 3, a long press
 * lets the user remove a member or close the session. The target comes from the "chatTarget"
 * extra, and onCreate builds the adapter over mMemberList before calling loadData, which refills
 * that same list from the server. A confirmed long press goes to doRemoveFromChatGroup, which
 * either removes the member on the server and then from mMemberList, or hands the owner case to
 * doRemoveChatSession. A short press opens ChatTargetInfoActivity for the tapped member.
 */
package com.evvirio.echat.app.activity.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.activity.BaseLoginActivity;
import com.evvirio.echat.app.activity.contacts.ChatTargetInfoActivity;
import com.evvirio.echat.app.http.SimpleResultListener;
import com.evvirio.echat.app.api.chat.ChatGroupRemoveApi;
import com.evvirio.echat.app.api.chat.ChatGroupRemoveListener;
import com.evvirio.echat.app.api.chat.RemoveSessionApi;
import com.evvirio.echat.app.api.chat.SessionMemberListApi;
import com.evvirio.echat.app.api.chat.SessionMemberListListener;
import com.evvirio.echat.app.push.SessionManager;
import com.evvirio.echat.app.util.ToastUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ChatSessionMemberActivity extends BaseLoginActivity  implements AdapterView.OnItemClickListener ,AdapterView.OnItemLongClickListener {
	
	private static final String TAG = ChatSessionMemberActivity.class.getSimpleName();

	
	/**
	 * The adapter is given this same list object in onCreate, so changes made here show in the
	 * grid once notifyDataSetChanged is called. The field is final so that shared reference never
	 * changes.
	 */
	final LinkedList<ChatType> mMemberList = new LinkedList<ChatType>();
    
	ChatSessionMemberAdapter mChatSessionMemberAdapter = null;
	
	/**
	 * Set from the "chatTarget" extra in getParameters. While it is null, loading, long-press
	 * removal and session closing all do nothing.
	 */
	ChatType mSessionChatTarget=null;
	
	/**
	 * Asks the server to drop the whole session. SessionManager is updated only after resultCode 0,
	 * so a failed request leaves the cached sessions untouched. Does nothing when no session was
	 * passed.
	 */
	private void doRemoveChatSession(){
		if(mSessionChatTarget!=null){
			this.openLoading("正在提交数据......");
			RemoveSessionApi api = new RemoveSessionApi(this);
			api.removeSession(new SimpleResultListener() {
				
				
				@Override
				public void handleSimpleHttpQueryResult(int resultCode, String msg) {
					ChatSessionMemberActivity.this.closeLoading();
					if( resultCode == 0) {
						// The cached session is removed before the sessions are saved, so the
						// saved copy no longer holds it.
						SessionManager.removeSession(mSessionChatTarget.getId());
						SessionManager.saveSessions(ChatSessionMemberActivity.this);
				    	ToastUtils.show(ChatSessionMemberActivity.this, "关闭该讨论组成功");
					}else {
						ToastUtils.show(ChatSessionMemberActivity.this, "关闭该讨论组失败，原因：" + msg);
					}
				}
			}, mSessionChatTarget.getId());
		}
	}
	
	
	/**
	 * Acts only when getCode() is 3; other values do nothing. A member whose id equals the
	 * session's getOwnerId() takes the close-session path instead of member removal.
	 */
	final void doRemoveFromChatGroup(final ChatType member) {
		if (member != null && mSessionChatTarget != null) {
			if (mSessionChatTarget.getCode() == 3) {
				// removing oneself closes the whole discussion group
				if (mSessionChatTarget.getOwnerId() == member.getId()) {
					doRemoveChatSession();
				} else {// 删除讨论组成员
					this.openLoading("正在提交数据......");
					ChatGroupRemoveApi api = new ChatGroupRemoveApi(
							ChatSessionMemberActivity.this);
					api
							.removeFromChatGroup(
									new ChatGroupRemoveListener() {
										@Override
										public void handleRemoveFromChatGroupResult(
												int resultCode, String msg) {
											ChatSessionMemberActivity.this
													.closeLoading();
											if (resultCode == 0) {
												ToastUtils.show(ChatSessionMemberActivity.this,
														"删除成功");

												// Entries are matched by id, not by object identity,
												// so every entry with that id is dropped, duplicates
												// included. Removing through the Iterator avoids the
												// ConcurrentModificationException that calling
												// list.remove inside a for-each loop would throw.
												Iterator<ChatType> it = mMemberList
														.iterator();
												while (it.hasNext()) {
													ChatType item = it.next();
													if (item != null
															&& item.getId() == member
																	.getId()) {
														it.remove();
													}
												}
												mChatSessionMemberAdapter
														.notifyDataSetChanged();
											} else {
												ToastUtils
														.show(
																ChatSessionMemberActivity.this,
																msg);
											}
										}
									}, member.getId() + "",
									mSessionChatTarget.getId());
				}
			}
		}
	}
	
	private void loadData() {

		if (mSessionChatTarget != null) {

			this.openLoading("正在加载数据......");

			SessionMemberListApi api = new SessionMemberListApi(
					ChatSessionMemberActivity.this);
			api.requestSessionMembers(new SessionMemberListListener() {
				@Override
				public void handleGetSessionMemberListResult(int resultCode,
						String msg, List<ChatType> items) {
					ChatSessionMemberActivity.this.closeLoading();
					if (resultCode == 0) {
						// The list is cleared only on success, so a failed reload keeps the
						// members already shown.
						mMemberList.clear();

						if (items != null) {
							for (ChatType item : items) {
								if (items != null) {

									if (mSessionChatTarget != null
											&& mSessionChatTarget
													.getOwnerId() == item
													.getId()) {
										// The entry matching getOwnerId() goes to the front and
										// the rest keep server order, e.g. server [A, B, C] with B
										// matching gives [B, A, C].
										mMemberList.addFirst(item);
									} else {
										mMemberList.add(item);
									}

								}
							}
						}

						mChatSessionMemberAdapter.notifyDataSetChanged();

					} else {
						ToastUtils.show(ChatSessionMemberActivity.this, msg);
					}
				}
			}, mSessionChatTarget.getId());
		}
	}
	
	
	@Override
	protected void getParameters() {
		super.getParameters();
		 try {
			Bundle params = this.getIntent().getExtras();
			if(params!=null && params.containsKey("chatTarget")){
				 // If the extra is not a ChatType, the ClassCastException is caught and logged
				 // below, and the field stays null.
				 mSessionChatTarget = (ChatType)params.get("chatTarget");
			 }
		} catch (Exception e) {
			Log.e(TAG, "try get param exception: ", e);
		}
		
	}
	
	
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_session_member_container);
		
		if(mSessionChatTarget!=null){
			// The title is set only when a target exists, e.g. a session named Team gives "Team
			// 成员".
			this.initTopbarBackAndTitle(mSessionChatTarget.getName() + " 成员");
		}
		

		mChatSessionMemberAdapter = new ChatSessionMemberAdapter(this,
				mMemberList);

		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(mChatSessionMemberAdapter);
		gridview.setOnItemClickListener(this);
		
		// Long press is wired only for code 3 sessions, which matches the check repeated in
		// onItemLongClick and doRemoveFromChatGroup.
		if(mSessionChatTarget!=null 
				&& mSessionChatTarget.getCode()==3){
			gridview.setOnItemLongClickListener(this);
		}
		
		loadData();
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The position indexes mMemberList directly, which lines up with the grid because the
		// adapter reads the same list.
		ChatType member =mMemberList.get(position);
		if(member!=null){
			Intent intent = new Intent(this, ChatTargetInfoActivity.class);
			intent.putExtra("chatTarget", member);
			startActivity(intent);
		}	
		
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {

		 final ChatType member = mMemberList.get(position);
		 if(member!=null
				 && mSessionChatTarget!=null 
					&& mSessionChatTarget.getCode()==3){
			 String remindMsg ="您确实要删除该成员吗？";
			 // For the owner's own entry the dialog offers to close the group instead, because
			 // doRemoveFromChatGroup sends that case to doRemoveChatSession.
			 if(this.mSessionChatTarget.getOwnerId() == member.getId()){
				 remindMsg ="您不能够从成员中删除自己。请问您是否要关闭该讨论组？";
			 }
			 
				
				// Because setCancelable(false) is set, the back key and taps outside the dialog
				// don't dismiss it, so one of the two buttons must be chosen.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示")
						.setMessage(remindMsg)

						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
										doRemoveFromChatGroup(member);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			 
		 }
		 
		

		// Returning true consumes the long press, so the grid doesn't also fire onItemClick for
		// the same touch.
		return true;
	}
	
}
