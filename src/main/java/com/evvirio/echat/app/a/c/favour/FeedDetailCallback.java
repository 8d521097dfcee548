/*
 * Declares the callback that receives one parsed feed, which FeedDetailParser passes as null on
 * every failure.
 */
package com.evvirio.echat.app.a.c.favour;

import com.evvirio.echat.app.model.GroupInfo;

public interface FeedDetailCallback {
    /**
     * 获取班群动态详情
     */
    public void handleClassGroupUserFeed(int resultCode, String resultMsg, GroupInfo feed);
}
