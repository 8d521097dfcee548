/*
 * Reduces the alias update reply to a code and message for a SimpleResultListener. A nonzero
 * transport status is passed on unchanged; otherwise resultCode and resultMsg from the JSON are
 * reported.
 */
package com.evvirio.echat.app.a.c.contacts;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;
import com.evvirio.echat.app.http.SimpleResultListener;

import org.json.JSONObject;

class AliasUpdateHandler implements HttpResultListener {
    final AliasUpdateApi owner;
    private final SimpleResultListener callback;
    AliasUpdateHandler(AliasUpdateApi api, SimpleResultListener listener) {
        owner = api;
        callback = listener;
    }
    @Override
    public void onResult(int statusCode, String statusReason, JSONObject jsonObject) {
        if (statusCode != 0) {
            callback.handleSimpleHttpQueryResult(statusCode, statusReason);
        } else {
            try {
                int resultCode = jsonObject.getInt("resultCode");
                String reason = jsonObject.getString("resultMsg");
                // Every parsed resultCode, including 0, goes to broadcastLoginInvalid before the
                // callback runs.
                owner.broadcastLoginInvalid(resultCode);
                callback.handleSimpleHttpQueryResult(resultCode, reason);
            } catch (Exception e) {
                // A missing field or a null body lands here and is reported as -2002 with its
                // ErrorMessages text.
                Log.e(AliasUpdateApi.TAG, "parse json ["+jsonObject+"] exception: ", e);
                callback.handleSimpleHttpQueryResult(-2002, ErrorMessages.messages.get(-2002));
            }
        }
    }
}
