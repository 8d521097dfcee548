/*
 * Handles the reply to a role change. On server code 0, the login target id is decrypted and
 * stored with the requested role type, and caches may be reset. Any other server code goes to
 * broadcastLoginInvalid. Transport errors pass straight through; otherwise the caller gets the
 * server's code and message, or -2002 if parsing or decryption fails.
 */
package com.evvirio.echat.app.net.session;

import android.util.Log;

import com.evvirio.echat.app.account.Account;
import com.evvirio.echat.app.account.ApiCrypto;
import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;

import org.json.JSONObject;

/**
 * 设置当前用户角色网络请求响应数据处理类
 * 
 * 
 */
class SetRoleTypeResponseListener implements HttpResultListener {
	final SetRoleTypeRequest owner;
	private final SetRoleTypeCallback callback;
	/**
	 * Role passed to requestSetRoleType; it is saved as the logged-in role only on success.
	 */
	private final int roleType;

	SetRoleTypeResponseListener(final SetRoleTypeRequest owner,
			final SetRoleTypeCallback callback, final int roleType) {

		this.owner = owner;
		this.callback = callback;
		this.roleType = roleType;
	}

	@Override
	public void onResult(final int resultCode, final String resultMessage,
			final JSONObject jsonRoot) {
		int finalErrorCode = 0;
		String finalErrorMessage = "";
		if (resultCode != 0) {
			callback.handleLoginSetRoleTypeHttpQueryResult(resultCode, resultMessage);
			return;
		}
		try {
			finalErrorCode = jsonRoot.getInt("resultCode");
			finalErrorMessage = jsonRoot.getString("resultMsg");
			if (finalErrorCode == 0) {
				JSONObject jsonData = jsonRoot.getJSONObject("data");
				String enTargetId = jsonData.getString("loginTargetId");
				// The decrypted text must parse as an int; otherwise the exception leads to -2002
				// before either value is stored.
				int target = Integer.valueOf(ApiCrypto.decrypt(
						owner.context, enTargetId));
				Account.setLoginedTargetId(owner.context, target);
				Account.setLoginedRoleType(owner.context, roleType);
				// clearCache is optional: a missing or null field leaves caches alone, and only
				// the value 1 calls resetCaches, so 0 or 2 do nothing.
				if (!jsonData.isNull("clearCache")) {
					int needClearCache = jsonData.optInt("clearCache");
					if (needClearCache == 1) {
						Account.resetCaches(owner.context);
					}
				}
			} else {
				owner.broadcastLoginInvalid(finalErrorCode);
			}
			callback.handleLoginSetRoleTypeHttpQueryResult(finalErrorCode,
					finalErrorMessage);
		} catch (Exception exp) {
			Log.e(SetRoleTypeRequest.tag, "parse json [" + jsonRoot
					+ "] exception: ", exp);
			finalErrorCode = -2002;
			finalErrorMessage = ErrorMessages.messages.get(finalErrorCode);
			callback.handleLoginSetRoleTypeHttpQueryResult(finalErrorCode,
					finalErrorMessage);
		}
	}
}
