/*
 * Receives a mass-group rename's result code and message; no other data comes back.
 */
package com.evvirio.echat.app.api.chat;

/**
 * 修改群发组的名称监听器。
 */
public interface MassGroupUpdateListener {

    void handleUpdMassGroupHttpRequestResult(int resultCode, String errorMsg);

}
