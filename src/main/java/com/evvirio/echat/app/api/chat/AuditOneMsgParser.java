/*
 * Turns the reply to a single-message audit request into exactly one OneMsgAuditListener callback:
 * a failed request passes its status and raw text, otherwise the JSON resultCode and resultMsg are
 * passed on.
 */
package com.evvirio.echat.app.api.chat;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;

import org.json.JSONObject;

class AuditOneMsgParser implements HttpResultListener {
	private final OneMsgAuditListener listener;
	final MessageAuditClient api;
	
	AuditOneMsgParser(MessageAuditClient api, OneMsgAuditListener listener) {
		this.api = api;
		this.listener = listener;
	}

	@Override
	public void onResult(int statusCode, String responseString, JSONObject response) {
		// A nonzero status means the request itself failed, so no JSON is read.
		if(statusCode != 0) {
			this.listener.handleAuditOneMsgHttpRequestResult(statusCode, responseString);
			return;
		}
		try {
			int resultCode = response.getInt("resultCode");
			String msg = response.getString("resultMsg");
			// Every parsed code, success included, goes to broadcastLoginInvalid before the
			// listener hears it.
			this.api.broadcastLoginInvalid(resultCode);
			this.listener.handleAuditOneMsgHttpRequestResult(resultCode, msg);
		} catch (Exception e) {
			Log.e(MessageAuditClient.TAG, "parse json [" + response + "] exception: ", e);
			// Any exception, such as a missing key or a null response, is reported as -2002 with
			// its ErrorMessages text.
			this.listener.handleAuditOneMsgHttpRequestResult(-2002,
					ErrorMessages.messages.get(-2002));
		}
	}
}
