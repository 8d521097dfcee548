/*
 * Declares the callback that receives the audit message summary as one ConversationItem, which
 * AuditSessionStatParser may pass as null.
 */
package com.evvirio.echat.app.api.chat;

import com.evvirio.echat.app.model.ConversationItem;

public interface AuditSessionStatCallback {
    /**
     * 验证消息摘要接口
     */
    public void handleGetAuditSessionStatHttpRequestResult(int resultCode,String resultMsg,
                                                           ConversationItem conversationItem);
}
