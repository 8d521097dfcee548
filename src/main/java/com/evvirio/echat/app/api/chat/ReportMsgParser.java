/*
 * Reduces the reply to a message report to one handleReportOneMsgHttpRequestResult call, with the
 * failed request's status and raw text or the JSON resultCode and resultMsg.
 */
package com.evvirio.echat.app.api.chat;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;

import org.json.JSONObject;

class ReportMsgParser implements HttpResultListener {
	private final ReportMsgListener listener;
	final ReportMsgApi api;
	
	ReportMsgParser(ReportMsgApi api, ReportMsgListener listener) {
		this.api = api;
		this.listener = listener;
	}

	@Override
	public void onResult(int statusCode, String responseString, JSONObject response) {
		// A nonzero status forwards the raw text without reading JSON.
		if(statusCode != 0) {
			this.listener.handleReportOneMsgHttpRequestResult(statusCode, responseString);
			return;
		}
		try {
			int resultCode = response.getInt("resultCode");
			String msg = response.getString("resultMsg");
			// Called for every parsed code before the listener, success included.
			this.api.broadcastLoginInvalid(resultCode);
			this.listener.handleReportOneMsgHttpRequestResult(resultCode, msg);
		} catch (Exception e) {
			Log.e(ReportMsgApi.TAG, "parse json [" + response + "] exception: ", e);
			// A missing field or null response during parsing becomes -2002.
			this.listener.handleReportOneMsgHttpRequestResult(-2002,
					ErrorMessages.messages.get(-2002));
		}
	}
}
