/*
 * Handles the upload reply from the AQuery ajax call. callback forwards to handleAjaxResponse,
 * which reports a code, a message and the uploaded file's URL to FileUploadListener.
 */
package com.evvirio.echat.app.api.chat;

import android.util.Log;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.evvirio.echat.app.util.common.ErrorMessages;

import org.json.JSONObject;

class FileUploadCallback extends AjaxCallback<JSONObject> {

    private final FileUploadListener listener;
    final FileUploader uploader;

    FileUploadCallback(FileUploader uploader, final FileUploadListener listener) {
        this.uploader = uploader;
        this.listener = listener;
    }

    public void handleAjaxResponse(String url, JSONObject json, AjaxStatus status) {
        Log.d(FileUploader.TAG, "request url: [" + url + "]by post, response[" + json + "]");
        // A null response skips parsing and reaches the listener as -1004, with its ErrorMessages
        // text and an empty URL.
        if (json == null) {
            listener.handleUploadFileHttpRequestResult(-1004,
                    ErrorMessages.messages.get(-1004), "");
            return;
        }
        JSONObject data = null;
        String fileUrl = "";
        try {
            int resultCode = json.getInt("resultCode");
            String resultMsg = json.getString("resultMsg");
            // Every server code, 0 included, goes to the uploader's broadcastLoginInvalid before
            // the result is checked.
            uploader.broadcastLoginInvalid(resultCode);
            // fileUrl is read only on code 0; otherwise the listener gets the server code with an
            // empty URL.
            if (resultCode == 0) {
                data = json.getJSONObject("data");
                fileUrl = data.optString("fileUrl");
            }
            listener.handleUploadFileHttpRequestResult(resultCode, resultMsg, fileUrl);
        } catch (Exception e) {
            Log.e(FileUploader.TAG, "parse json [" + json + "] exception: ", e);
            listener.handleUploadFileHttpRequestResult(-2002,
                    ErrorMessages.messages.get(-2002), fileUrl);
        }
    }

    @Override
    public void callback(String url, JSONObject json, AjaxStatus status) {
        handleAjaxResponse(url, json, status);
    }
}
