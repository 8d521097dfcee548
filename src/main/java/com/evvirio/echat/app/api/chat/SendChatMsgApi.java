/*
 * Sends one chat message built from a Conversation and the ChatType that names its target, and
 * hands the reply to SendChatMsgParser, which updates that same Conversation.
 */
package com.evvirio.echat.app.api.chat;

import android.content.Context;

import com.evvirio.echat.app.http.TicketHttpClient;
import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.model.Conversation;

import java.util.HashMap;
import java.util.Map;

public class SendChatMsgApi extends TicketHttpClient {
	static final String TAG = SendChatMsgApi.class.getSimpleName();
	
	public SendChatMsgApi(Context context) {
		super(context);
	}

	public void sendChatMsg(SendChatMsgListener listener, Conversation message, ChatType chatType) {
		// All three arguments are required; a null one means no request.
		if(listener == null || message == null || chatType == null) return;
		Map<String,String> params = new HashMap<String,String>(0);
		params.put("targetType", "" + chatType.getCode());
		params.put("targetId", "" + chatType.getTargetId());
		// msgType is always 0, and the sender, recipient and send time fill msgTitle, imgUrl and
		// voiceDuration.
		params.put("msgType", "" + 0);
		params.put("msgContent", message.getContent());
		params.put("msgTitle", message.getSender());
		params.put("imgUrl", message.getRecipient());
		params.put("linkUrl", message.getLinkUrl());
		params.put("voiceUrl", message.getVoiceUrl());
		params.put("voiceDuration", "" + message.getSendTime());
		// willSendTimestamp is left out unless positive.
		if(message.getTimestamp() > 0) {
			params.put("willSendTimestamp", "" + message.getTimestamp());
		}
		get("https://m.school-chat.example/api/msgSession/sendMsg", 1, params, new SendChatMsgParser(this, message, listener));
	}
}
