/*
 * HTTP client for device-level calls. Before delegating to BaseHttpClient, it adds the device id
 * and an encrypted sequence from ApiCrypto to the request parameters, and it creates the map when
 * the caller passed null.
 */
package com.evvirio.echat.app.http;

import android.content.Context;

import com.evvirio.echat.app.account.ApiCrypto;

import java.util.HashMap;
import java.util.Map;

public class DeviceHttpClient extends BaseHttpClient {

    public DeviceHttpClient(Context context) {
        super(context);
    }

    /**
     * Private, so it does not replace BaseHttpClient's own addCommonParams: both run, this one
     * first. Returning the map lets a null argument become a fresh map that the base then fills.
     */
    private Map<String, String> addCommonParams(Map<String, String> params) {
        if (null == params) {
            params = new HashMap<String, String>(0);
        }
        params.put("deviceId", ApiCrypto.getClientId(context));
        params.put("sequence", ApiCrypto.encryptSequence(context));
        return params;
    }

    @Override
    public void get(String urlPrefix, int version, Map<String, String> params, HttpResultListener listener) {
        if (listener == null) {
            return;
        }
        params = addCommonParams(params);
        super.get(urlPrefix, version, params, listener);
    }

    @Override
    public void post(String url, int version, Map<String, String> params, HttpResultListener listener) {
        if (listener == null) {
            return;
        }
        params = addCommonParams(params);
        super.post(url, version, params, listener);
    }
}
