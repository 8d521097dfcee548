/*
 * Reports the outcome of a group-name update to ChatGroupUpdateListener as a code and a message
 * only. Only resultCode and resultMsg are read from the reply.
 */
package com.evvirio.echat.app.api.chat;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;

import org.json.JSONObject;

class ChatGroupUpdateCallback implements HttpResultListener {

    private final ChatGroupUpdateListener listener;
    final GroupNameUpdateApi controller;

    ChatGroupUpdateCallback(GroupNameUpdateApi controller, final ChatGroupUpdateListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public void onResult(int code, String desc, JSONObject data) {
        if (code != 0) {
            listener.handleUpdChatGroupHttpRequestResult(code, desc);
        } else {
            try {
                int resultCode = data.getInt("resultCode");
                String resultMsg = data.getString("resultMsg");
                // Unlike the list callbacks, this passes every server code, 0 included, to the
                // controller's broadcastLoginInvalid before the listener hears of it.
                controller.broadcastLoginInvalid(resultCode);
                listener.handleUpdChatGroupHttpRequestResult(resultCode, resultMsg);
            } catch (Exception e) {
                // Missing keys or a null data object end up here and are reported as -2002, with
                // its text from ErrorMessages.
                Log.e(GroupNameUpdateApi.TAG, "parse json [" + data + "] exception: ", e);
                listener.handleUpdChatGroupHttpRequestResult(-2002,
                        ErrorMessages.messages.get(-2002));
            }
        }
    }
}
