/*
 * Turns a session member reply into a list of ChatType entries, one per data element, copying
 * headImgUrl, name, alias, targetType as code, and targetId. The list is created before the status
 * check, so the listener always gets a list, which is empty after a transport or server failure.
 */
package com.evvirio.echat.app.api.chat;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;
import com.evvirio.echat.app.model.ChatType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class SessionMemberListParser implements HttpResultListener {
	private final SessionMemberListListener listener;
	final SessionMemberListApi api;
	
	SessionMemberListParser(SessionMemberListApi api, SessionMemberListListener listener) {
		this.api = api;
		this.listener = listener;
	}

	@Override
	public void onResult(int statusCode, String responseString, JSONObject response) {
		List<ChatType> chatTypes = new ArrayList<ChatType>(0);
		if(statusCode != 0) {
			this.listener.handleGetSessionMemberListResult(statusCode, responseString, chatTypes);
			return;
		}
		try {
			int resultCode = response.getInt("resultCode");
			String msg = response.getString("resultMsg");
			// Only resultCode 0 reads data; other codes go to broadcastLoginInvalid and leave the
			// list empty.
			if(resultCode == 0) {
				JSONArray jsonArr = response.getJSONArray("data");
				int size = jsonArr.length();
				// A data array of three objects yields three entries in the same order.
				for(int i = 0; i < size; i++) {
					JSONObject jsonObject = jsonArr.getJSONObject(i);
					ChatType chatType = new ChatType();
					chatType.setHeadImgUrl(jsonObject.optString("headImgUrl"));
					chatType.setName(jsonObject.optString("name"));
					chatType.setCode(jsonObject.optInt("targetType"));
					chatType.setTargetId(jsonObject.optInt("targetId"));
					chatType.setAlias(jsonObject.optString("alias"));
					chatTypes.add(chatType);
				}
			} else {
				this.api.broadcastLoginInvalid(resultCode);
			}
			this.listener.handleGetSessionMemberListResult(resultCode, msg, chatTypes);
		} catch (Exception e) {
			Log.e(SessionMemberListApi.TAG, "parse json [" + response + "] exception: ", e);
			// If an element fails to parse, the entries added before it are still in the list sent
			// with -2002.
			this.listener.handleGetSessionMemberListResult(-2002,
					ErrorMessages.messages.get(-2002), chatTypes);
		}
	}
}
