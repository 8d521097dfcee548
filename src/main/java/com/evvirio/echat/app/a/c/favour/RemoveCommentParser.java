/*
 * Turns the removeComment reply into a code and message for a RemoveCommentCallback. Transport
 * failures pass through their status code and reason, and success passes the server's resultCode
 * and resultMsg. Every other outcome is reported as -2002 with the message mapped to it.
 */
package com.evvirio.echat.app.a.c.favour;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;

import org.json.JSONObject;

class RemoveCommentParser implements HttpResultListener {
    /**
     * Kept so a non-zero resultCode can be passed to broadcastLoginInvalid.
     */
    final ClassGroupRequest request;

    private final RemoveCommentCallback listener;

    RemoveCommentParser(ClassGroupRequest request, RemoveCommentCallback listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void onResult(int statusCode, String statusReason, JSONObject response) {
        if (statusCode != 0) {

            listener.handleRemoveCommentResult(statusCode, statusReason);

        }else {

            try {

                // If either key is missing, getInt or getString throws, and that also ends in the
                // -2002 report.
                int resultCode = response.getInt("resultCode");
                String resultMsg = response.getString("resultMsg");

                // Only success returns early. A non-zero resultCode gets the login check, and then
                // it and a parse error both fall through to the -2002 report.
                if (resultCode == 0) {

                    listener.handleRemoveCommentResult(resultCode, resultMsg);
                    return;

                } else {
                    request.broadcastLoginInvalid(resultCode);
                }

            } catch (Exception e) {
                Log.e(ClassGroupRequest.TAG, "parse json [" + response + "] exception: ", e);
            }

            listener.handleRemoveCommentResult(-2002,
                                              ErrorMessages.messages.get(-2002));

        }
    }
}
