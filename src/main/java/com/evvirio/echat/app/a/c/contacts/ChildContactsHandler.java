/*
 * Parses the detailed user list reply into ChatType objects and reports them with a code and
 * message. Every path calls the listener with the same list instance, which is empty on transport
 * errors or a nonzero resultCode.
 */
package com.evvirio.echat.app.a.c.contacts;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;
import com.evvirio.echat.app.model.ChatType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ChildContactsHandler implements HttpResultListener {
    final ChildContactsApi owner;
    private final ChildContactsListener callback;
    ChildContactsHandler(ChildContactsApi api, ChildContactsListener listener) {
        owner = api;
        callback = listener;
    }
    @Override
    public void onResult(int statusCode, String statusReason, JSONObject jsonObject) {
        // Starts empty so that error paths hand the listener an empty list rather than null.
        List<ChatType> dataList = new ArrayList<ChatType>(0);
        if (statusCode != 0) {
            callback.handleChildContactsListResult(statusCode, statusReason, dataList);
        } else {
            try {
                int resultCode = jsonObject.getInt("resultCode");
                String reason = jsonObject.getString("resultMsg");
                // Only success reads data; unlike the config and update handlers,
                // broadcastLoginInvalid is called here just for nonzero codes.
                if (resultCode == 0) {
                    JSONArray array = jsonObject.getJSONArray("data");
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject obj = array.getJSONObject(i);
                        ChatType data = new ChatType();
                        data.setHeadImgUrl(obj.optString("headImgUrl"));
                        data.setName(obj.optString("name"));
                        // The entry's code holds targetType; optInt turns a missing or non-numeric
                        // field into 0, and optString turns a missing one into an empty string.
                        data.setCode(obj.optInt("targetType"));
                        data.setTargetId(obj.optInt("targetId"));
                        data.setAlias(obj.optString("alias"));
                        data.setStudentNo(obj.optString("studentNo"));
                        dataList.add(data);
                    }
                } else {
                    owner.broadcastLoginInvalid(resultCode);

                }
                callback.handleChildContactsListResult(resultCode, reason, dataList);
            } catch (Exception e) {
                // An element that fails getJSONObject stops the loop, so the listener receives
                // -2002 together with the entries already added, such as two of five.
                Log.e(ChildContactsApi.TAG, "parse json ["+jsonObject+"] exception: ", e);
                callback.handleChildContactsListResult(-2002, ErrorMessages.messages.get(-2002), dataList);
            }
        }
    }
}
