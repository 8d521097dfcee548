/*
 * Requests the detail of one push message by its id, with PushMessageDetailParser turning the
 * reply into a ChatRecord for the listener.
 */
package com.evvirio.echat.app.api.chat;

import android.content.Context;

import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

public class PushMessageApi extends TicketHttpClient {
	static final String TAG = PushMessageApi.class.getSimpleName();
	
	public PushMessageApi(Context context) {
		super(context);
	}

	public void requestPushMessageDetail(PushMessageDetailListener listener, String pushId) {
		// A null listener or pushId stops the call before any request is built.
		if(listener == null || pushId == null) return;
		Map<String,String> params = new HashMap<String,String>(0);
		params.put("pushId", "" + pushId);
		get("http://m.school-chat.example/api/push/getPushMsgDetail", 1, params, new PushMessageDetailParser(this, listener));
	}
}
