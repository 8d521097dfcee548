/*
 * Reports the result of changing the three mobile-visibility flags to a MobileOpenAuthListener as
 * a code and message only. Every parsed resultCode, success included, is first handed to the
 * owner's broadcastLoginInvalid.
 */
package com.evvirio.echat.app.api.account;

import android.util.Log;

import com.evvirio.echat.app.http.HttpResultListener;
import com.evvirio.echat.app.util.common.ErrorMessages;

import org.json.JSONObject;

class MobileOpenAuthCallback implements HttpResultListener {

    final AccountApi owner;


    MobileOpenAuthCallback(AccountApi owner, MobileOpenAuthListener listener) {
        this.owner = owner;
        this.callback = listener;
    }

    private final MobileOpenAuthListener callback;

    @Override
    public void onResult(int httpCode, String errorMsg, JSONObject jsonObject) {
        if(httpCode != 0){
            callback.handleChangeMobileOpenAuthResult(httpCode, errorMsg);
        }else{
            try {
                final int resultCode = jsonObject.getInt("resultCode");
                final String resultMsg = jsonObject.getString("resultMsg");
                // Runs before the listener is told, for zero and non-zero codes alike.
                owner.broadcastLoginInvalid(resultCode);
                callback.handleChangeMobileOpenAuthResult(resultCode, resultMsg);
                // Returning here keeps the fallback below from firing after a successful parse;
                // only the catch path reaches it.
                return;
            } catch (Exception e) {
                Log.e(AccountApi.TAG, "parse json ["+ jsonObject +"] exception: ", e);
            }
            
            // a response that can't be parsed is reported with the parse failure code
            callback.handleChangeMobileOpenAuthResult(-2002, ErrorMessages.messages.get(-2002));
        }
    }
}
