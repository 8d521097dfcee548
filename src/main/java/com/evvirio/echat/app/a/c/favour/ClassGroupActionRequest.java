/*
 * Builds and sends the class-group write requests: posting and removing feeds, commenting, and
 * setting or clearing a favour. Each public method returns at once when its callback is null.
 * Otherwise it fills a string map of parameters and hands it, with a fixed endpoint, to the
 * inherited get, together with a result object built from this instance and the callback. The
 * parsers shown here keep this instance so they can pass a non-zero result code to
 * broadcastLoginInvalid.
 */
package com.evvirio.echat.app.a.c.favour;

import android.content.Context;

import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

public class ClassGroupActionRequest extends TicketHttpClient {

    /**
     * Log tag that SendFeedParser, RemoveFeedParser and SendFavourParser use when a response body
     * fails to parse.
     */
    static final String TAG = ClassGroupActionRequest.class.getSimpleName();

    public ClassGroupActionRequest(Context context) {
        super(context);
    }

    /**
     * Every value goes in as text through string concatenation, so a null imgUrl, linkUrl, title
     * or content is sent as the four letters null. The type parameter is always 1. On success
     * SendFeedParser passes the new feedId to callback.textMessage.
     */
    public void sendFeed(TextMessageListener callback, int classGroupId, String imgUrl,
                         String linkUrl, String title, String content) {
        if (callback == null) {
            return;
        }

        String url = "https://m.campus.example/api/classGroup/sendFeed";

        Map<String, String> params = new HashMap<String, String>(0);
        params.put("classGroupId", classGroupId + "");
        params.put("type", "1");
        params.put("title", title + "");
        params.put("imgUrl", imgUrl + "");
        params.put("linkUrl", linkUrl + "");
        params.put("content", content + "");

        get(url, 1, params, new SendFeedParser(this, callback));
    }

    public void removeFeed(TextMessageListener callback, long feedId) {

        if (callback == null) {
            return;
        }

        String url = "https://m.campus.example/api/classGroup/removeFeed";

        Map<String, String> params = new HashMap<String, String>(0);
        params.put("feedId", feedId + "");

        get(url, 1, params, new RemoveFeedParser(this, callback));

    }

    public void sendComment(CommentListener callback, int classGroupId, long feedId, int receiverId, String content) {

        if (callback == null) {
            return;
        }

        String url = "https://m.campus.example/api/classGroup/sendComment";

        Map<String, String> params = new HashMap<String, String>(0);
        params.put("classGroupId", classGroupId + "");
        params.put("feedId", feedId + "");
        params.put("receiverId", receiverId + "");
        params.put("content", content + "");

        get(url, 1, params, new CommentResultHandler(this, callback));

    }

    /**
     * Uses the same endpoint as cancelFavour, with status 1 instead of 0.
     */
    public void sendFavour(FavourListener callback, int classGroupId, long feedId) {
        if (callback == null) {
            return;
        }

        String url = "https://m.campus.example/api/classGroup/sendFavour";

        Map<String, String> params = new HashMap<String, String>(0);
        params.put("classGroupId", classGroupId + "");
        params.put("feedId", feedId + "");
        params.put("status", "1");

        get(url, 1, params, new SendFavourParser(this, callback));

    }

    /**
     * Same endpoint and parameters as sendFavour but with status 0, and the reply goes to
     * FavourResultHandler instead of SendFavourParser.
     */
    public void cancelFavour(FavourListener callback, int classGroupId, long feedId) {
        if (callback == null) {
            return;
        }

        String url = "https://m.campus.example/api/classGroup/sendFavour";

        Map<String, String> params = new HashMap<String, String>(0);
        params.put("classGroupId", classGroupId + "");
        params.put("feedId", feedId + "");
        params.put("status", "0");

        get(url, 1, params, new FavourResultHandler(this, callback));

    }

}
