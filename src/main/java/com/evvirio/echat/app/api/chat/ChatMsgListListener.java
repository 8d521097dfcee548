/*
 * Receives a message-list result code and message, together with a Conversation list that is never
 * null.
 */
package com.evvirio.echat.app.api.chat;

import com.evvirio.echat.app.model.Conversation;

import java.util.List;

/**
 * 获取聊天消息列表监听器。
 */
public interface ChatMsgListListener {
    void handleChatMsgListHttpQueryResult(int resultCode, String errorMsg,
                                          List<Conversation> conversations);

}
