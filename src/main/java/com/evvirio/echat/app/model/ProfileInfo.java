/*
 * Holds a user's profile display fields: name, nickname, school, class name and avatar, each an
 * empty string until set. Unlike most classes in this package, it does not implement Serializable,
 * and its values are returned unfiltered.
 */
package com.evvirio.echat.app.model;

public class ProfileInfo {
    private String name = "";
    private String nickname = "";
    private String school = "";
    private String className = "";
    private String avatar = "";

    public String getNickname() {
        return nickname;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSchool() {
        return school;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getClassName() {
        return className;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
