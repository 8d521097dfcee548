/*
 * Maps a push-message detail reply onto a ChatRecord. The talkMsg object becomes a Conversation,
 * its optional sender becomes a ChatType, and three numbers are stored in the record's pageIndex,
 * total and pageSize fields. The record is created and seeded before the status check, so the
 * listener always receives a non-null record, even on failure.
 */
package com.evvirio.echat.app.api.chat;

import android.util.Log;

import com.evvirio.echat.app.account.Account;
import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;
import com.evvirio.echat.app.model.ChatRecord;
import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.model.Conversation;

import org.json.JSONObject;

class PushMessageDetailParser implements HttpResultListener {
	private final PushMessageDetailListener listener;
	final PushMessageApi api;
	
	PushMessageDetailParser(PushMessageApi api, PushMessageDetailListener listener) {
		this.api = api;
		this.listener = listener;
	}

	@Override
	public void onResult(int statusCode, String responseString, JSONObject response) {
		ChatRecord chatRecord = new ChatRecord();
		// Seed values: pageSize 0, and total set to the logged-in role type read through the api's
		// context; every failure path delivers these.
		int roleType = Account.getLoginedRoleType(this.api.context);
		chatRecord.setPageSize(0);
		chatRecord.setTotal(roleType);
		if(statusCode != 0) {
			this.listener.handlePushMessageDetailResult(statusCode, responseString, chatRecord);
			return;
		}
		try {
			int resultCode = response.getInt("resultCode");
			String msg = response.getString("resultMsg");
			if(resultCode == 0) {
				JSONObject dataJo = response.getJSONObject("data");
				int type = dataJo.optInt("type");
				// roleType is copied into the record only at the end, so if a later step throws,
				// the record keeps the logged-in role type and has no conversation.
				roleType = dataJo.optInt("receiverRoleType");
				JSONObject messageJo = dataJo.getJSONObject("talkMsg");
				int targetId = messageJo.optInt("targetId");
				// The setters take the JSON keys shown, for example title goes to sender and
				// imgUrl to recipient; the opt calls leave missing fields at defaults instead of
				// throwing, whereas a missing talkMsg throws and yields -2002.
				Conversation message = new Conversation();
				message.setMsgId(messageJo.optLong("msgId"));
				message.setMode(messageJo.optInt("displayTitle"));
				message.setCreateTime(messageJo.optLong("timestamp"));
				message.setSender(messageJo.optString("title"));
				message.setRecipient(messageJo.optString("imgUrl"));
				message.setTitle(messageJo.optString("linkUrl"));
				message.setSummary(messageJo.optString("voiceUrl"));
				message.setContent(messageJo.optString("content"));
				message.setTimestamp(messageJo.optLong("willSendTimestamp"));
				message.setUnreadCount(messageJo.optInt("targetReceiver"));
				message.setTotalCount(messageJo.optInt("received"));
				if(!messageJo.isNull("sender")) {
					JSONObject objectJo = messageJo.getJSONObject("sender");
					ChatType chatType = new ChatType();
					chatType.setHeadImgUrl(objectJo.optString("headImgUrl"));
					chatType.setName(objectJo.optString("name"));
					chatType.setCode(objectJo.optInt("targetType"));
					chatType.setTargetId(objectJo.optInt("targetId"));
					chatType.setAlias(objectJo.optString("alias"));
					message.setChatType(chatType);
				}
				// Example: type 3, receiverRoleType 2 and talkMsg targetId 55 give pageIndex 3,
				// total 2 and pageSize 55.
				chatRecord.setPageIndex(type);
				chatRecord.setTotal(roleType);
				chatRecord.setPageSize(targetId);
				chatRecord.setConversation(message);
			} else {
				this.api.broadcastLoginInvalid(resultCode);
			}
			this.listener.handlePushMessageDetailResult(resultCode, msg, chatRecord);
		} catch (Exception e) {
			Log.e(PushMessageApi.TAG, "parse json [" + response + "] exception: ", e);
			this.listener.handlePushMessageDetailResult(-2002,
					ErrorMessages.messages.get(-2002), chatRecord);
		}
	}
}
