/*
 * Unpacks an update-check reply into six separate values and passes them, with the code and
 * message, to an AppUpdateListener. The locals start with defaults and keep them unless a
 * successful reply overwrites them. Failure paths therefore report the defaults, or whatever was
 * read before the error.
 */
package com.evvirio.echat.app.api.update;

import android.util.Log;

import com.evvirio.echat.app.http.HttpResultListener;
import com.evvirio.echat.app.util.common.ErrorMessages;

import org.json.JSONObject;

class AppUpdateCallback implements HttpResultListener {

    final AppUpdateApi owner;


    AppUpdateCallback(AppUpdateApi owner, AppUpdateListener listener) {
        this.owner = owner;
        this.callback = listener;
    }

    private final AppUpdateListener callback;

    @Override
    public void onResult(int httpCode, String errorMsg, JSONObject jsonObject) {

        // Defaults for the failure paths: updateFlag 0, newVersionCode 1 and empty strings.
        int updateFlag = 0;
        String updateTitle = "";
        String updateContent = "";
        int newVersionCode = 1;
        String newVersionName = "";
        String downloadUrl = "";

        if(httpCode != 0){
            callback.handleChkAppUpdateHttpRequestResult(httpCode, errorMsg, updateFlag, updateTitle,
                    updateContent, newVersionCode, newVersionName, downloadUrl);
        }else{
            try {
                final int resultCode = jsonObject.getInt("resultCode");
                final String resultMsg = jsonObject.getString("resultMsg");

                if(resultCode == 0){
                	final JSONObject dataJO = jsonObject.getJSONObject("data");
                	// On success, optInt and optString replace every default, so a reply without
                	// newVersionCode yields 0 rather than the default 1, and missing strings
                	// become empty.
                	updateFlag = dataJO.optInt("updateFlag");
                	updateTitle = dataJO.optString("updateTitle");
                	updateContent = dataJO.optString("updateContent");
                	newVersionCode = dataJO.optInt("newVersionCode");
                	newVersionName = dataJO.optString("newVersionName");
                	downloadUrl = dataJO.optString("downloadUrl");
                }else{
                    // Only non-zero codes reach broadcastLoginInvalid.
                    owner.broadcastLoginInvalid(resultCode);
                }

                callback.handleChkAppUpdateHttpRequestResult(resultCode, resultMsg, updateFlag, updateTitle,
                        updateContent, newVersionCode, newVersionName, downloadUrl);
            } catch (Exception e) {
                Log.e(AppUpdateApi.TAG, "parse json ["+ jsonObject +"] exception: ", e);
                // If data is missing, getJSONObject throws before any field is read, so the
                // listener gets -2002 with all the defaults.
                callback.handleChkAppUpdateHttpRequestResult(-2002, ErrorMessages.messages.get(-2002), updateFlag, updateTitle,
                        updateContent, newVersionCode, newVersionName, downloadUrl);
            }
        }
    }
}
