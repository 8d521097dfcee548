/*
 * Builds the class-group read and delete requests: fetching a page of feeds, fetching one feed's
 * detail, and removing a comment. Each method skips the request when its callback is null and
 * turns every argument into a string parameter. It then passes the map to the inherited get with a
 * parser that converts the JSON reply and reports to the callback. The parsers keep this instance
 * so they can pass non-zero result codes to broadcastLoginInvalid.
 */
package com.evvirio.echat.app.a.c.favour;

import android.content.Context;

import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

public class ClassGroupRequest extends TicketHttpClient {

    /**
     * Log tag shared by FeedListParser, FeedDetailParser and RemoveCommentParser.
     */
    static final String TAG = ClassGroupRequest.class.getSimpleName();

    public ClassGroupRequest(Context context) {
        super(context);
    }

    public void removeComment(RemoveCommentCallback callback, long commentId) {

        if (callback == null) {
            return;
        }

        String url = "https://m.campus.example/api/classGroup/removeComment";
        Map<String, String> params = new HashMap<String, String>(0);
        params.put("commentId", commentId + "");

        get(url, 1, params, new RemoveCommentParser(this, callback));

    }

    /**
     * timestamp, getNew and size go to the server unchanged as decimal text, and FeedListParser
     * returns the feeds in the order of the data array.
     */
    public void getFeedList(FeedListCallback callback, int classGroupId,
                            long timestamp, int getNew, int size) {
        if (callback == null) {
            return;
        }

        String url = "https://m.campus.example/api/classGroup/getFeedList";
        Map<String, String> params = new HashMap<String, String>(0);
        params.put("classGroupId", classGroupId + "");
        params.put("timestamp", timestamp + "");
        params.put("getNew", getNew + "");
        params.put("size", size + "");

        get(url, 1, params, new FeedListParser(this, callback));

    }

    public void getFeedDetail(FeedDetailCallback callback, int classGroupId,
                              long feedId, int fullContent) {

        if (callback == null) {
            return;
        }

        String url = "https://m.campus.example/api/classGroup/getFeedDetail";
        Map<String, String> params = new HashMap<String, String>(0);
        params.put("classGroupId", classGroupId + "");
        params.put("feedId", feedId + "");
        params.put("fullContent", fullContent + "");

        get(url, 1, params, new FeedDetailParser(this, callback));

    }

}
