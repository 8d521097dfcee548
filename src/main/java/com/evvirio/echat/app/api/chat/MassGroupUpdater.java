/*
 * Renames a mass group. target_id becomes the targetId string parameter and name is sent
 * unchanged, with MassGroupUpdateCallback handling the reply.
 */
package com.evvirio.echat.app.api.chat;

import android.content.Context;

import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 更修改群发组的名称。
 */
public class MassGroupUpdater extends TicketHttpClient {

    static final String TAG = MassGroupUpdater.class.getSimpleName();

    public MassGroupUpdater(Context context) {
        super(context);
    }

    public void updateMassGroupName(MassGroupUpdateListener l, int target_id, String name) {

        // A null listener sends nothing. Otherwise, for example, a target_id of 7 is sent as "7".
        if (null != l) {
            Map<String, String> params = new HashMap<String, String>(0);
            params.put("targetId", "" + target_id);
            params.put("name", name);
            get("http://m.appserver.example/api/msgSession/updMsgGroupName", 1, params,
                    new MassGroupUpdateCallback(MassGroupUpdater.this, l));
        }
    }

}
