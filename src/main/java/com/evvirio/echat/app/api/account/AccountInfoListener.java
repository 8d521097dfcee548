/*
 * Receives the account-info outcome; from AccountInfoCallback, userInfo is non-null even when the
 * request fails.
 */
package com.evvirio.echat.app.api.account;

import com.evvirio.echat.app.model.ChatType;

public interface AccountInfoListener {
    public void handleGetUserInfoResult(int resultCode, String resultMsg, ChatType userInfo);
}
