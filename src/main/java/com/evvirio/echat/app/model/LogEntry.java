/*
 * Holds one stored log row as plain values; being Serializable lets it be written whole, and only
 * the id and content have getters.
 */
package com.evvirio.echat.app.model;

import java.io.Serializable;

/**
 * One row of the tbl_log table.
 */
public class LogEntry implements Serializable {
    private long id = 0L;
    private String tag = "";
    private String time = "";
    private String content = "";
    /**
     * tryCount is carried as it was read and only shown by toString.
     */
    private int tryCount = 0;

    public LogEntry(long id, String tag, String time, String content, int tryCount) {
        this.id = id;
        this.tag = tag;
        this.time = time;
        this.content = content;
        this.tryCount = tryCount;
    }

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "LogEntry{id=" + id + ", tag=" + tag + ", time=" + time + ", content=" + content
                + ", tryCount=" + tryCount + "}";
    }
}
