/*
 * Carries one conversation or message row for display. Raw values go in through setters. The
 * string getters for content, sender, recipient, title and summary turn the literal text "null" or
 * "NULL" into an empty string, and the two format methods turn stored times into text. Several
 * message-oriented getters read other fields under different names, so one setter feeds two views:
 * setRecipient also changes getImageUrl, and setDuration writes the value getSendTime returns.
 */
package com.evvirio.echat.app.model;

import com.evvirio.echat.app.util.NumberUtil;
import com.evvirio.echat.app.util.StringUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Conversation implements Serializable {
    private long msgId = 0L;
    private String content = "";
    private long createTime = 0L;
    private String sender = "";
    private String recipient = "";
    private String title = "";
    private String summary = "";
    private long sendTime = 0L;
    private long timestamp = 0L;
    private ChatType chatType = null;
    private boolean flagged = false;
    private int unreadCount = 0;
    private int totalCount = 0;
    private int level = 0;
    private String extra = "";
    private int mode = 0;
    /**
     * getItems returns this list directly, so callers add and remove entries in this same list;
     * the field is never replaced.
     */
    private final List<ChatTypeDetail> items = new ArrayList<>(0);
    private boolean enabled = false;
    private int state = 0;

    /**
     * level is also the send status read by getSendStatus, so a new instance reports 1 (sent)
     * until setLevel changes it.
     */
    public Conversation() {
        this.level = 1; // default level
    }

    public long getMsgId() {
        return this.msgId;
    }

    public void setMode(int mode) {
        this.mode = mode;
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

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    /**
     * Only the exact spellings "null" and "NULL" are cleared; a mixed case such as "Null" is
     * returned unchanged, unlike ExtraInfo, which ignores case.
     */
    public String getContent() {
        if ("null".equals(this.content)) {
            return "";
        } else if ("NULL".equals(this.content)) {
            return "";
        }
        return this.content;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    /**
     * getTime and getSendTimeDesc both return this same text built from createTime.
     */
    public String formatCreateTime() {
        return StringUtils.formatDate(NumberUtil.toDate(this.createTime));
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public String getSender() {
        if ("null".equals(this.sender)) {
            return "";
        } else if ("NULL".equals(this.sender)) {
            return "";
        }
        return this.sender;
    }

    public String getRecipient() {
        if ("null".equals(this.recipient)) {
            return "";
        } else if ("NULL".equals(this.recipient)) {
            return "";
        }
        return this.recipient;
    }

    public String getTitle() {
        if ("null".equals(this.title)) {
            return "";
        } else if ("NULL".equals(this.title)) {
            return "";
        }
        return this.title;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public int getMode() {
        return mode;
    }

    public int getUnreadCount() {
        return this.unreadCount;
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    public int getLevel() {
        return level;
    }

    public String getSummary() {
        if ("null".equals(this.summary)) {
            return "";
        } else if ("NULL".equals(this.summary)) {
            return "";
        }
        return this.summary;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Formats timestamp, not createTime, as year-month-day hour:minute in the default time zone,
     * with a new formatter on each call; getWillSendTime returns this text.
     */
    public String formatTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(this.timestamp));
    }

    public List<ChatTypeDetail> getItems() {
        return items;
    }

    public int getState() {
        return state;
    }

    public long getSendTime() {
        return this.sendTime;
    }

    public String getExtra() {
        return extra;
    }

    public ChatType getChatTarget() {
        return chatType;
    }

    /**
     * The image, link and voice URLs reuse the recipient, title and summary fields, so they go
     * through the same "null"/"NULL" clearing.
     */
    public String getImageUrl() {
        return getRecipient();
    }

    public String getLinkUrl() {
        return getTitle();
    }

    public String getVoiceUrl() {
        return getSummary();
    }

    /**
     * The voice length in milliseconds is kept in sendTime.
     */
    public long getVoiceLength() {
        return this.sendTime;
    }

    /**
     * Writes sendTime, so a duration set here is also what getSendTime and getVoiceLength return.
     */
    public void setDuration(long duration) {
        this.sendTime = duration;
    }

    public int getMsgType() {
        return mode;
    }

    /**
     * 0 sending, 1 sent, 2 failed.
     */
    public int getSendStatus() {
        return level;
    }

    /**
     * The failure text shares the extra field with getExtra, and the will-send status below shares
     * state with getState.
     */
    public String getSendFailMsg() {
        return extra;
    }

    public String getSendTimeDesc() {
        return formatCreateTime();
    }

    public String getTime() {
        return formatCreateTime();
    }

    public String getWillSendTime() {
        return formatTimestamp();
    }

    public int getWillSendStatus() {
        return state;
    }

    /**
     * The progress values reuse the counters: the maximum is unreadCount and the current value is
     * totalCount, so setUnreadCount and setTotalCount drive any progress display.
     */
    public int getProgressMax() {
        return this.unreadCount;
    }

    public int getProgress() {
        return this.totalCount;
    }

    /**
     * The self-message flag is flagged, and the voice-playing flag below is enabled.
     */
    public boolean isSelfMsg() {
        return flagged;
    }

    public boolean isPlayingVoice() {
        return this.enabled;
    }

    public void setPlayingVoice(boolean playingVoice) {
        this.enabled = playingVoice;
    }
}
