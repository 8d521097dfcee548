/*
 * Reports the removeFeed reply to a TextMessageListener as a code, a message and a third argument
 * that is 0 on every path. Transport failures pass their status through, and resultCode 0 passes
 * the server's code and message. A non-zero resultCode is first passed to broadcastLoginInvalid
 * and, like an unparseable body, is then reported as -2002.
 */
package com.evvirio.echat.app.a.c.favour;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;

import org.json.JSONObject;

class RemoveFeedParser implements HttpResultListener {
    final ClassGroupActionRequest request;

    private final TextMessageListener listener;

    RemoveFeedParser(ClassGroupActionRequest request, TextMessageListener listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void onResult(int statusCode, String statusReason, JSONObject response) {
        if (statusCode != 0) {

            listener.textMessage(statusCode,statusReason,0);

        }else {

            try {

                int resultCode = response.getInt("resultCode");
                String resultMsg = response.getString("resultMsg");

                if (resultCode == 0) {

                    listener.textMessage(resultCode, resultMsg, 0);
                    return;
                } else {
                    request.broadcastLoginInvalid(resultCode);
                }
            } catch (Exception e) {
                Log.e(ClassGroupActionRequest.TAG, "parse json [" + response + "] exception: ", e);
            }
            listener.textMessage(-2002,
                    ErrorMessages.messages.get(-2002),
                    0);
        }
    }
}
