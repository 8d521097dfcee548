/*
 * Adapts an AQuery JSON response for a POST request to an HttpResultListener. It works like the
 * GET callback, except that it also keeps the sent parameters for its log line.
 */
package com.evvirio.echat.app.http;

import android.util.Log;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.evvirio.echat.app.util.common.ErrorMessages;

import java.util.Map;

import org.json.JSONObject;

class PostResponseCallback extends AjaxCallback<JSONObject>{
    final BaseHttpClient client;
    /**
     * A raw Map held only so the log line shows what was posted.
     */
    private final Map params;
    private final HttpResultListener listener;

    PostResponseCallback(BaseHttpClient client,Map params, HttpResultListener listener){
        this.client = client;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public void callback(String url, JSONObject json, AjaxStatus status) {
        onResponse(url,json,status);
    }

    public void onResponse(String url, JSONObject json, AjaxStatus status) {
        Log.d(BaseHttpClient.TAG, "request url: [" + url + "], params[" + params + "] by post, response[" + json + "]");
        // A null body is reported as -1004, whatever the AjaxStatus says. Any body is passed on
        // with code 0 so the parser can read its own resultCode.
        if (json == null) {
            listener.onResult(-1004, ErrorMessages.messages.get(-1004), json);
        } else {
            listener.onResult(0, ErrorMessages.messages.get(0), json);
        }
    }
}
