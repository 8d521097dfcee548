/*
 * Reports the outcome of cancelling a message send to a SimpleResultListener as a code and a
 * message, reading only resultCode and resultMsg.
 */
package com.evvirio.echat.app.api.chat;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;
import com.evvirio.echat.app.http.SimpleResultListener;

import org.json.JSONObject;

class MsgCancelSendCallback implements HttpResultListener {

    private final SimpleResultListener listener;
    final MsgCancelSender requester;

    MsgCancelSendCallback(MsgCancelSender requester, final SimpleResultListener listener) {
        this.requester = requester;
        this.listener = listener;
    }

    @Override
    public void onResult(int code, String desc, JSONObject data) {
        if (code != 0) {
            listener.handleSimpleHttpQueryResult(code, desc);
        } else {
            try {
                int resultCode = data.getInt("resultCode");
                String resultMsg = data.getString("resultMsg");
                // Every server code, 0 included, is passed to the requester's
                // broadcastLoginInvalid before the listener is called.
                requester.broadcastLoginInvalid(resultCode);
                listener.handleSimpleHttpQueryResult(resultCode, resultMsg);
            } catch (Exception e) {
                // A null data object or missing keys end up here and are reported as -2002, with
                // its ErrorMessages text.
                Log.e(MsgCancelSender.TAG, "parse json [" + data + "] exception: ", e);
                listener.handleSimpleHttpQueryResult(-2002,
                        ErrorMessages.messages.get(-2002));
            }
        }
    }
}
