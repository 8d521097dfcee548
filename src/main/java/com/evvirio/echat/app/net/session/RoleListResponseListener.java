/*
 * Converts the role-list reply into TextItem entries and passes them on with the server's code and
 * message. A nonzero server code goes to broadcastLoginInvalid and is returned with an empty list.
 * A transport error also returns the empty list.
 */
package com.evvirio.echat.app.net.session;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.model.TextItem;
import com.evvirio.echat.app.http.HttpResultListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取用户角色列表网络请求响应数据处理类
 * 
 * 
 */
class RoleListResponseListener implements HttpResultListener {
	final RoleListRequest owner;
	private final RoleListCallback callback;

	RoleListResponseListener(final RoleListRequest owner,
			final RoleListCallback callback) {

		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onResult(final int resultCode, final String resultMessage,
			final JSONObject jsonRoot) {
		int finalErrorCode = 0;
		String finalErrorMessage = "";
		// Created before any branch so every callback path gets a non-null list; if parsing throws
		// partway through the loop, the entries added so far stay in it alongside -2002.
		List<TextItem> finalList = new ArrayList<TextItem>(0);
		if (resultCode != 0) {
			callback.handleGetUserRoleListResult(resultCode, resultMessage,
					finalList);
			return;
		}
		try {
			finalErrorCode = jsonRoot.getInt("resultCode");
			finalErrorMessage = jsonRoot.getString("resultMsg");
			if (finalErrorCode == 0) {
				JSONArray dataArr = jsonRoot.getJSONArray("data");
				int roleCount = dataArr.length();
				for (int i = 0; i < roleCount; i++) {
					JSONObject dataObj = dataArr.getJSONObject(i);
					TextItem record = new TextItem();
					// optString and optInt give an empty name or 0 when a field is missing, so a
					// malformed entry is kept instead of failing the whole list.
					record.setText(dataObj.optString("roleName"));
					record.setCode(dataObj.optInt("roleType"));
					finalList.add(record);
				}
			} else {
				owner.broadcastLoginInvalid(finalErrorCode);
			}
			callback.handleGetUserRoleListResult(finalErrorCode, finalErrorMessage,
					finalList);
		} catch (Exception exp) {
			Log.e(RoleListRequest.tag, "parse json [" + jsonRoot + "] exception: ", exp);
			finalErrorCode = -2002;
			finalErrorMessage = ErrorMessages.messages.get(finalErrorCode);
			callback.handleGetUserRoleListResult(finalErrorCode, finalErrorMessage,
					finalList);
		}
	}
}
