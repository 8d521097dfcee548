/*
 * Reports a QR login confirmation to a SimpleResultListener. It passes the HTTP failure code
 * as-is, the server's resultCode and resultMsg when the body parses, or -2002 with its stored
 * message when parsing fails, including when jsonObject is null. No data object is read and
 * broadcastLoginInvalid is not called.
 */
package com.evvirio.echat.app.api.misc;

import android.util.Log;

import com.evvirio.echat.app.http.HttpResultListener;
import com.evvirio.echat.app.http.SimpleResultListener;
import com.evvirio.echat.app.util.common.ErrorMessages;

import org.json.JSONObject;

class QrLoginCallback implements HttpResultListener {

    final QrLoginApi owner;


    QrLoginCallback(QrLoginApi owner, SimpleResultListener listener) {
        this.owner = owner;
        this.callback = listener;
    }

    private final SimpleResultListener callback;

    @Override
    public void onResult(int httpCode, String errorMsg, JSONObject jsonObject) {
        if(httpCode != 0){
            callback.handleSimpleHttpQueryResult(httpCode, errorMsg);
        }else{
            try {
                final int resultCode = jsonObject.getInt("resultCode");
                final String resultMsg = jsonObject.getString("resultMsg");
                callback.handleSimpleHttpQueryResult(resultCode, resultMsg);
            } catch (Exception e) {
                Log.e(QrLoginApi.TAG, "parse json ["+ jsonObject +"] exception: ", e);
                callback.handleSimpleHttpQueryResult(-2002, ErrorMessages.messages.get(-2002));
            }
        }
    }
}
