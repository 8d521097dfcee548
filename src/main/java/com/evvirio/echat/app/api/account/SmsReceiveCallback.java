/*
 * Parses the reply to a setSmsReceive request and forwards the code, the message and an open_url
 * string to a BaseObjectResultListener; the string is empty whenever none is available. The
 * listener is held as a raw type, so its String type argument is fixed only by SmsReceiveApi's
 * signature, hence the unchecked suppression.
 */
package com.evvirio.echat.app.api.account;

import android.util.Log;

import com.evvirio.echat.app.http.BaseObjectResultListener;
import com.evvirio.echat.app.http.HttpResultListener;
import com.evvirio.echat.app.util.common.ErrorMessages;

import org.json.JSONObject;

class SmsReceiveCallback implements HttpResultListener {

    final SmsReceiveApi owner;


    SmsReceiveCallback(SmsReceiveApi owner, BaseObjectResultListener listener) {
        this.owner = owner;
        this.callback = listener;
    }

    private final BaseObjectResultListener callback;

    @Override
    @SuppressWarnings("unchecked")
	public void onResult(int httpCode, String errorMsg, JSONObject jsonObject) {
        if (httpCode != 0) {
            callback.handleBaseObjectHttpQueryResult(httpCode, errorMsg, "");
        } else {
            try {
                final int resultCode = jsonObject.getInt("resultCode");
                final String resultMsg = jsonObject.getString("resultMsg");
                // Runs for every parsed code, before the listener is called.
                owner.broadcastLoginInvalid(resultCode);
                String openUrl = "";
                if (resultCode == 0) {
                    JSONObject obj = jsonObject.optJSONObject("data");
                    // isNull is true for a missing key or a JSON null, so a null value is not
                    // passed on as the text "null"; a missing data object also leaves openUrl
                    // empty.
                    if(obj != null && !obj.isNull("open_url")){
                        openUrl = obj.optString("open_url");
                    }
                }

                callback.handleBaseObjectHttpQueryResult(resultCode, resultMsg, openUrl);
            } catch (Exception e) {
                Log.e(SmsReceiveApi.TAG, "parse json [" + jsonObject + "] exception: ", e);
                callback.handleBaseObjectHttpQueryResult(-2002, ErrorMessages.messages.get(-2002), "");
            }
        }
    }
}
