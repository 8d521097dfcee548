/*
 * Orders ConversationItem entries with a higher ChatType.getPermissionLevel first, then a newer
 * Conversation.getCreateTime first. compare delegates to compareItems, which treats a pair as
 * equal when either item, or either item's ChatType or Conversation, is null.
 */
package com.evvirio.echat.app.model;

import java.util.Comparator;

public class ConversationComparator implements Comparator<ConversationItem> {
    public int compareItems(ConversationItem item1, ConversationItem item2) {
        if (item1 == null || item2 == null) {
            return 0;
        }
        if (item1.getChatType() == null || item2.getChatType() == null) {
            return 0;
        }
        if (item1.getConversation() == null || item2.getConversation() == null) {
            return 0;
        }
        ChatType chatType1 = item1.getChatType();
        ChatType chatType2 = item2.getChatType();
        Conversation conv1 = item1.getConversation();
        Conversation conv2 = item2.getConversation();
        int priority1 = chatType1.getPermissionLevel();
        int priority2 = chatType2.getPermissionLevel();
        if (priority1 > priority2) {
            return -1;
        } else if (priority1 < priority2) {
            return 1;
        }
        // Example: with equal levels, createTime values of 200 and 150 give a delta of 50, so -1
        // places the first item ahead of the second.
        long delta = conv1.getCreateTime() - conv2.getCreateTime();
        if (delta > 0) {
            return -1;
        } else if (delta < 0) {
            return 1;
        }
        return 0;
    }

    @Override
    public int compare(ConversationItem item1, ConversationItem item2) {
        return this.compareItems(item1, item2);
    }
}
