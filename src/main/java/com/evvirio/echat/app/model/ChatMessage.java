/*
 * Holds one chat message: its id, creation time, status, content, title and the ChatType it
 * belongs to, all filled through setters. formatCreateTime turns the stored createTime into
 * display text through NumberUtil.toDate and StringUtils.formatDate.
 */
package com.evvirio.echat.app.model;

import com.evvirio.echat.app.util.NumberUtil;
import com.evvirio.echat.app.util.StringUtils;

import java.io.Serializable;

public class ChatMessage implements Serializable {
    private long msgId = 0L;
    private long createTime = 0L;
    private int status = 0;
    private String content = "";
    private String title = "";
    private ChatType chatType = null;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getMsgId() {
        return this.msgId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The raw createTime goes through NumberUtil.toDate before formatting, so the default 0 is
     * formatted as well rather than treated as missing.
     */
    public String formatCreateTime() {
        return StringUtils.formatDate(NumberUtil.toDate(this.createTime));
    }

    public String getTitle() {
        return title;
    }

    public ChatType getChatType() {
        return chatType;
    }
}
