/*
 * Looks up a QR code's details by its sid and lets QrCodeDetailCallback deliver them as a
 * ProfileInfo, or null when they are unavailable. No request is made when the listener is null.
 */
package com.evvirio.echat.app.api.misc;

import android.content.Context;

import com.evvirio.echat.app.http.BaseObjectResultListener;
import com.evvirio.echat.app.http.TicketHttpClient;
import com.evvirio.echat.app.model.ProfileInfo;

import java.util.HashMap;
import java.util.Map;

public class QrCodeDetailApi extends TicketHttpClient {
    static final String TAG = QrCodeDetailApi.class.getSimpleName();

    public QrCodeDetailApi(Context context){
        super(context);
    }

    public void getQrCodeDetail(BaseObjectResultListener<ProfileInfo> resultListener, String sid) {
        if (resultListener != null) {

            Map<String, String> params = new HashMap<>(0);
            params.put("sid", sid);
            get("http://m.service.example/api/qrcode/getQrCodeDetail", 1, params,
                    new QrCodeDetailCallback(this, resultListener));
        }
    }
}
