/*
 * Reports one contact to the server with a reason type and passes the reply to a
 * ContactReportHandler, which returns only a code and message.
 */
package com.evvirio.echat.app.a.c.contacts;

import android.content.Context;

import com.evvirio.echat.app.http.SimpleResultListener;
import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

public class ContactReportApi extends TicketHttpClient {
    static final String TAG = ContactReportApi.class.getSimpleName();

    public ContactReportApi(Context context) {
        super(context);
    }

    public void reportContacts(SimpleResultListener listener, int targetId, int reasonType) {
        if (listener != null) {
            String url = "https://m.campus.example/api/contacts/reportContacts";
            Map<String, String> params = new HashMap<String, String>(0);
            // Both ints are sent as decimal strings, so targetId 7 and reasonType 2 become "7" and
            // "2"; a null listener sends nothing.
            params.put("targetId", "" + targetId);
            params.put("reasonType", "" + reasonType);
            get(url, 1, params, new ContactReportHandler(this, listener));
        }
    }
}
