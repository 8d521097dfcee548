/*
 * Reports the outcome of a favour request to a FavourListener. A zero resultCode is answered with
 * a fixed message instead of resultMsg. Other codes are forwarded with the server message after
 * broadcastLoginInvalid.
 */
package com.evvirio.echat.app.a.c.favour;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;

import org.json.JSONObject;

class FavourResultHandler implements HttpResultListener {
    

    private final FavourListener callback;
    final ClassGroupActionRequest owner;
    FavourResultHandler(ClassGroupActionRequest classGroupActionRequest, FavourListener favourListener) {
        owner = classGroupActionRequest;
        callback = favourListener;
    }

    @Override
    public void onResult(int statusCode, String statusReason, JSONObject jsonObject) {
        if (statusCode != 0) {
            callback.sendFavour(statusCode, statusReason);
        } else {
            // These defaults survive a parse failure, so a missing resultCode reports -2002 and a
            // missing resultMsg still reports the parsed code with the -2002 message.
            int result = -2002;
            String reason = ErrorMessages.messages.get(-2002);
            try {
                result = jsonObject.getInt("resultCode");
                reason = jsonObject.getString("resultMsg");
                if (result == 0) {
                    // statusCode is necessarily 0 on this path, so the listener gets 0 with the
                    // fixed text, and return skips the call at the end.
                    callback.sendFavour(statusCode, "您已取消点赞");
                    return;
                } else {
                    owner.broadcastLoginInvalid(result);

                }
            } catch (Exception e) {
                Log.e(ClassGroupActionRequest.TAG, "parse json ["+jsonObject+"] exception: ", e);
            }
            // Reached for nonzero codes, carrying the server's code and message, and after any
            // exception, carrying whatever the defaults above still hold.
            callback.sendFavour(result, reason);
        }
    }
}
