/*
 * Reports a mass-group rename result to MassGroupUpdateListener as a code and a message. Only
 * resultCode and resultMsg are read from the reply.
 */
package com.evvirio.echat.app.api.chat;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;

import org.json.JSONObject;

class MassGroupUpdateCallback implements HttpResultListener {

    private final MassGroupUpdateListener listener;
    final MassGroupUpdater requester;

    MassGroupUpdateCallback(MassGroupUpdater requester, final MassGroupUpdateListener listener) {
        this.requester = requester;
        this.listener = listener;
    }

    @Override
    public void onResult(int code, String desc, JSONObject data) {
        if (code != 0) {
            listener.handleUpdMassGroupHttpRequestResult(code, desc);
        } else {
            try {
                int resultCode = data.getInt("resultCode");
                String resultMsg = data.getString("resultMsg");
                // Every server code, 0 included, goes to the requester's broadcastLoginInvalid
                // before the listener is called.
                requester.broadcastLoginInvalid(resultCode);
                listener.handleUpdMassGroupHttpRequestResult(resultCode, resultMsg);
            } catch (Exception e) {
                // Missing keys or a null data object end up here and are reported as -2002, with
                // its ErrorMessages text.
                Log.e(MassGroupUpdater.TAG, "parse json [" + data + "] exception: ", e);
                listener.handleUpdMassGroupHttpRequestResult(-2002,
                        ErrorMessages.messages.get(-2002));
            }
        }
    }
}
