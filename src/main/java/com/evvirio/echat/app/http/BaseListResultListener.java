/*
 * Receives a list result, typed by item, with its code and message.
 */
package com.evvirio.echat.app.http;

import java.util.List;

public interface BaseListResultListener<T> {
    public void handleBaseListHttpQueryResult(int resultCode, String resultMsg, List<T> items);
}
