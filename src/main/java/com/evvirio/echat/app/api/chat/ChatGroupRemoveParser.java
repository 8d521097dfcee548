/*
 * Reduces the reply to a group removal to one handleRemoveFromChatGroupResult call, carrying the
 * failed request's status and raw text, or the JSON resultCode and resultMsg.
 */
package com.evvirio.echat.app.api.chat;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;

import org.json.JSONObject;

class ChatGroupRemoveParser implements HttpResultListener {
	private final ChatGroupRemoveListener mListener;
	final ChatGroupRemoveApi mApi;
	
	ChatGroupRemoveParser(ChatGroupRemoveApi api, ChatGroupRemoveListener listener) {
		this.mApi = api;
		this.mListener = listener;
	}

	@Override
	public void onResult(int statusCode, String responseString, JSONObject response) {
		// A nonzero status skips JSON parsing entirely and passes the raw response text.
		if(statusCode != 0) {
			this.mListener.handleRemoveFromChatGroupResult(statusCode, responseString);
			return;
		}
		try {
			int resultCode = response.getInt("resultCode");
			String msg = response.getString("resultMsg");
			// Called for every parsed code, including success, before the listener is told.
			this.mApi.broadcastLoginInvalid(resultCode);
			this.mListener.handleRemoveFromChatGroupResult(resultCode, msg);
		} catch (Exception e) {
			Log.e(ChatGroupRemoveApi.TAG, "parse json [" + response + "] exception: ", e);
			// Parse failures of any kind map to -2002 and its ErrorMessages text.
			this.mListener.handleRemoveFromChatGroupResult(-2002,
					ErrorMessages.messages.get(-2002));
		}
	}
}
