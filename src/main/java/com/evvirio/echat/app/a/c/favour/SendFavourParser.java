/*
 * Reports a sendFavour reply to a FavourListener as a code and a message. Unlike the other parsers
 * here, it forwards a non-zero server resultCode and resultMsg unchanged instead of replacing them
 * with -2002, after passing the code to broadcastLoginInvalid.
 */
package com.evvirio.echat.app.a.c.favour;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;

import org.json.JSONObject;

class SendFavourParser implements HttpResultListener {

    final ClassGroupActionRequest request;

    private final FavourListener listener;

    SendFavourParser(ClassGroupActionRequest request, FavourListener listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void onResult(int statusCode, String statusReason, JSONObject response) {
        if (statusCode != 0) {

            listener.sendFavour(statusCode, statusReason);

        } else {

            // A body that cannot be parsed keeps these and is reported as -2002, not as success.
            int resultCode = -2002;

            String resultMsg = ErrorMessages.messages.get(-2002);

            try {

                resultCode = response.getInt("resultCode");
                resultMsg = response.getString("resultMsg");

                if (resultCode == 0) {

                    // statusCode is 0 on this branch, and the server's resultMsg is replaced by a
                    // fixed message.
                    listener.sendFavour(statusCode, "您已点赞");

                    return;
                } else {
                    request.broadcastLoginInvalid(resultCode);
                }
            } catch (Exception e) {
                Log.e(ClassGroupActionRequest.TAG, "parse json [" + response + "] exception: ", e);
            }

            // If getInt succeeds but getString throws, resultCode holds the server's value while
            // resultMsg still holds the -2002 message.
            listener.sendFavour(resultCode, resultMsg);
        }
    }
}
