/*
 * Sends the chosen role type as a decimal string in a GET through TicketHttpClient. The int goes
 * to SetRoleTypeResponseListener, which stores it locally only after the server accepts it. A null
 * callback skips the request.
 */
package com.evvirio.echat.app.net.session;

import android.content.Context;

import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置当前用户角色网络请求处理类
 * 
 */
public class SetRoleTypeRequest extends TicketHttpClient {
	final static String tag = SetRoleTypeRequest.class.getSimpleName();

	public SetRoleTypeRequest(final Context ctx) {
		super(ctx);
	}

	/**
	 * 请求设置当前用户角色
	 * 
	 * @param callback
	 *            调用者
	 * @param roleType
	 *            需要设置的角色类型
	 */
	public void requestSetRoleType(SetRoleTypeCallback callback, int roleType) {
		if (callback == null)
			return;
		Map<String, String> inParam = new HashMap<String, String>(0);
		inParam.put("roleType", roleType + "");
		get("http://m.campus.example/api/login/setRoleType", 1, inParam,
				new SetRoleTypeResponseListener(this, callback, roleType));
	}
}
