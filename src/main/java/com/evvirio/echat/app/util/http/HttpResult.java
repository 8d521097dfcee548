/*
 * Holds one HTTP reply's status and body; a status of -1 from BlockingHttpClient marks a request
 * that never completed.
 */
package com.evvirio.echat.app.util.http;

public class HttpResult {
    private int statusCode = 0;
    private String response = "";

    public HttpResult(int statusCode, String response) {
        this.statusCode = statusCode;
        this.response = response;
    }

    /**
     * True for an HTTP 2xx status.
     */
    public boolean isSuccess() {
        return statusCode >= 200 && statusCode < 300;
    }

    public String getResponse() {
        return response;
    }
}
