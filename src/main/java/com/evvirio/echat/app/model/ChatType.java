/*
 * Describes a chat target by an integer code and derives display labels and behaviour flags from
 * it. Three static tables, filled once when the class loads, map status codes and type codes to
 * labels. getTypeName and getChatName look the code up and fall back to fixed text for unknown
 * codes, and getChatName also appends the status suffix from getNameSuffix. The group, mass-send,
 * will-send and public-account checks and getPermissionLevel all branch on the same code, and
 * ConversationComparator sorts by getPermissionLevel.
 */
package com.evvirio.echat.app.model;

import com.evvirio.echat.app.util.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ChatType extends ChatSessionInfo implements Serializable {
    /**
     * The tables are static and shared by every instance, and they are written only in the static
     * block below.
     */
    private static final Map<Integer, String> statusNames = new HashMap<>(0);
    private static final Map<Integer, String> typeNames = new HashMap<>(0);
    private static final Map<Integer, String> chatNames = new HashMap<>(0);

    static {
        statusNames.put(1, "无效");
        statusNames.put(2, "已退出");
        statusNames.put(3, "已删除");
        statusNames.put(4, "已关闭");
        statusNames.put(5, "已隐藏");
        typeNames.put(0, "系统消息");
        typeNames.put(1, "好友");
        typeNames.put(2, "群发组");
        typeNames.put(3, "讨论组");
        typeNames.put(4, "家长组");
        typeNames.put(5, "学生组");
        typeNames.put(6, "同事");
        typeNames.put(7, "班级教师");
        typeNames.put(8, "班级同学");
        typeNames.put(9, "班级家长");
        typeNames.put(10, "班级圈");
        typeNames.put(11, "公众号");
        // Codes 11, 12 and 20 share one label here and in chatNames; isPublicAccount tests the
        // same three codes.
        typeNames.put(12, "公众号");
        typeNames.put(20, "公众号");
        typeNames.put(21, "验证消息");
        typeNames.put(22, "其他角色");
        chatNames.put(0, "聊天");
        chatNames.put(1, "聊天");
        chatNames.put(2, "消息群发");
        chatNames.put(3, "讨论组");
        chatNames.put(4, "班级群发");
        chatNames.put(5, "班级群发");
        chatNames.put(6, "聊天");
        chatNames.put(7, "聊天");
        chatNames.put(8, "聊天");
        chatNames.put(9, "聊天");
        chatNames.put(10, "班级圈");
        chatNames.put(11, "公众号");
        chatNames.put(12, "公众号");
        chatNames.put(20, "公众号");
        chatNames.put(21, "验证消息");
        chatNames.put(22, "其他角色消息");
    }

    private int code = 1; // 0: 系统消息 1: 好友 2: 群发组 3: 讨论组 4: 家长组 5: 学生组 6: 同事 7: 班级教师 8: 班级同学 9: 班级家长 10: 班级圈
    /**
     * Read and written only through setSelectable and isSelectable.
     */
    private boolean muted2 = false;
    /**
     * Read and written only through setChecked and isChecked.
     */
    private boolean pinned = false;
    private int grade = 0;
    private int statusCode = 0; //状态码  1: 无效  2: 已退出  3: 已删除  4: 已关闭  5: 已隐藏
    private int sortOrder = 0;

    public int getCode() {
        return this.code;
    }

    public int getSessionType() {
        return this.code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setSelectable(boolean muted2) {
        this.muted2 = muted2;
    }

    /**
     * An unknown code, such as 13, falls back to a fixed generic label instead of null.
     */
    public String getTypeName() {
        if (typeNames.containsKey(this.code)) {
            return typeNames.get(this.code);
        }
        return "其他";
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setChecked(boolean pinned) {
        this.pinned = pinned;
    }

    /**
     * The label is the code's chat name plus the status suffix. For example, code 3 with
     * statusCode 4 gives the code-3 chat label, then " (", the status-4 label and ")". An unknown
     * code uses the generic chat label with the same suffix.
     */
    public String getChatName() {
        if (chatNames.containsKey(this.code)) {
            return chatNames.get(this.code) + this.getNameSuffix();
        }
        return "聊天" + this.getNameSuffix();
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public boolean isSelectable() {
        return muted2;
    }

    public boolean isChecked() {
        return pinned;
    }

    public int getGrade() {
        return grade;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * A label found in statusNames is wrapped as " (label)"; otherwise the empty string is
     * returned, so names stay unchanged.
     */
    public String getNameSuffix() {
        String statusName = statusNames.get(this.statusCode);
        if (StringUtils.isNotEmpty(statusName)) {
            return " (" + statusName + ")";
        }
        return "";
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getOwnerId() {
        return sortOrder;
    }

    /**
     * True for codes 2 to 5; every other code, unknown ones included, returns false.
     */
    public boolean isGroup() {
        switch (this.code) {
            case 2:  //群发组
            case 3:  //讨论组
            case 4:  //家长组
            case 5:  //学生组
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * The same set as isGroup minus code 3.
     */
    public boolean isMassSendGroup() {
        switch (this.code) {
            case 2:  //群发组
            case 4:  //家长组
            case 5:  //学生组
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Timed sending is offered for the same codes as isMassSendGroup.
     */
    public boolean isWillSend() {
        return isMassSendGroup();
    }

    /**
     * Codes 21 and 22 get levels 20 and 10 above the 0 given to all others. ConversationComparator
     * puts higher levels first, so code-22 items sort before code-21 items, which sort before the
     * rest.
     */
    public int getPermissionLevel() {
        switch (this.code) {
            case 21:
                return 10;
            case 22:
                return 20;
            default:
                return 0;
        }
    }

    /**
     * There is no default branch, so any code other than 11, 12 or 20 falls out of the switch and
     * returns false.
     */
    public boolean isPublicAccount() {
        switch (this.code) {
            case 11:
            case 12:
            case 20:
                return true;
        }
        return false;
    }
}
