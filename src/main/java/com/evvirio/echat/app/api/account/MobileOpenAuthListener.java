/*
 * Receives only a code and message after the visibility flags are changed.
 */
package com.evvirio.echat.app.api.account;

public interface MobileOpenAuthListener {
    public void handleChangeMobileOpenAuthResult(int resultCode, String resultMsg);
}
