/*
 * Receives a message detail; the Conversation is never null, only empty on failure.
 */
package com.evvirio.echat.app.api.chat;

import com.evvirio.echat.app.model.Conversation;

public interface MsgDetailListener {
    public void handleGetOneChatMsgDetailHttpQueryResult(int resultCode, String resultMsg, Conversation conversation);
}
