/*
 * Adds a level, title and subtitle to the code and text inherited from ExtraInfo. getClassName
 * returns the inherited text. The title and subtitle getters, like getText, return an empty string
 * when the stored value is "null" in any letter case.
 */
package com.evvirio.echat.app.model;

import java.io.Serializable;

public class ExtendedInfo extends ExtraInfo implements Serializable {
    private int level = 0;
    private String title = "";
    private String subtitle = "";

    public void setLevel(int level) {
        this.level = level;
    }

    public String getClassName() {
        return getText();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        if ("null".equalsIgnoreCase(this.title)) {
            return "";
        }
        return title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        if ("null".equalsIgnoreCase(this.subtitle)) {
            return "";
        }
        return subtitle;
    }
}
