/*
 * Converts the reply to a group invite into one handleInviteToChatGroupResult call, carrying
 * either the failed request's status and raw text or the resultCode and resultMsg read from the
 * JSON.
 */
package com.evvirio.echat.app.api.chat;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;

import org.json.JSONObject;

class ChatGroupInviteParser implements HttpResultListener {
	private final ChatGroupInviteListener mListener;
	final ChatGroupInviteApi mApi;
	
	ChatGroupInviteParser(ChatGroupInviteApi api, ChatGroupInviteListener listener) {
		this.mApi = api;
		this.mListener = listener;
	}

	@Override
	public void onResult(int statusCode, String responseString, JSONObject response) {
		// Nonzero status is a failed request; the raw response text stands in for a message.
		if(statusCode != 0) {
			this.mListener.handleInviteToChatGroupResult(statusCode, responseString);
			return;
		}
		try {
			int resultCode = response.getInt("resultCode");
			String msg = response.getString("resultMsg");
			// The result code reaches broadcastLoginInvalid before the listener, whatever its
			// value.
			this.mApi.broadcastLoginInvalid(resultCode);
			this.mListener.handleInviteToChatGroupResult(resultCode, msg);
		} catch (Exception e) {
			Log.e(ChatGroupInviteApi.TAG, "parse json [" + response + "] exception: ", e);
			// A missing resultCode or resultMsg, or a null response, throws and is reported as
			// -2002.
			this.mListener.handleInviteToChatGroupResult(-2002,
					ErrorMessages.messages.get(-2002));
		}
	}
}
