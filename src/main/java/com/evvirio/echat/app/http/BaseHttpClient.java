/*
 * Base of the HTTP client chain. get and post check the context and network, stamp common
 * parameters into the request map, and send it with AQuery; the reply reaches a
 * GetResponseCallback or PostResponseCallback and then the caller's HttpResultListener. Subclasses
 * add their own parameters first and then call these methods, so every request carries version,
 * osType and appVersion. Failures found before sending are reported to the listener synchronously,
 * with negative codes and no data. Response parsers share broadcastLoginInvalid to announce an
 * expired login.
 */
package com.evvirio.echat.app.http;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.androidquery.AQuery;
import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.util.AppUtils;
import com.evvirio.echat.app.util.NetworkHelper;
import com.evvirio.echat.app.util.http.UrlParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseHttpClient {
    static final String TAG = BaseHttpClient.class.getSimpleName();
    /**
     * Null when the client was built with a null context; get and post report -2001 before it
     * would be used.
     */
    protected AQuery aQuery = null;
    public Context context = null;

    public BaseHttpClient(Context context) {
        this.context = context;
        if (this.context != null) {
            aQuery = new AQuery(this.context);
        }
    }

    /**
     * Called only from get and post after they have replaced a null map, so the entries land in
     * the map that is sent. An existing version entry is kept, while osType and appVersion are
     * always overwritten.
     */
    private void addCommonParams(Map<String, String> params) {
        if (null == params) {
            params = new HashMap<String, String>(0);
        }

        if (!params.containsKey("version")) {
            params.put("version", "1");
        }
        params.put("osType", "android");
        params.put("appVersion", AppUtils.getAppVersion(context));
    }

    /**
     * Announces a pre-send network failure to receivers that hold AppUtils.BROADCAST_PERMISSION;
     * only get uses it.
     */
    private void sendErrorBroadcast(int resultCode){
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction("com.snda.ghome.receiver.handleHttpCommonError");
            intent.putExtra("errorCode",resultCode);
            context.sendBroadcast(intent, AppUtils.BROADCAST_PERMISSION);
        }
    }

    public void broadcastLoginInvalid(int resultCode) {
        //登录失效时发送广播
        if(resultCode >= 90000000 && resultCode < 100000000) {
            Intent intent = new Intent();
            intent.setAction("com.treedu.echat.app.receiver.loginInvalid");
            context.sendBroadcast(intent, AppUtils.BROADCAST_PERMISSION);
        }
    }

    protected void get(String urlPrefix, int version, Map<String, String> params, HttpResultListener listener) {
        Log.d(TAG, "request urlPrefix: [" + urlPrefix + "] by get");
        if (listener == null) {
            return;
        }
        // The checks run in this order, so a missing context is reported before any network state.
        // A restricted network is reported as -1006 even when no network is available at all.
        if (context == null) {
            listener.onResult(-2001,
                    ErrorMessages.messages.get(-2001), null);
            return;
        }
        if (NetworkHelper.isNetworkRestricted(context)) {
            listener.onResult(-1006,
                    ErrorMessages.messages.get(-1006), null);

            //发送错误广播
            sendErrorBroadcast(-1006);
            return;
        }
        if (!NetworkHelper.isNetworkAvailable(context)) {
            listener.onResult(-1001,
                    ErrorMessages.messages.get(-1001), null);

            //发送错误广播
            sendErrorBroadcast(-1001);
            return;
        }
        if (params == null) {
            params = new HashMap<String, String>(0);
        }
        // Set before addCommonParams runs, so the per-endpoint version always wins over any caller
        // value and over that method's default of 1.
        params.put("version", "" + version);
        addCommonParams(params);
        // The URL carries every parameter, including the ticket and device id that subclasses
        // added.
        String url = UrlParams.buildUrl(urlPrefix, params, true);

        Log.d(TAG, "request url: [" + url + "] by get");
        // Returns at once; the response arrives later through GetResponseCallback.
        aQuery.ajax(url, JSONObject.class, new GetResponseCallback(this,listener));
    }

    protected void post(String url, int version, Map<String, String> params, HttpResultListener listener) {
        if (listener == null) {
            return;
        }
        if (context == null) {
            listener.onResult(-2001,
                    ErrorMessages.messages.get(-2001), null);
            return;
        }
        // Unlike get, post reports these failures to the listener only, without the error
        // broadcast.
        if (NetworkHelper.isNetworkRestricted(context)) {
            listener.onResult(-1006,
                    ErrorMessages.messages.get(-1006), null);
            return;
        }
        if (!NetworkHelper.isNetworkAvailable(context)) {
            listener.onResult(-1001,
                    ErrorMessages.messages.get(-1001), null);
            return;
        }
        if (params == null) {
            params = new HashMap<String, String>(0);
        }
        params.put("version", "" + version);
        addCommonParams(params);

        Log.d(TAG, "request url: [" + url + "], params[" + params + "] by post");
        // The params map is sent as the request body and is also handed to PostResponseCallback
        // for logging.
        aQuery.ajax(url, params, JSONObject.class, new PostResponseCallback(this,params,listener));
    }
}
