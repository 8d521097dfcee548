/*
 * Sends the mass-group creation request with the given user IDs, passed unchanged as the single
 * userIds parameter, and routes the reply to MassGroupCreateCallback.
 */
package com.evvirio.echat.app.api.chat;

import android.content.Context;

import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 创建群发组。
 */
public class MassGroupCreator extends TicketHttpClient {

    static final String TAG = MassGroupCreator.class.getSimpleName();

    public MassGroupCreator(Context context) {
        super(context);
    }

    /**
     * 创建群发组。
     *
     * @param l        创建群发组的监听器。
     * @param user_id_array 添加的用户ID
     */
    public void createMassGroup(MassGroupCreateListener l, String user_id_array) {
        // With a null listener the method returns without sending anything.
        if (null != l) {
            Map<String, String> params = new HashMap<String, String>(0);
            params.put("userIds", user_id_array);
            get("http://m.appserver.example/api/msgSession/createMsgGroup", 1, params,
                    new MassGroupCreateCallback(MassGroupCreator.this, l));
        }
    }

}
