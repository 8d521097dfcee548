/*
 * Forwards the result of an avatar and nickname update to an UpdateBaseInfoListener as a code and
 * message. That is the HTTP failure code as-is, the server's resultCode and resultMsg when the
 * body parses, or -2002 with its stored message when it doesn't, including a null jsonObject. No
 * data object is read and broadcastLoginInvalid is not called.
 */
package com.evvirio.echat.app.api.account;

import android.util.Log;

import com.evvirio.echat.app.http.HttpResultListener;
import com.evvirio.echat.app.util.common.ErrorMessages;

import org.json.JSONObject;

class UpdateBaseInfoCallback implements HttpResultListener {

    final AccountApi owner;


    UpdateBaseInfoCallback(AccountApi owner, UpdateBaseInfoListener listener) {
        this.owner = owner;
        this.callback = listener;
    }

    private final UpdateBaseInfoListener callback;

    @Override
    public void onResult(int httpCode, String errorMsg, JSONObject jsonObject) {
        if(httpCode != 0){
            callback.handleUpdateBaseInfoResult(httpCode, errorMsg);
        }else{
            try {
                final int resultCode = jsonObject.getInt("resultCode");
                final String resultMsg = jsonObject.getString("resultMsg");
                callback.handleUpdateBaseInfoResult(resultCode, resultMsg);
            } catch (Exception e) {
                Log.e(AccountApi.TAG, "parse json ["+ jsonObject +"] exception: ", e);
                callback.handleUpdateBaseInfoResult(-2002, ErrorMessages.messages.get(-2002));
            }
        }
    }
}
