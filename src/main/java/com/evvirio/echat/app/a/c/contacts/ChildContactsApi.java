/*
 * Fetches the detailed user list under one target and hands the reply to a ChildContactsHandler,
 * which builds ChatType entries for a ChildContactsListener.
 */
package com.evvirio.echat.app.a.c.contacts;

import android.content.Context;

import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

public class ChildContactsApi extends TicketHttpClient{
    static final String TAG = ChildContactsApi.class.getSimpleName();

    public ChildContactsApi(Context context) {
        super(context);
    }

    public void getChildContactsList(ChildContactsListener listener, int targetId) {
        // The target id is sent as a decimal string; a null listener means no request at all.
        if (listener != null) {
            String url = "https://m.campus.example/api/contacts/getDetailUserList";
            Map<String, String> params = new HashMap<String, String>(0);
            params.put("targetId", "" + targetId);
            get(url, 1, params, new ChildContactsHandler(this, listener));
        }
    }
}
