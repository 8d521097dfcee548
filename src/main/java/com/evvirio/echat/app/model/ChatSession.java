/*
 * Holds a chat session entry: its id, display name and last activity time, plus two ChatType
 * references, one for the session and one for its parent. Values are only stored and returned,
 * with no filtering or validation.
 */
package com.evvirio.echat.app.model;

import java.io.Serializable;

public class ChatSession implements Serializable {
    private long sessionId = 0L;
    private ChatType chatType = null;
    /**
     * Stored separately from chatType, so setting one never changes the other.
     */
    private ChatType parentType = null;
    private String name = "";
    private long lastTime = 0L;

    public ChatType getChatType() {
        return chatType;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ChatType getParentType() {
        return parentType;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setParentType(ChatType parentType) {
        this.parentType = parentType;
    }

    public long getSessionId() {
        return sessionId;
    }

    public String getName() {
        return name;
    }
}
