/*
 * Requests a password seed with no parameters and lets PwdSeedCallback decrypt it and pass it on
 * as a String. No request is made when the listener is null.
 */
package com.evvirio.echat.app.api.misc;

import android.content.Context;

import com.evvirio.echat.app.http.BaseObjectResultListener;
import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

public class PwdSeedApi extends TicketHttpClient {
    static final String TAG = PwdSeedApi.class.getSimpleName();

    public PwdSeedApi(Context context){
        super(context);
    }

    public void getPwdSeed(BaseObjectResultListener<String> resultListener) {
        if (resultListener != null) {
            Map<String, String> params = new HashMap<>(0);

            get("http://m.service.example/api/dynamicPwd/initPwdSeed", 1, params,
                    new PwdSeedCallback(this, resultListener));
        }
        
    }
}
