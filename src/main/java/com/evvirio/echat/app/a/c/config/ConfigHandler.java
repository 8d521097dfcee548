/*
 * Turns the reply to a config request into one callback carrying a code, a message and a string
 * value. A nonzero transport status is passed on unchanged. Otherwise the JSON resultCode and
 * resultMsg are read, and the value is taken from data.value only when resultCode is 0. A parse
 * error becomes code -2002.
 */
package com.evvirio.echat.app.a.c.config;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.BaseObjectResultListener;
import com.evvirio.echat.app.http.HttpResultListener;

import org.json.JSONObject;

class ConfigHandler implements HttpResultListener {
    final ConfigApi owner;
    private final BaseObjectResultListener callback;
    ConfigHandler(ConfigApi api, BaseObjectResultListener listener) {
        owner = api;
        callback = listener;
    }
    @Override
    public void onResult(int statusCode, String statusReason, JSONObject jsonObject) {
        // Stays empty unless a successful reply carries a data object; optString also yields an
        // empty string when value is missing.
        String data = "";
        if (statusCode != 0) {
            callback.handleBaseObjectHttpQueryResult(statusCode, statusReason, data);
        } else {
            try {
                int resultCode = jsonObject.getInt("resultCode");
                String reason = jsonObject.getString("resultMsg");
                owner.broadcastLoginInvalid(resultCode);
                if (resultCode == 0) {
                    JSONObject json = jsonObject.optJSONObject("data");
                    if (json != null) {
                        data = json.optString("value");
                    }
                }
                callback.handleBaseObjectHttpQueryResult(resultCode, reason, data);
            } catch (Exception e) {
                Log.e(ConfigApi.TAG, "parse json ["+jsonObject+"] exception: ", e);
                callback.handleBaseObjectHttpQueryResult(-2002, ErrorMessages.messages.get(-2002), data);
            }
        }
    }
}
