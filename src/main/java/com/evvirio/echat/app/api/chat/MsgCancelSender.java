/*
 * Asks the server to cancel sending one message. It passes msg_id as the msgId string parameter
 * and handles the reply in MsgCancelSendCallback.
 */
package com.evvirio.echat.app.api.chat;

import android.content.Context;

import com.evvirio.echat.app.http.SimpleResultListener;
import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 取消发送消息。
 */
public class MsgCancelSender extends TicketHttpClient {

    static final String TAG = MsgCancelSender.class.getSimpleName();

    public MsgCancelSender(Context context) {
        super(context);
    }

    public void cancelMsg(SimpleResultListener l, long msg_id) {
        // A null listener sends nothing. Otherwise, for example, a msg_id of 123 goes out as
        // "123".
        if (null != l) {
            Map<String, String> params = new HashMap<String, String>(0);
            params.put("msgId", "" + msg_id);
            get("http://m.appserver.example/api/msg/cancelSend", 1, params,
                    new MsgCancelSendCallback(MsgCancelSender.this, l));
        }
    }

}
