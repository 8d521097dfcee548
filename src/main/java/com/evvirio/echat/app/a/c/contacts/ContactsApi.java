/*
 * Requests the contact list with no query parameters and lets a ContactsHandler turn the reply
 * into ChatType entries for a ContactsListener.
 */
package com.evvirio.echat.app.a.c.contacts;

import android.content.Context;

import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

public class ContactsApi extends TicketHttpClient {
    static final String TAG = ContactsApi.class.getSimpleName();

    public ContactsApi(Context context) {
        super(context);
    }

    public void getContactsList(ContactsListener listener) {
        // Without a listener the request is skipped, since the result would have nowhere to go.
        if (listener != null) {
            String url = "https://m.campus.example/api/contacts/getList";
            Map<String, String> params = new HashMap<String, String>(0);
            get(url, 1, params, new ContactsHandler(this, listener));
        }
    }
}
