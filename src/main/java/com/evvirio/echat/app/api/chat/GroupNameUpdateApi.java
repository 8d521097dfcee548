/*
 * Sends a new name for the chat group given by targetId; the reply is handed to
 * ChatGroupUpdateCallback, which reports to the listener.
 */
package com.evvirio.echat.app.api.chat;

import android.content.Context;

import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

public class GroupNameUpdateApi extends TicketHttpClient {
	static final String TAG = GroupNameUpdateApi.class.getSimpleName();
	
	public GroupNameUpdateApi(Context context) {
		super(context);
	}

	public void updateGroupName(ChatGroupUpdateListener listener, int targetId, String groupName) {
		// No listener means no request.
		if(listener == null) return;
		Map<String,String> params = new HashMap<String,String>(0);
		params.put("targetId", "" + targetId);
		// The name is sent exactly as given, and targetId as decimal text.
		params.put("name", groupName);
		get("http://m.school-chat.example/api/chatGroup/updName", 1, params, new ChatGroupUpdateCallback(this, listener));
	}
}
