/*
 * Adds a role number to ConversationItem and exposes the inherited fields under message-list
 * names: getTarget is the ChatType, getLastMsg the Conversation and getNewMsgCount the priority.
 * getRoleName maps roles 1 to 3 to labels and any other value to a fixed unknown-role label.
 */
package com.evvirio.echat.app.model;

import java.io.Serializable;

public class UserRole extends ConversationItem implements Serializable {
    private int role = 0; //1: 家长  2: 教师  3: 学生

    /**
     * Replaces the field's initial 0, so a new instance starts as role 1.
     */
    public UserRole() {
        this.role = 1;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getRole() {
        return role;
    }

    public int getRoleId() {
        return role;
    }

    public ChatType getTarget() {
        return getChatType();
    }

    public Conversation getLastMsg() {
        return getConversation();
    }

    public int getNewMsgCount() {
        return getPriority();
    }

    public String getRoleName() {
        String roleName = "未知角色";
        switch (this.role) {
            case 1:
                roleName = "家长";
                break;
            case 2:
                roleName = "教师";
                break;
            case 3:
                roleName = "学生";
                break;
            default:
                break;
        }
        return roleName;
    }
}
