/*
 * Sends the caller's SMS-receive setting and lets SmsReceiveCallback report the server's code, its
 * message and an optional open_url string. Nothing is sent when the listener is null.
 */
package com.evvirio.echat.app.api.account;

import android.content.Context;

import com.evvirio.echat.app.http.BaseObjectResultListener;
import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

public class SmsReceiveApi extends TicketHttpClient {
    static final String TAG = SmsReceiveApi.class.getSimpleName();

    public SmsReceiveApi(Context context){
        super(context);
    }

	public void setSmsReceive(BaseObjectResultListener<String> smsReceiveListener, int smsReceive) {
        if (smsReceiveListener != null) {
            Map<String, String> params = new HashMap<>(0);
            // The int is sent as its decimal text, so 1 becomes "1".
            params.put("smsReceive", ""+smsReceive);
            get("http://m.service.example/api/account/setSmsReceive", 1, params,
                    new SmsReceiveCallback(this, smsReceiveListener));
        }
		
	}
}
