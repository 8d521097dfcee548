/*
 * Requests the sessions of the user's other roles. getOtherRoleSessionList sends a version-1 GET
 * with no parameters of its own; the ticket client adds the ticket and device id, and
 * OtherRoleSessionCallback parses the reply.
 */
package com.evvirio.echat.app.api.chat;

import android.content.Context;

import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

public class OtherRoleSessionClient extends TicketHttpClient{

    static final String TAG = OtherRoleSessionClient.class.getSimpleName();

    public OtherRoleSessionClient(Context context) {
        super(context);
    }


    public void getOtherRoleSessionList(final OtherRoleSessionListener listener) {
        if (listener == null) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>(0);

        get("http://m.service.example/api/msgSession/getOtherRoleSessionList", 1, params, new OtherRoleSessionCallback(this,listener));
    }
}
