/*
 * Sends a parameterless logout GET through TicketHttpClient and routes the reply to
 * LogoutResponseListener, which informs the given callback; a null callback skips the request.
 */
package com.evvirio.echat.app.net.session;

import android.content.Context;

import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;

/**
 * 登出网络请求处理类
 * 
 */
public class LogoutRequest extends TicketHttpClient {
	final static String tag = LogoutRequest.class.getSimpleName();

	public LogoutRequest(final Context ctx) {
		super(ctx);
	}

	/**
	 * 请求登出
	 * 
	 * @param callback
	 *            需要回调的处理类
	 */
	public void requestLogout(LogoutCallback callback) {
		if (callback == null)
			return;
		HashMap<String, String> inParam = new HashMap<String, String>(0);
		get("http://m.campus.example/api/login/logout", 1, inParam,
				new LogoutResponseListener(this, callback));
	}
}
