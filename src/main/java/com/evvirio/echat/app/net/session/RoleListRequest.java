/*
 * Requests the role list with a parameterless GET through TicketHttpClient.
 * RoleListResponseListener turns the reply into TextItem entries for the callback, and a null
 * callback skips the request.
 */
package com.evvirio.echat.app.net.session;

import android.content.Context;

import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;

/**
 * 获取用户角色列表网络请求处理类
 * 
 */
public class RoleListRequest extends TicketHttpClient {
	final static String tag = RoleListRequest.class.getSimpleName();

	public RoleListRequest(final Context ctx) {
		super(ctx);
	}

	/**
	 * 请求获取用户角色列表
	 * 
	 * @param callback
	 *            调用者
	 */
	public void requestRoleList(RoleListCallback callback) {
		if (callback == null)
			return;
		HashMap<String, String> inParam = new HashMap<String, String>(0);
		get("http://m.campus.example/api/login/getAllRoles", 1, inParam,
				new RoleListResponseListener(this, callback));
	}

}
