/*
 * Requests a named configuration value from the server: loadConfig sends the name as the only
 * query parameter through the inherited get call and hands the reply to a ConfigHandler bound to
 * this client and the listener.
 */
package com.evvirio.echat.app.a.c.config;

import android.content.Context;

import com.evvirio.echat.app.http.BaseObjectResultListener;
import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

public class ConfigApi extends TicketHttpClient {
    static final String TAG = ConfigApi.class.getSimpleName();

    public ConfigApi(Context context) {
        super(context);
    }

    public void loadConfig(BaseObjectResultListener<String> listener, String configName) {
        // A null listener sends nothing, since the handler would have no one to report to.
        if (listener != null)  {
            String url = "https://m.campus.example/api/app/getConfig";
            Map<String, String> params = new HashMap<String, String>(0);
            params.put("name", configName);
            get(url, 1, params, new ConfigHandler(this, listener));
        }
    }
}
