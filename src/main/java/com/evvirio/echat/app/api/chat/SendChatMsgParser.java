/*
 * Records the outcome of a send on the Conversation that was sent, then tells the listener.
 * Success stores the server's msgId and timestamp, sets level 1, updates the server time and
 * broadcasts a session-list refresh. Every failure sets level 2 and puts the reason in extra.
 */
package com.evvirio.echat.app.api.chat;

import android.content.Intent;
import android.util.Log;

import com.evvirio.echat.app.util.AppUtils;
import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;
import com.evvirio.echat.app.model.Conversation;
import com.evvirio.echat.app.util.NumberUtil;

import org.json.JSONObject;

class SendChatMsgParser implements HttpResultListener {
	private final Conversation message;
	private final SendChatMsgListener listener;
	final SendChatMsgApi api;
	
	SendChatMsgParser(SendChatMsgApi api, Conversation message, SendChatMsgListener listener) {
		this.api = api;
		this.message = message;
		this.listener = listener;
	}

	@Override
	public void onResult(int statusCode, String responseString, JSONObject response) {
		// Set only once data is read on resultCode 0; transport and server failures report 0.
		long messageId = 0;
		if(statusCode != 0) {
			message.setLevel(2);
			message.setExtra(responseString);
			this.listener.handleSendChatMsgHttpQueryResult(statusCode, responseString, messageId);
			return;
		}
		try {
			int resultCode = response.getInt("resultCode");
			String msg = response.getString("resultMsg");
			if(resultCode == 0) {
				JSONObject dataJo = response.getJSONObject("data");
				messageId = dataJo.optLong("msgId");
				long createTime = dataJo.optLong("timestamp");
				message.setMsgId(messageId);
				message.setLevel(1);
				message.setCreateTime(createTime);
				NumberUtil.setServerTime(createTime);
				Intent intent = new Intent();
				intent.setAction("com.treedu.echat.app.receiver.refreshChatSessionList");
				// Sent with AppUtils.BROADCAST_PERMISSION, so only receivers holding that
				// permission get it.
				this.api.context.sendBroadcast(intent, AppUtils.BROADCAST_PERMISSION);
			} else {
				message.setLevel(2);
				message.setExtra(msg);
				this.api.broadcastLoginInvalid(resultCode);
			}
			// The message is updated before this call, so the listener already sees the new level
			// and id.
			this.listener.handleSendChatMsgHttpQueryResult(resultCode, msg, messageId);
		} catch (Exception e) {
			Log.e(SendChatMsgApi.TAG, "parse json [" + response + "] exception: ", e);
			message.setLevel(2);
			message.setExtra(ErrorMessages.messages.get(-2002));
			this.listener.handleSendChatMsgHttpQueryResult(-2002,
					ErrorMessages.messages.get(-2002), messageId);
		}
	}
}
