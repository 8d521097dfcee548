/*
 * Reports the sendFeed reply to a TextMessageListener, passing the new feed id as the third
 * argument on success and 0 on every other path. A non-zero server resultCode is passed to
 * broadcastLoginInvalid and then, like a parse failure, reported as -2002.
 */
package com.evvirio.echat.app.a.c.favour;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;

import org.json.JSONObject;

class SendFeedParser implements HttpResultListener {

    final ClassGroupActionRequest request;

    private final TextMessageListener listener;

    SendFeedParser(ClassGroupActionRequest request, TextMessageListener listener) {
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

                    // A missing data object or feedId throws here, so the reply is reported as
                    // -2002 even though resultCode was 0.
                    int feedId = response.getJSONObject("data").getInt("feedId");

                    listener.textMessage(resultCode, resultMsg, feedId);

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
