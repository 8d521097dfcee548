/*
 * Sends the chat-group creation request with the given user IDs, passed unchanged as the single
 * userIds parameter, and routes the reply to ChatGroupCreateCallback.
 */
package com.evvirio.echat.app.api.chat;

import android.content.Context;

import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 创建聊天组。
 */
public class ChatGroupCreator extends TicketHttpClient {

    static final String TAG = ChatGroupCreator.class.getSimpleName();

    public ChatGroupCreator(Context context) {
        super(context);
    }

    /**
     * 创建聊天组。
     *
     * @param l        创建聊天组的监听器。
     * @param user_id_array 添加的用户ID
     */
    public void createChatGroup(ChatGroupCreateListener l, String user_id_array) {

        // With a null listener the method returns without sending anything.
        if (null != l) {
            Map<String, String> params = new HashMap<String, String>(0);
            params.put("userIds", user_id_array);
            get("http://m.appserver.example/api/chatGroup/create", 1, params,
                    new ChatGroupCreateCallback(ChatGroupCreator.this, l));
        }
    }

}
