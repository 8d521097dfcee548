/*
 * Requests one conversation by target id and lets ChatSessionInfoParser report the result.
 */
package com.evvirio.echat.app.api.chat;

import android.content.Context;

import com.evvirio.echat.app.http.TicketHttpClient;

import java.util.HashMap;
import java.util.Map;

public class ChatSessionInfoRequest extends TicketHttpClient {

    static final String TAG = ChatSessionInfoRequest.class.getSimpleName();

    public ChatSessionInfoRequest(Context context) {
        super(context);
    }

    /**
     * Returns without sending when callback is null; targetId goes out as its decimal text, so a
     * negative id is sent with its minus sign.
     */
    public void getChatSessionInfo(ChatSessionInfoCallback callback, int targetId) {

        if (callback == null) {
            return;
        }

        String url = "https://m.campus.example/api/msgSession/getInfo";

        Map<String,String> params = new HashMap<String, String>(0);
        params.put("targetId",targetId+"");
        get(url,1, params,new ChatSessionInfoParser(this, callback));

    }

}
