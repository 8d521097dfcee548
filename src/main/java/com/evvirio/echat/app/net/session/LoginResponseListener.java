/*
 * Processes the login reply. A nonzero transport code goes straight to the caller. When the JSON
 * resultCode is 0, the ticket and push id are decrypted and stored, the account name is recorded,
 * and the push id is registered as the JPush alias with PushAliasCallback. The caller then gets
 * the server's code and message, or -2002 if parsing or decryption throws.
 */
package com.evvirio.echat.app.net.session;

import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.evvirio.echat.app.account.Account;
import com.evvirio.echat.app.account.ApiCrypto;
import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;

import org.json.JSONObject;

/**
 * 登录网络请求响应数据处理类
 * 
 * 
 */
class LoginResponseListener implements HttpResultListener {
	final LoginRequest owner;
	private final LoginCallback callback;
	private final String loginName;

	LoginResponseListener(final LoginRequest owner,
			final LoginCallback callback, final String loginName) {

		this.owner = owner;
		this.callback = callback;
		this.loginName = loginName;
	}

	@Override
	public void onResult(final int resultCode, final String resultMessage,
			final JSONObject jsonRoot) {

		int finalErrorCode = 0;
		String finalErrorMessage = "";
		if (resultCode != 0) {
			callback.handleLoginHttpQueryResult(resultCode, resultMessage);
			return;
		}
		try {
			finalErrorCode = jsonRoot.getInt("resultCode");
			finalErrorMessage = jsonRoot.getString("resultMsg");
			if (finalErrorCode == 0) {
				final JSONObject jsonData = jsonRoot.getJSONObject("data");
				String enOriginalTicket = jsonData.getString("ticket");
				String originalTicket = ApiCrypto.decrypt(owner.context,
						enOriginalTicket);
				Account.setOriginalTicket(owner.context, originalTicket);
				Account.setLoginedAccountName(this.owner.context,
						this.loginName);
				String enLoginPushId = jsonData.getString("loginPushId");
				String loginPushId = ApiCrypto.decrypt(owner.context,
						enLoginPushId);
				Account.setLoginedPushId(owner.context, loginPushId);
				// The push channel is marked not ready before setAlias is called.
				// PushAliasCallback sets it to true only when the alias result is 0.
				Account.setPushChannelInitOk(owner.context, false);
				JPushInterface.setAlias(owner.context, loginPushId,
						new PushAliasCallback(this));
			}
			// The caller is not told the alias outcome; that is kept separately through
			// setPushChannelInitOk.
			callback.handleLoginHttpQueryResult(finalErrorCode, finalErrorMessage);
		} catch (Exception exp) {
			Log.e(LoginRequest.tag, "parse json [" + jsonRoot
					+ "] exception: ", exp);
			finalErrorCode = -2002;
			finalErrorMessage = ErrorMessages.messages.get(finalErrorCode);
			callback.handleLoginHttpQueryResult(finalErrorCode, finalErrorMessage);
		}
	}
}
