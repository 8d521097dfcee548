/*
 * Receives a session-list result code and message, together with a ConversationItem list that is
 * never null.
 */
package com.evvirio.echat.app.api.chat;

import com.evvirio.echat.app.model.ConversationItem;

import java.util.List;

/**
 * 获取聊天会话列表监听器。
 */
public interface ChatSessionListListener {
    void handleChatSessionListResult(int resultCode, String errorMsg,
                             List<ConversationItem> chatSessions);
}
