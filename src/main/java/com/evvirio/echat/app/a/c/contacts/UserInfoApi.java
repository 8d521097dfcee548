package com.evvirio.echat.app.a.c.contacts;

import android.content.Context;

import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

public class UserInfoApi extends TicketHttpClient {
    static final String TAG = UserInfoApi.class.getSimpleName();

    public UserInfoApi(Context context) {
        super(context);
    }

    /**
     * targetId is sent as a decimal string and is also kept by the handler. A null listener
     * means nothing is sent.
     */
    public void getUserInfo(UserInfoListener listener, int targetId) {
        if (listener != null) {
            String url = "https://m.campus.example/api/contacts/getUserInfo";
            Map<String, String> params = new HashMap<String, String>(0);
            params.put("targetId", "" + targetId);
            get(url, 1, params, new UserInfoHandler(this, listener, targetId));
        }
    }
}
