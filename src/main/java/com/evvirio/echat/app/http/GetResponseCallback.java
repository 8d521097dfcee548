/*
 * Adapts an AQuery JSON response for a GET request to an HttpResultListener and logs the URL and
 * body.
 */
package com.evvirio.echat.app.http;

import android.util.Log;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.evvirio.echat.app.util.common.ErrorMessages;

import org.json.JSONObject;

class GetResponseCallback extends AjaxCallback<JSONObject>{
    final BaseHttpClient client;
    private final HttpResultListener listener;

    GetResponseCallback(BaseHttpClient client, HttpResultListener listener){
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void callback(String url, JSONObject json, AjaxStatus status) {
        onResponse(url,json,status);
    }

    public void onResponse(String url, JSONObject json, AjaxStatus status) {
        Log.d(BaseHttpClient.TAG, "request url: [" + url + "] by get, response[" + json + "]");
        // Only the presence of a parsed JSON body is checked, and the AjaxStatus is not inspected.
        // A null body becomes -1004; otherwise code 0 is passed with the whole body, from which
        // the parser reads the server's own resultCode.
        if (json == null) {
            listener.onResult(-1004, ErrorMessages.messages.get(-1004), json);
        } else {
            listener.onResult(0, ErrorMessages.messages.get(0), json);
        }
    }

}
