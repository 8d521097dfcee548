/*
 * Holds a group's id, member count, creation time, name, notice, description, avatar URL and
 * ChatType, plus lists of member ChatTypes and ChatSessions. Only getNotice filters its value,
 * turning "null" in any letter case into an empty string; the other getters return the stored
 * values as set.
 */
package com.evvirio.echat.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupInfo implements Serializable {
    private long groupId = 0L;
    /**
     * Set on its own and not derived from members, so it can differ from members.size().
     */
    private int count = 0;
    private long createTime = 0L;
    private String name = "";
    private String notice = "";
    private String description = "";
    private String avatarUrl = "";
    private ChatType chatType = null;
    private final List<ChatType> members = new ArrayList<>(0);
    private final List<ChatSession> sessions = new ArrayList<>(0);

    public long getGroupId() {
        return this.groupId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getNotice() {
        if ("null".equalsIgnoreCase(this.notice)) {
            return "";
        }
        return notice;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public ChatType getChatType() {
        return chatType;
    }

    /**
     * Both list getters return the final lists themselves, so callers fill them by adding to the
     * returned list; there are no setters.
     */
    public List<ChatType> getMembers() {
        return members;
    }

    public List<ChatSession> getSessions() {
        return sessions;
    }
}
