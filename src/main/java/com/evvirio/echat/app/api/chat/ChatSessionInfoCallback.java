/*
 * Declares the callback that receives one conversation looked up by target id, or null when none
 * could be built.
 */
package com.evvirio.echat.app.api.chat;

import com.evvirio.echat.app.model.ConversationItem;

public interface ChatSessionInfoCallback {
    /**
     * 根据会话类型id获取会话对象
     */
    public void handleGetChatSessionInfoHttpQueryResult(int resultCode,String resultMsg,
                                                        ConversationItem item);
}
