/*
 * Receives the other-role summary; the item is null whenever no data object was parsed.
 */
package com.evvirio.echat.app.api.chat;

import com.evvirio.echat.app.model.ConversationItem;

public interface OtherRoleStatListener {
    public void handleGetOtherRoleSessionStatHttpRequestResult(int resultCode, String resultMsg, ConversationItem conversationItem);
}
