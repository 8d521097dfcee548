/*
 * Sends a promotion invite for a mobile number and class id, passing the reply through
 * PromoteInviteParser to the listener.
 */
package com.evvirio.echat.app.api.chat;

import android.content.Context;

import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

public class PromoteInviteApi extends TicketHttpClient {
	static final String TAG = PromoteInviteApi.class.getSimpleName();
	
	public PromoteInviteApi(Context context) {
		super(context);
	}
	
	public void invitePromote(PromoteInviteListener listener, String mobile, int classId) {
		// With no listener the call does nothing; mobile goes as given, classId as decimal text.
		if(listener == null) return;
		Map<String,String> params = new HashMap<String,String>(0);
		params.put("mobile", mobile);
		params.put("classId", "" + classId);
		get("http://m.school-chat.example/api/promote/invite", 1, params, new PromoteInviteParser(this, listener));
	}
}
