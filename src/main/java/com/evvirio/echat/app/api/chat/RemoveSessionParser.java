/*
 * Reduces the reply to a session removal to one handleSimpleHttpQueryResult call: a failed request
 * passes its status and raw text, otherwise the JSON resultCode and resultMsg go on.
 */
package com.evvirio.echat.app.api.chat;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;
import com.evvirio.echat.app.http.SimpleResultListener;

import org.json.JSONObject;

class RemoveSessionParser implements HttpResultListener {
	private final SimpleResultListener mListener;
	final RemoveSessionApi mApi;
	
	RemoveSessionParser(RemoveSessionApi api, SimpleResultListener listener) {
		this.mApi = api;
		this.mListener = listener;
	}

	@Override
	public void onResult(int statusCode, String responseString, JSONObject response) {
		// A nonzero status is a failed request, so the body is not parsed.
		if(statusCode != 0) {
			this.mListener.handleSimpleHttpQueryResult(statusCode, responseString);
			return;
		}
		try {
			int resultCode = response.getInt("resultCode");
			String msg = response.getString("resultMsg");
			// Runs for every parsed code, including success, ahead of the listener.
			this.mApi.broadcastLoginInvalid(resultCode);
			this.mListener.handleSimpleHttpQueryResult(resultCode, msg);
		} catch (Exception e) {
			Log.e(RemoveSessionApi.TAG, "parse json [" + response + "] exception: ", e);
			// A missing field or null response throws and is reported as -2002 with its
			// ErrorMessages text.
			this.mListener.handleSimpleHttpQueryResult(-2002,
					ErrorMessages.messages.get(-2002));
		}
	}
}
