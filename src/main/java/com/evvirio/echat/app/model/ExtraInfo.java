/*
 * Holds an integer code and a text. getText returns an empty string for "null" in any letter case,
 * but a Java null passes through, because "null".equalsIgnoreCase(null) is false.
 */
package com.evvirio.echat.app.model;

import java.io.Serializable;

public class ExtraInfo implements Serializable {
    private int code = 0;
    private String text = "";

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        if ("null".equalsIgnoreCase(text)) {
            return "";
        }
        return text;
    }
}
