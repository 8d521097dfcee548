/*
 * Requests the other-role summary. getOtherRoleSessionStat sends a version-1 GET with no
 * parameters of its own; the ticket client adds the ticket and device id, and
 * OtherRoleStatCallback builds the result.
 */
package com.evvirio.echat.app.api.chat;

import android.content.Context;

import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

public class OtherRoleStatClient extends TicketHttpClient{

    static final String TAG = OtherRoleStatClient.class.getSimpleName();

    public OtherRoleStatClient(Context context) {
        super(context);
    }


    public void getOtherRoleSessionStat(final OtherRoleStatListener listener) {
        if (listener == null) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>(0);

        get("http://m.service.example/api/msgSession/getOtherRoleSessionStat", 1, params, new OtherRoleStatCallback(this,listener));
    }
}
