/*
 * Requests one page of messages for a conversation and lets ChatMsgListCallback parse the reply.
 * It turns targetId, time, direction and size into string parameters named targetId, timestamp,
 * getNew and size.
 */
package com.evvirio.echat.app.api.chat;

import android.content.Context;

import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取聊天消息列表。
 */
public class ChatMsgListFetcher extends TicketHttpClient {

    static final String TAG = ChatMsgListFetcher.class.getSimpleName();

    public ChatMsgListFetcher(Context context) {
        super(context);
    }

    /**
     * 获取聊天消息列表。
     *
     * @param l        获取聊天消息列表监听器。
     * @param targetId 对方的ID
     * @param time     时间戳
     * @param direction
     * 时间戳方向
     * @param size     拉取条目数
     */
    public void fetchMsgList(final ChatMsgListListener l, int targetId, long time, int direction, int size) {

        if (null != l) {
            Map<String, String> params = new HashMap<String, String>(0);
            // Values are converted by string concatenation, so for example a targetId of 42 and a
            // size of 20 are sent as "42" and "20". Nothing checks their ranges, and a null
            // listener skips the request entirely.
            params.put("targetId", "" + targetId);
            params.put("timestamp", "" + time);
            params.put("getNew", "" + direction);
            params.put("size", "" + size);
            get("http://m.appserver.example/api/msgSession/getMsgList", 1, params,
                    new ChatMsgListCallback(ChatMsgListFetcher.this, l));
        }
    }


}
