/*
 * Receives one request outcome: a code, its message, and the JSON body, which is null on failure.
 */
package com.evvirio.echat.app.http;

import org.json.JSONObject;

public interface HttpResultListener {
    public void onResult(int resultCode, String resultMsg, JSONObject data);
}
