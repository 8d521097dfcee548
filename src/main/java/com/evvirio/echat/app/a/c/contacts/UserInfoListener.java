/*
 * Callback from UserInfoHandler; data is null on transport errors and nonzero codes.
 */
package com.evvirio.echat.app.a.c.contacts;

import com.evvirio.echat.app.model.ChatSessionInfo;

public interface UserInfoListener{
    void handleGetOtherUserInfoHttpQueryResult(int statusCode, String statusReason, ChatSessionInfo data);
}
