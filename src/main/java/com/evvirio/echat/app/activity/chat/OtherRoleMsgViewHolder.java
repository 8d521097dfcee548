/*
 * Caches the child views of one other-role message row, found once when the row is inflated, so
 * OtherRoleMsgListAdapter can rebind a recycled row directly; it also keeps the adapter that
 * created it.
 */
package com.evvirio.echat.app.activity.chat;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 
 * 项目名称：echat
 * 类名称：OtherRoleMsgViewHolder
 * 类描述：其他身份消息视图持有者类
 */
class OtherRoleMsgViewHolder {

	final OtherRoleMsgListAdapter adapter;

	OtherRoleMsgViewHolder(OtherRoleMsgListAdapter adapter) {
		this.adapter = adapter;
	}
	
	ImageView iv_head_img;
	TextView tv_target_name;
	TextView tv_last_msg;
	TextView tv_last_time;

	Button btn_switch_other_role;

	/**
	 * Container for the unread badge; the adapter hides the badge by setting this layout's
	 * visibility, not by clearing the text.
	 */
	RelativeLayout layout_new_msg_hint;
	TextView tv_new_msg_hint;
}
