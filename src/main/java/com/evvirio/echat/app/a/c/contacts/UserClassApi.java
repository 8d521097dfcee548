/*
 * Requests the class list without parameters and passes the reply to a UserClassHandler, which
 * yields ExtraInfo entries for a UserClassListener.
 */
package com.evvirio.echat.app.a.c.contacts;

import android.content.Context;

import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

public class UserClassApi extends TicketHttpClient {
    static final String TAG = UserClassApi.class.getSimpleName();

    public UserClassApi(Context context) {
        super(context);
    }

    public void getUserClassList(UserClassListener listener) {
        // A null listener skips the request rather than sending one whose result is dropped.
        if (listener != null) {
            String url = "https://m.campus.example/api/profile/userClassList";
            Map<String, String> params = new HashMap<String, String>(0);
            get(url, 1, params, new UserClassHandler(this, listener));
        }
    }
}
