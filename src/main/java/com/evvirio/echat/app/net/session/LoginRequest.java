/*
 * Sends the account name and password, each encrypted with ApiCrypto, as a GET through
 * DeviceHttpClient. The plain account name goes to LoginResponseListener, which stores it once
 * login succeeds.
 */
package com.evvirio.echat.app.net.session;

import android.content.Context;

import com.evvirio.echat.app.account.ApiCrypto;
import com.evvirio.echat.app.http.DeviceHttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录网络请求处理类
 * 
 */
public class LoginRequest extends DeviceHttpClient {
	final static String tag = LoginRequest.class.getSimpleName();

	public LoginRequest(final Context ctx) {
		super(ctx);
	}

	/**
	 * 请求登录
	 * 
	 * @param callback
	 *            调用者
	 * @param loginName
	 *            需要登录用户名
	 * @param loginPwd
	 *            需要登录的密码
	 */
	public void requestLogin(final LoginCallback callback,
			final String loginName, final String loginPwd) {
		// A null callback makes the call a no-op.
		if (callback == null)
			return;
		Map<String, String> inParam = new HashMap<String, String>(0);
		inParam.put("accountName", ApiCrypto.encrypt(context, loginName));
		inParam.put("loginPwd", ApiCrypto.encrypt(context, loginPwd));
		get("https://m.campus.example/api/login/login", 1, inParam, new LoginResponseListener(this,
				callback, loginName));
	}
}
