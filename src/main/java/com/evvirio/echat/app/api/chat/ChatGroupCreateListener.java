/*
 * Receives the createChatGroup outcome: a code, a message and a ChatType that is never null.
 */
package com.evvirio.echat.app.api.chat;

import com.evvirio.echat.app.model.ChatType;

/**
 * 创建聊天组的监听器。
 */
public interface ChatGroupCreateListener {

    void handleCreateChatGroupResult(int resultCode, String errorMsg, ChatType chatType);

}
