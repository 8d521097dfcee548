/*
 * Starts the audit-message list request. With a listener present, it calls the inherited get with
 * an empty parameter map and an AuditMsgListCallback wrapping this fetcher and the listener. With
 * a null listener nothing is sent.
 */
package com.evvirio.echat.app.api.chat;

import android.content.Context;

import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取申请列表。
 */
public class AuditMsgListFetcher extends TicketHttpClient {

    static final String TAG = AuditMsgListFetcher.class.getSimpleName();

    public AuditMsgListFetcher(Context context) {
        super(context);
    }

    public void fetchAuditMsgList(AuditSessionListCallback l) {
        if (null != l) {
            Map<String, String> params = new HashMap<String, String>(0);
            get("http://m.appserver.example/api/msgSession/getAuditMsgList", 1,
                    params, new AuditMsgListCallback(AuditMsgListFetcher.this, l));
        }
    }
}
