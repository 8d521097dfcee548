/*
 * Sends the request that invites the given users into a chat group, and routes the reply through
 * ChatGroupInviteParser to the caller's listener.
 */
package com.evvirio.echat.app.api.chat;

import android.content.Context;

import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

public class ChatGroupInviteApi extends TicketHttpClient {
	static final String TAG = ChatGroupInviteApi.class.getSimpleName();
	
	public ChatGroupInviteApi(Context context) {
		super(context);
	}

	public void inviteToChatGroup(ChatGroupInviteListener listener, String userIds, int targetId) {
		// Without a listener no request is sent, since the result would have nowhere to go.
		if(listener == null) return;
		Map<String,String> params = new HashMap<String,String>(0);
		params.put("userIds", userIds);
		params.put("targetId", "" + targetId);
		get("http://m.school-chat.example/api/chatGroup/invite", 1, params, new ChatGroupInviteParser(this, listener));
	}
}
