/*
 * Pairs a ChatType with a Conversation plus an integer priority, as the unit sorted by
 * ConversationComparator. The comparator reads the type and the conversation but not priority, and
 * UserRole exposes priority as its new-message count.
 */
package com.evvirio.echat.app.model;

import java.io.Serializable;

public class ConversationItem implements Serializable {
    private ChatType chatType = null;
    private Conversation conversation = null;
    private int priority = 0;

    public ChatType getChatType() {
        return chatType;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public int getPriority() {
        return priority;
    }
}
