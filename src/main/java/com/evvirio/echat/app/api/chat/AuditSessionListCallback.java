/*
 * Declares one callback that delivers a result code, a message and a list of ChatMessage objects.
 */
package com.evvirio.echat.app.api.chat;

import com.evvirio.echat.app.model.ChatMessage;

import java.util.List;

public interface AuditSessionListCallback {
    public void handleGetAuditSessionListHttRequestResult(int resultCode, String resultMsg, List<ChatMessage> chatMessages);
}
