/*
 * Reports the outcome of a comment request to a CommentListener. Only a zero resultCode is passed
 * on as received; any other parsed code, and any parse failure, ends in -2002.
 */
package com.evvirio.echat.app.a.c.favour;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;

import org.json.JSONObject;

class CommentResultHandler implements HttpResultListener {

    final ClassGroupActionRequest owner;
    private final CommentListener callback;

    CommentResultHandler(ClassGroupActionRequest classGroupActionRequest, CommentListener commentListener) {
        owner = classGroupActionRequest;
        callback = commentListener;
    }

    @Override
    public void onResult(int statusCode, String statusReason, JSONObject jsonObject) {
        if (statusCode != 0) {
            callback.sendcomment(statusCode, statusReason);
        } else {
            try {
                int result = jsonObject.getInt("resultCode");
                String reason = jsonObject.getString("resultMsg");
                if (result == 0) {
                    callback.sendcomment(result, reason);
                    return;
                } else {
                    // The nonzero code goes to broadcastLoginInvalid but is not forwarded; control
                    // falls through to the -2002 call below.
                    owner.broadcastLoginInvalid(result);
                }
            } catch (Exception e) {
                Log.e(ClassGroupActionRequest.TAG, "parse json ["+jsonObject+"] exception: ", e);
            }
            // Shared by nonzero codes and parse failures, so the listener cannot tell them apart.
            callback.sendcomment(-2002, ErrorMessages.messages.get(-2002));
        }

    }
}
