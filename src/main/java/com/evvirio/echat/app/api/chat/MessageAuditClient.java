/*
 * Sends one audit request for a message. auditMessage packs the message id and audit status as
 * strings and issues a version-1 GET through the ticket-carrying client. AuditOneMsgParser then
 * reports the reply to the given listener.
 */
package com.evvirio.echat.app.api.chat;

import android.content.Context;

import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

public class MessageAuditClient extends TicketHttpClient{

    static final String TAG = MessageAuditClient.class.getSimpleName();

    public MessageAuditClient (Context context) {
        super(context);
    }

    /**
     * 审核一条消息
     * @param msgId  消息id
     */
    public void auditMessage(final OneMsgAuditListener listener, long msgId, int auditStatus) {
        // A null listener means no request is sent and nothing is reported.
        if (listener == null) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>(0);
        params.put("msgId", "" + msgId);
        params.put("auditStatus", "" + auditStatus);

        get("http://m.service.example/api/msgSession/auditMsg", 1, params, new AuditOneMsgParser(this,listener));
    }
}
