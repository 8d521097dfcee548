/*
 * Declares the callback for a page of feeds; FeedListParser always passes a list here, though it
 * may be empty or only partly filled.
 */
package com.evvirio.echat.app.a.c.favour;

import com.evvirio.echat.app.model.GroupInfo;

import java.util.List;

public interface FeedListCallback {
    /**
     * 班群动态列表
     */
    public void handleClassGroupFeedListResult(int resultCode, String resultMsg,
                                               List<GroupInfo> classGroupFeeds);
}
