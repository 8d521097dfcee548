/*
 * Describes one page of chat history: the page index and size, the total count reported for it,
 * and the Conversation the page belongs to. Each field is set on its own, and nothing here checks
 * that pageIndex and pageSize fit within total.
 */
package com.evvirio.echat.app.model;

import java.io.Serializable;

public class ChatRecord implements Serializable {
    private int pageIndex = 0;
    private int pageSize = 0;
    private Conversation conversation = null;
    private int total = 0;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }
}
