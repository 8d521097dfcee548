/*
 * Requests the audit message summary with no parameters and lets AuditSessionStatParser report the
 * result.
 */
package com.evvirio.echat.app.api.chat;

import android.content.Context;

import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

public class AuditSessionStatRequest extends TicketHttpClient {

    static final String TAG = AuditSessionStatRequest.class.getSimpleName();

    public AuditSessionStatRequest(Context context) {
        super(context);
    }

    /**
     * Returns without sending when callback is null; otherwise sends an empty parameter map to
     * getAuditMsgStat.
     */
    public void getAuditSessionStat(AuditSessionStatCallback callback) {
        if (callback == null) {
            return;
        }

        String url = "https://m.campus.example/api/msgSession/getAuditMsgStat";

        Map<String,String> params = new HashMap<String, String>(0);

        get(url,1, params,new AuditSessionStatParser(this, callback));
    }
}
