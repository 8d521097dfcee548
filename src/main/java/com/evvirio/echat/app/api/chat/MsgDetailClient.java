/*
 * Requests the detail of one message. getMsgDetail sends the message id as a version-3 GET through
 * the ticket client, and MsgDetailCallback turns the reply into a Conversation for the listener.
 */
package com.evvirio.echat.app.api.chat;

import android.content.Context;

import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

public class MsgDetailClient extends TicketHttpClient{

    static final String TAG = MsgDetailClient.class.getSimpleName();

    public MsgDetailClient(Context context) {
        super(context);
    }

    /**
     * 获取一条消息的详情
     * @param msgId  消息id
     */
    public void getMsgDetail(final MsgDetailListener listener, long msgId) {
        // A null listener means no request is sent.
        if (listener == null) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>(0);
        params.put("msgId", "" + msgId);

        get("http://m.service.example/api/msg/getMsgDetail", 3, params, new MsgDetailCallback(this,listener));
    }
}
