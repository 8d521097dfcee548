/*
 * Sends the request that removes the given users from a chat group, with ChatGroupRemoveParser
 * delivering the reply to the listener.
 */
package com.evvirio.echat.app.api.chat;

import android.content.Context;

import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

public class ChatGroupRemoveApi extends TicketHttpClient {
	static final String TAG = ChatGroupRemoveApi.class.getSimpleName();
	
	public ChatGroupRemoveApi(Context context) {
		super(context);
	}

	public void removeFromChatGroup(ChatGroupRemoveListener listener, String userIds, int targetId) {
		// A null listener ends the call before any request is built.
		if(listener == null) return;
		Map<String,String> params = new HashMap<String,String>(0);
		params.put("userIds", userIds);
		// targetId goes as decimal text and userIds exactly as passed.
		params.put("targetId", "" + targetId);
		get("http://m.school-chat.example/api/chatGroup/remove", 1, params, new ChatGroupRemoveParser(this, listener));
	}
}
