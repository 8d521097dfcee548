/*
 * Turns the logout reply into one callback call. Transport failures pass through unchanged, a
 * parsed code first goes to the owner's broadcastLoginInvalid, and parse failures become -2002.
 */
package com.evvirio.echat.app.net.session;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;

import org.json.JSONObject;

/**
 * 登出网络请求响应数据处理类
 * 
 * 
 */
class LogoutResponseListener implements HttpResultListener {
	final LogoutRequest owner;
	private final LogoutCallback callback;

	LogoutResponseListener(final LogoutRequest owner, final LogoutCallback callback) {

		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onResult(final int resultCode, final String resultMessage,
			final JSONObject jsonRoot) {

		int finalErrorCode = 0;
		String finalErrorMessage = "";
		if (resultCode != 0) {
			callback.handleLoginOutHttpQueryResult(resultCode, resultMessage);
			return;
		}
		try {
			finalErrorCode = jsonRoot.getInt("resultCode");
			finalErrorMessage = jsonRoot.getString("resultMsg");
			// Unlike the role listeners, this passes every parsed code to broadcastLoginInvalid,
			// including 0.
			owner.broadcastLoginInvalid(finalErrorCode);
			callback.handleLoginOutHttpQueryResult(finalErrorCode,
					finalErrorMessage);
		} catch (Exception exp) {
			Log.e(LogoutRequest.tag, "parse json [" + jsonRoot + "] exception: ", exp);
			finalErrorCode = -2002;
			finalErrorMessage = ErrorMessages.messages.get(finalErrorCode);
			callback.handleLoginOutHttpQueryResult(finalErrorCode,
					finalErrorMessage);
		}
	}
}
