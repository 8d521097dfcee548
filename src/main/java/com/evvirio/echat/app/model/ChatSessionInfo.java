/*
 * A serializable chat contact or session in which many accessors are aliases over a few fields.
 * The id getters (id, userId, sessionId, roleType, targetId) all read targetId. Nickname and
 * targetName read name, and headImgUrl and headUrl read avatarUrl. Alias, aliasName and extraText
 * use signature, remarkText writes remark, and smsReceive shares level. The getters for remark,
 * signature, avatar URL and student number turn the text "null", in any case, into an empty
 * string; name is returned as stored.
 */
package com.evvirio.echat.app.model;

import com.evvirio.echat.app.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatSessionInfo implements Serializable {

    private String name = "";
    private String account = "";
    /**
     * Written by both setTargetId and setRoleType, so setting one overwrites the other.
     */
    private int targetId = 0;
    private boolean muted = false;
    private boolean online = false;
    private boolean starred = false;
    private int unreadCount = 0;
    private String remark = "";
    private String signature = "";
    private String avatarUrl = "";
    private String studentNo = "";
    /**
     * Also written and read as smsReceive, so the two values can never differ.
     */
    private int level = 0;
    /**
     * getMessages hands out this list itself, so callers add to and read it directly. Serializing
     * the object fails unless its elements are Serializable.
     */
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
        this.targetId = roleType;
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
        return targetId;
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

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public int getTargetId() {
        return targetId;
    }

    public int getId() {
        return targetId;
    }

    public int getUserId() {
        return targetId;
    }

    public int getSessionId() {
        return targetId;
    }

    public String getNickname() {
        return name;
    }

    public String getTargetName() {
        return name;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.avatarUrl = headImgUrl;
    }

    public String getHeadImgUrl() {
        return getAvatarUrl();
    }

    public String getHeadUrl() {
        return getAvatarUrl();
    }

    public void setAlias(String alias) {
        this.signature = alias;
    }

    public String getAliasName() {
        return getSignature();
    }

    public String getExtraText() {
        return getSignature();
    }

    /**
     * The alias when one is set, otherwise the name.
     */
    public String getDisplayName() {
        // The signature field serves as the alias, and stored text "null" counts as empty.
        // Example: signature "NULL" with name "abc" gives "abc".
        return StringUtils.isNotEmpty(getSignature()) ? getSignature() : name;
    }

    public void setStudentNo(String studentNo) {
        this.studentNo = studentNo;
    }

    public String getStudentNo() {
        return "null".equalsIgnoreCase(studentNo) ? "" : studentNo;
    }

    /**
     * Reads the online flag. Likewise isTeacher reads muted and isStudent reads starred, so these
     * checks change with those setters.
     */
    public boolean isParent() {
        return online;
    }

    public boolean isTeacher() {
        return muted;
    }

    public boolean isStudent() {
        return starred;
    }

    public void setSmsReceive(int smsReceive) {
        this.level = smsReceive;
    }

    public int getSmsReceive() {
        return level;
    }
}
