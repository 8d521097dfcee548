/*
 * Asks the server to remove the session with the given target, delivering the reply to a
 * SimpleResultListener through RemoveSessionParser.
 */
package com.evvirio.echat.app.api.chat;

import android.content.Context;

import com.evvirio.echat.app.http.SimpleResultListener;
import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

public class RemoveSessionApi extends TicketHttpClient {
	static final String TAG = RemoveSessionApi.class.getSimpleName();
	
	public RemoveSessionApi(Context context) {
		super(context);
	}

	public void removeSession(SimpleResultListener listener, int targetId) {
		// Nothing is sent when the listener is null.
		if(listener == null) return;
		Map<String,String> params = new HashMap<String,String>(0);
		// targetId is the only parameter, sent as decimal text.
		params.put("targetId", "" + targetId);
		get("http://m.school-chat.example/api/msgSession/removeSession", 1, params, new RemoveSessionParser(this, listener));
	}
}
