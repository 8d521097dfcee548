/*
 * Turns a QR-code detail reply into a ProfileInfo for a BaseObjectResultListener. The object is
 * built only when resultCode is 0; transport failures, non-zero codes and parse errors all pass
 * null. Non-zero codes first go to broadcastLoginInvalid.
 */
package com.evvirio.echat.app.api.misc;

import android.util.Log;

import com.evvirio.echat.app.http.BaseObjectResultListener;
import com.evvirio.echat.app.http.HttpResultListener;
import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.model.ProfileInfo;

import org.json.JSONObject;

class QrCodeDetailCallback implements HttpResultListener {

    final QrCodeDetailApi owner;


    QrCodeDetailCallback(QrCodeDetailApi owner, BaseObjectResultListener listener) {
        this.owner = owner;
        this.callback = listener;
    }

    private final BaseObjectResultListener callback;

    @Override
    @SuppressWarnings("unchecked")
	public void onResult(int httpCode, String errorMsg, JSONObject jsonObject) {
        if(httpCode != 0){
            callback.handleBaseObjectHttpQueryResult(httpCode, errorMsg, null);
        }else{
            try {
                final int resultCode = jsonObject.getInt("resultCode");
                final String resultMsg = jsonObject.getString("resultMsg");

                ProfileInfo profileInfo = null;
                if(resultCode == 0){
                	final JSONObject profileInfoJson = jsonObject.getJSONObject("data");

                	profileInfo = new ProfileInfo();

                    // Values land in ProfileInfo slots that don't match their keys: confirmHint in
                    // school, loginFailedHint in avatar, loginOkHint in className, requestUrl in
                    // nickname and sid in name. Readers must use those getters to recover them,
                    // and missing keys become empty strings.
                    profileInfo.setSchool(profileInfoJson.optString("confirmHint"));

                    profileInfo.setAvatar(profileInfoJson.optString("loginFailedHint"));

                    profileInfo.setClassName(profileInfoJson.optString("loginOkHint"));

                    profileInfo.setNickname(profileInfoJson.optString("requestUrl"));

                    profileInfo.setName(profileInfoJson.optString("sid"));
                }else{
                    owner.broadcastLoginInvalid(resultCode);
                }

                callback.handleBaseObjectHttpQueryResult(resultCode, resultMsg, profileInfo);
            } catch (Exception e) {
                Log.e(QrCodeDetailApi.TAG, "parse json ["+ jsonObject +"] exception: ", e);
                callback.handleBaseObjectHttpQueryResult(-2002, ErrorMessages.messages.get(-2002), null);
            }
        }
    }
}
