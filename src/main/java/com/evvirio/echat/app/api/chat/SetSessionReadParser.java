/*
 * Reduces the reply to a set-read request to one handleSetSessionMsgReadHttpQueryResult call: a
 * failed request passes its status and raw text, otherwise the JSON resultCode and resultMsg go
 * on.
 */
package com.evvirio.echat.app.api.chat;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;

import org.json.JSONObject;

class SetSessionReadParser implements HttpResultListener {
	private final SetSessionReadListener listener;
	final SetSessionReadApi api;
	
	SetSessionReadParser(SetSessionReadApi api, SetSessionReadListener listener) {
		this.api = api;
		this.listener = listener;
	}

	@Override
	public void onResult(int statusCode, String responseString, JSONObject response) {
		// A nonzero status is passed on as it is, and the body is not parsed.
		if(statusCode != 0) {
			this.listener.handleSetSessionMsgReadHttpQueryResult(statusCode, responseString);
			return;
		}
		try {
			int resultCode = response.getInt("resultCode");
			String msg = response.getString("resultMsg");
			// Every parsed code reaches broadcastLoginInvalid first, success included.
			this.api.broadcastLoginInvalid(resultCode);
			this.listener.handleSetSessionMsgReadHttpQueryResult(resultCode, msg);
		} catch (Exception e) {
			Log.e(SetSessionReadApi.TAG, "parse json [" + response + "] exception: ", e);
			// Any exception while reading the JSON, including a null response, is reported as
			// -2002.
			this.listener.handleSetSessionMsgReadHttpQueryResult(-2002,
					ErrorMessages.messages.get(-2002));
		}
	}
}
