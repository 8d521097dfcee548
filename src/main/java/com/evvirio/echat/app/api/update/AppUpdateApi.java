/*
 * Sends the installed version code and name to the update check and lets AppUpdateCallback unpack
 * the reply into separate values. No request is made when the listener is null.
 */
package com.evvirio.echat.app.api.update;

import android.content.Context;

import com.evvirio.echat.app.http.TicketHttpClient;
import com.evvirio.echat.app.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class AppUpdateApi extends TicketHttpClient {
    static final String TAG = AppUpdateApi.class.getSimpleName();

    public AppUpdateApi(Context context){
        super(context);
    }

    public void checkUpdate(AppUpdateListener resultListener) {
        if (resultListener != null) {
            Map<String, String> params = new HashMap<>(0);
            // The version code is sent as decimal text, so 37 becomes "37".
            params.put("versionCode", ""+ AppUtils.getVersionCode(context));
            params.put("versionName", AppUtils.getAppVersion(context));
            get("http://m.service.example/api/app/chkUpdate", 1, params,
                    new AppUpdateCallback(this, resultListener));
        }
    }
}
