/*
 * Requests the member list of the session for a target id, with SessionMemberListParser delivering
 * the parsed members to the listener.
 */
package com.evvirio.echat.app.api.chat;

import android.content.Context;

import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

public class SessionMemberListApi extends TicketHttpClient{
	static final String TAG = SessionMemberListApi.class.getSimpleName();
	
	public SessionMemberListApi(Context context) {
		super(context);
	}

	public void requestSessionMembers(SessionMemberListListener listener, int targetId) {
		// A null listener ends the call; targetId goes as decimal text.
		if(listener == null) return;
		Map<String,String> params = new HashMap<String,String>(0);
		params.put("targetId", "" + targetId);
		get("http://m.school-chat.example/api/msgSession/getUserList", 1, params, new SessionMemberListParser(this, listener));
	}
}
