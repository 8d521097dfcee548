/*
 * Holds a row's child views, found once at inflation, so a recycled row is rebound without new
 * findViewById calls, and keeps the adapter that created it.
 */
package com.evvirio.echat.app.activity.chat;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 
 * 项目名称：echat
 * 类名称：MassMsgReceiveStatusViewHolder
 * 类描述：群发消息状态详细视图持有者类
 */
class MassMsgReceiveStatusViewHolder {

	final MassMsgReceiveStatusDetailAdapter adapter;

	MassMsgReceiveStatusViewHolder(MassMsgReceiveStatusDetailAdapter adapter) {
		this.adapter = adapter;
	}

	//头像
	ImageView iv_head_img;
	TextView tv_target_name;
	//消息推送状态图标
	ImageView iv_receive_push_msg_status;
	//短信状态图标
	ImageView iv_receive_sms_status;
}
