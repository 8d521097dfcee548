/*
 * Extends ChatType with a badge count and a sort rank. getPushReceiveStatus returns the stored
 * sortRank and getSmsReceiveStatus the stored badgeCount, so each setter also changes one of those
 * results.
 */
package com.evvirio.echat.app.model;

import java.io.Serializable;

public class ChatTypeDetail extends ChatType implements Serializable {
    private int badgeCount = 0;
    private int sortRank = 0;

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public void setSortRank(int sortRank) {
        this.sortRank = sortRank;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public int getSortRank() {
        return sortRank;
    }

    public int getPushReceiveStatus() {
        return sortRank;
    }

    public int getSmsReceiveStatus() {
        return badgeCount;
    }
}
