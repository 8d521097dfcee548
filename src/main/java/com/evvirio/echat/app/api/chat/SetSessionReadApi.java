/*
 * Marks the session for the given target as read on the server; SetSessionReadParser reports the
 * reply to the listener.
 */
package com.evvirio.echat.app.api.chat;

import android.content.Context;

import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

public class SetSessionReadApi extends TicketHttpClient {
	static final String TAG = SetSessionReadApi.class.getSimpleName();
	
	public SetSessionReadApi(Context context) {
		super(context);
	}

	public void setSessionRead(SetSessionReadListener listener, int targetId) {
		// No request is sent without a listener; targetId goes as decimal text.
		if(listener == null) return;
		Map<String,String> params = new HashMap<String,String>(0);
		params.put("targetId", "" + targetId);
		get("http://m.school-chat.example/api/msgSession/setRead", 1, params, new SetSessionReadParser(this, listener));
	}
}
