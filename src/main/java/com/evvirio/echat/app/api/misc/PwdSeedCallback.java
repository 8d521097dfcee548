/*
 * Handles the password-seed reply. On success it records the server time, decrypts the seed with
 * ApiCrypto and hands the decrypted seed to the listener. On a non-zero code it calls
 * broadcastLoginInvalid and passes an empty seed. Transport failures and parse errors also pass an
 * empty string.
 */
package com.evvirio.echat.app.api.misc;

import android.util.Log;

import com.evvirio.echat.app.account.ApiCrypto;
import com.evvirio.echat.app.http.BaseObjectResultListener;
import com.evvirio.echat.app.http.HttpResultListener;
import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.util.NumberUtil;

import org.json.JSONObject;

class PwdSeedCallback implements HttpResultListener {

    final PwdSeedApi owner;


    PwdSeedCallback(PwdSeedApi owner, BaseObjectResultListener listener) {
        this.owner = owner;
        this.callback = listener;
    }

    private final BaseObjectResultListener callback;

    @Override
    @SuppressWarnings("unchecked")
	public void onResult(int httpCode, String errorMsg, JSONObject jsonObject) {
        if(httpCode != 0){
            callback.handleBaseObjectHttpQueryResult(httpCode, errorMsg, "");
        }else{
            try {
                final int resultCode = jsonObject.getInt("resultCode");
                final String resultMsg = jsonObject.getString("resultMsg");

                // Stays empty unless resultCode is 0.
                String pwdSeed = "";
                if(resultCode == 0){
                	final JSONObject dataJson = jsonObject.getJSONObject("data");

                	long serverTime = dataJson.optLong("timestamp");
                	// optLong gives 0 for a missing timestamp, so only a positive value updates
                	// NumberUtil's server time.
                	if(serverTime > 0){
                        NumberUtil.setServerTime(serverTime);
                    }

                    String encryptedPwdSeed = dataJson.optString("seed");

                    // Uses the owner's Context; if decryption throws, the catch reports -2002 with
                    // an empty seed, though the server time may already be updated.
                    pwdSeed = ApiCrypto.decrypt(owner.context, encryptedPwdSeed);
                }else{
                    owner.broadcastLoginInvalid(resultCode);
                }

                callback.handleBaseObjectHttpQueryResult(resultCode, resultMsg, pwdSeed);
            } catch (Exception e) {
                // the response carries the password seed, so it is not logged
                Log.e(PwdSeedApi.TAG, "parse json exception: ", e);
                callback.handleBaseObjectHttpQueryResult(-2002, ErrorMessages.messages.get(-2002), "");
            }
        }
    }
}
