/*
 * Turns the class list reply into ExtraInfo entries and reports them with a code and message. Each
 * entry holds a class id as its code and the name as its text. The list passed on is empty on
 * transport errors and nonzero codes.
 */
package com.evvirio.echat.app.a.c.contacts;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;
import com.evvirio.echat.app.model.ExtraInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class UserClassHandler implements HttpResultListener {
    final UserClassApi owner;
    private final UserClassListener callback;
    UserClassHandler(UserClassApi api, UserClassListener listener) {
        owner = api;
        callback = listener;
    }
    @Override
    public void onResult(int statusCode, String statusReason, JSONObject jsonObject) {
        // Kept outside the try so the catch can still pass it on, never null.
        List<ExtraInfo> dataList = new ArrayList<ExtraInfo>(0);
        if (statusCode != 0) {
            callback.handleGetUserClassListResult(statusCode, statusReason, dataList);
        } else {
            try {
                int resultCode = jsonObject.getInt("resultCode");
                String reason = jsonObject.getString("resultMsg");
                if (resultCode == 0) {
                    // A missing or non-array data field throws here, so a zero resultCode is then
                    // reported as -2002.
                    JSONArray array = jsonObject.getJSONArray("data");
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject obj = array.getJSONObject(i);
                        ExtraInfo data = new ExtraInfo();
                        // optInt gives 0 for a missing or non-numeric id, so such entries are kept
                        // with code 0.
                        data.setCode(obj.optInt("id"));
                        data.setText(obj.optString("name"));
                        dataList.add(data);
                    }
                } else {
                    owner.broadcastLoginInvalid(resultCode);

                }
                callback.handleGetUserClassListResult(resultCode, reason, dataList);
            } catch (Exception e) {
                // Entries added before the failure stay in the list sent with -2002.
                Log.e(UserClassApi.TAG, "parse json ["+jsonObject+"] exception: ", e);
                callback.handleGetUserClassListResult(-2002, ErrorMessages.messages.get(-2002), dataList);
            }
        }
    }
}
