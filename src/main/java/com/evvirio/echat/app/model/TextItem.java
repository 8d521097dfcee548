/*
 * Pairs an integer code with a text. Unlike ExtraInfo, getText returns the text exactly as set,
 * including the literal "null".
 */
package com.evvirio.echat.app.model;

import java.io.Serializable;

public class TextItem implements Serializable {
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
        return text;
    }
}
