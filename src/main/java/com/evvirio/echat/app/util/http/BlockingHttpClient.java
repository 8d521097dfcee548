/*
 * Sends a form-encoded POST over HttpURLConnection on the calling thread and returns the status
 * and body as an HttpResult. The form body is built by UrlParams.buildUrl, so it carries the same
 * encoding as the query strings built elsewhere.
 */
package com.evvirio.echat.app.util.http;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Blocking HTTP calls; run them off the main thread.
 */
public class BlockingHttpClient {

    private static final String TAG = BlockingHttpClient.class.getSimpleName();

    /**
     * Sends the params as a UTF-8 form. Never throws: a failed request gives a result whose
     * isSuccess is false.
     */
    public static HttpResult post(Context context, String url, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            // buildUrl on an empty prefix gives "?k=v&...", the form body after its "?"
            String form = UrlParams.buildUrl("", params, true);
            // For params {a=1, b=x y} this gives "a=1&b=x+y", in map order; empty params give ""
            // and so an empty body.
            byte[] body = (form.startsWith("?") ? form.substring(1) : form).getBytes("UTF-8");

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // Fixed-length mode sends a Content-Length header instead of buffering or chunking the
            // body.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            int statusCode = connection.getResponseCode();
            // From status 400 up the body is read from the error stream, so a server's error text
            // still reaches the caller.
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    response.write(buffer, 0, n);
                }
                in.close();
            }
            // A 4xx or 5xx reply is still returned with its own status; only a thrown exception
            // gives status -1.
            return new HttpResult(statusCode, response.toString("UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "post [" + url + "] exception: ", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return new HttpResult(-1, "");
    }
}
