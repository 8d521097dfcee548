/*
 * Receives a single typed object result with its code and message.
 */
package com.evvirio.echat.app.http;

public interface BaseObjectResultListener<T> {
    public void handleBaseObjectHttpQueryResult(int resultCode, String resultMsg, T object);
}
