/*
 * Reports one message by its id and routes the reply through ReportMsgParser to the listener.
 */
package com.evvirio.echat.app.api.chat;

import android.content.Context;

import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

public class ReportMsgApi extends TicketHttpClient {
	static final String TAG = ReportMsgApi.class.getSimpleName();
	
	public ReportMsgApi(Context context) {
		super(context);
	}

	public void reportMsg(ReportMsgListener listener, long msgId) {
		if(listener == null) return;
		Map<String,String> params = new HashMap<String,String>(0);
		// msgId is a long sent as decimal text; nothing happens when the listener is null.
		params.put("msgId", "" + msgId);
		get("http://m.school-chat.example/api/msgSession/reportMsg", 1, params, new ReportMsgParser(this, listener));
	}
}
