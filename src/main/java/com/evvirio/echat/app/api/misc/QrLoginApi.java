/*
 * Confirms a QR-code login by sending the sid to an endpoint the caller supplies, not a fixed one;
 * QrLoginCallback reports a plain code and message. No request is made when the listener is null.
 */
package com.evvirio.echat.app.api.misc;

import android.content.Context;

import com.evvirio.echat.app.http.SimpleResultListener;
import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

public class QrLoginApi extends TicketHttpClient {
    static final String TAG = QrLoginApi.class.getSimpleName();

    public QrLoginApi(Context context){
        super(context);
    }

    public void confirmQrLogin(SimpleResultListener resultListener, String requestUrl, String sid) {
        if (resultListener != null) {

            Map<String, String> params = new HashMap<>(0);
            params.put("sid", sid);

            get(requestUrl, 1, params, new QrLoginCallback(this, resultListener));
        }

    }
}
