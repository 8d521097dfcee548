/*
 * Receives an outcome that carries only a result code and its message.
 */
package com.evvirio.echat.app.http;

public interface SimpleResultListener {
    public void handleSimpleHttpQueryResult(int resultCode, String resultMsg);
}
