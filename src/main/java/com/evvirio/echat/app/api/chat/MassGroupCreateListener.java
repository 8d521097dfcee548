/*
 * Receives the createMassGroup outcome: a code, a message and a ChatType that is never null.
 */
package com.evvirio.echat.app.api.chat;

import com.evvirio.echat.app.model.ChatType;

/**
 * 创建群发组的监听器。
 */
public interface MassGroupCreateListener {

    void handleCreateMassGroupResult(int resultCode, String errorMsg, ChatType chatType);

}
