/*
 * Reduces the reply to a promotion invite to one handleInviteRegisterHttpRequestResult call, using
 * the failed request's status and raw text, or the JSON resultCode and resultMsg.
 */
package com.evvirio.echat.app.api.chat;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;

import org.json.JSONObject;

class PromoteInviteParser implements HttpResultListener {
	private final PromoteInviteListener mListener;
	final PromoteInviteApi mApi;
	
	PromoteInviteParser(PromoteInviteApi api, PromoteInviteListener listener) {
		this.mApi = api;
		this.mListener = listener;
	}

	@Override
	public void onResult(int statusCode, String responseString, JSONObject response) {
		// A nonzero status means no usable JSON, so the raw text is forwarded.
		if(statusCode != 0) {
			this.mListener.handleInviteRegisterHttpRequestResult(statusCode, responseString);
			return;
		}
		try {
			int resultCode = response.getInt("resultCode");
			String msg = response.getString("resultMsg");
			// Every parsed code goes to broadcastLoginInvalid first, success included.
			this.mApi.broadcastLoginInvalid(resultCode);
			this.mListener.handleInviteRegisterHttpRequestResult(resultCode, msg);
		} catch (Exception e) {
			Log.e(PromoteInviteApi.TAG, "parse json [" + response + "] exception: ", e);
			// Any parse exception, including a null response, becomes -2002.
			this.mListener.handleInviteRegisterHttpRequestResult(-2002,
					ErrorMessages.messages.get(-2002));
		}
	}
}
