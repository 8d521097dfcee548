/*
 * Sends a contact alias change for one target to the server and routes the reply to an
 * AliasUpdateHandler, which reports only a code and a message.
 */
package com.evvirio.echat.app.a.c.contacts;

import android.content.Context;

import com.evvirio.echat.app.http.SimpleResultListener;
import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

public class AliasUpdateApi extends TicketHttpClient {
    static final String TAG = AliasUpdateApi.class.getSimpleName();

    public AliasUpdateApi(Context context) {
        super(context);
    }

    public void updateAlias(SimpleResultListener listener, int targetId, String alias) {
        if (listener != null) {
            String url = "https://m.campus.example/api/contacts/updUserAlias";
            Map<String, String> params = new HashMap<String, String>(0);
            // targetId travels as its decimal string, so 42 becomes "42"; nothing is sent when
            // listener is null.
            params.put("targetId", "" + targetId);
            params.put("alias", alias);
            get(url, 1, params, new AliasUpdateHandler(this, listener));
        }
    }
}
