package com.evvirio.echat.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatSessionInfo implements Serializable {

    private String name = "";
    private String account = "";
    private int roleType = 0;
    private boolean muted = false;
    private boolean online = false;
    private boolean starred = false;
    private int unreadCount = 0;
    private String remark = "";
    private String signature = "";
    private String avatarUrl = "";
    private int level = 0;
    private final List<ExtendedInfo> messages = new ArrayList<ExtendedInfo>(0);

    public int getLevel() {
        return level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setRemarkText(String remarkText) {
        this.remark = remarkText;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public String getAccount() {
        return account;
    }

    public int getRoleType() {
        return roleType;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public String getRemark() {
        return "null".equalsIgnoreCase(remark) ? "" : remark;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isStarred() {
        return starred;
    }

    public String getSignature() {
        return "null".equalsIgnoreCase(signature) ? "" : signature;
    }

    public List<ExtendedInfo> getMessages() {
        return messages;
    }

    public String getAvatarUrl() {
        return "null".equalsIgnoreCase(avatarUrl) ? "" : avatarUrl;
    }
}
