/*
 * Fetches the menu for a public account target. getPublicAccountMenu sends the target id as a
 * version-2 GET through the ticket client, and MenuListResponseParser delivers the result as a
 * list of MenuItem to the given BaseListResultListener.
 */
package com.evvirio.echat.app.api.chat;

import android.content.Context;

import com.evvirio.echat.app.http.BaseListResultListener;
import com.evvirio.echat.app.http.TicketHttpClient;
import com.evvirio.echat.app.model.MenuItem;

import java.util.HashMap;
import java.util.Map;

public class PublicAccountMenuClient extends TicketHttpClient{

    static final String TAG = PublicAccountMenuClient.class.getSimpleName();

    public PublicAccountMenuClient (Context context) {
        super(context);
    }

    /**
     * 获取公众号菜单
     * @param targetId  目标 id
     */
    public void getPublicAccountMenu(final BaseListResultListener<MenuItem> listener, int targetId) {
        // With a null listener, no request is made and nothing is reported.
        if (listener == null) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>(0);
        params.put("targetId", "" + targetId);

        get("http://m.service.example/api/contacts/getPublicAccountMenu", 2, params, new MenuListResponseParser(this,listener));
    }
}
