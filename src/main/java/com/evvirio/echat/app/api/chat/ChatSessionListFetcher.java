/*
 * Requests the chat session list, sending min_timestamp as the minTimestamp string parameter, and
 * hands the reply to ChatSessionListCallback.
 */
package com.evvirio.echat.app.api.chat;

import android.content.Context;

import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取聊天会话列表。
 */
public class ChatSessionListFetcher extends TicketHttpClient {

    static final String TAG = ChatSessionListFetcher.class.getSimpleName();

    public ChatSessionListFetcher(Context context) {
        super(context);
    }

    /**
     * 获取聊天会话列表。
     *
     * @param l            获取聊天回话列表监听器。
     * @param min_timestamp 取该时间戳之后的数据
     */
    public void fetchSessionList(ChatSessionListListener l, long min_timestamp) {

        // A null listener sends nothing. Otherwise the timestamp goes out as its decimal text; for
        // example, 0 is sent as "0", and no range check is made.
        if (null != l) {
            Map<String, String> params = new HashMap<String, String>(0);
            params.put("minTimestamp", "" + min_timestamp);
            get("http://m.appserver.example/api/msgSession/getSessionList", 1, params,
                    new ChatSessionListCallback(ChatSessionListFetcher.this, l));
        }
    }

}
