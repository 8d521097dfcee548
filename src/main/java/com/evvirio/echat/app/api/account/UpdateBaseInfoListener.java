/*
 * Receives the code and message of an avatar and nickname update.
 */
package com.evvirio.echat.app.api.account;

public interface UpdateBaseInfoListener {
    public void handleUpdateBaseInfoResult(int resultCode, String resultMsg);
}
