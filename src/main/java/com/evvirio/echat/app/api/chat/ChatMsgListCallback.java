/*
 * Parses the server's message list for one conversation into Conversation objects and delivers
 * them to ChatMsgListListener. A transport error passes through untouched with an empty list. For
 * a server reply, resultCode is checked first, and only code 0 leads to parsing the data array.
 * Each entry is mapped field by field onto a new Conversation, with an optional sender ChatType.
 * Non-zero server codes go to the fetcher's broadcastLoginInvalid, and any parse exception is
 * reported as -2002.
 */
package com.evvirio.echat.app.api.chat;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;
import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ChatMsgListCallback implements HttpResultListener {

    private final ChatMsgListListener listener;
    final ChatMsgListFetcher fetcher;

    ChatMsgListCallback(ChatMsgListFetcher fetcher, final ChatMsgListListener listener) {
        this.fetcher = fetcher;
        this.listener = listener;

    }

    @Override
    public void onResult(int code, String desc, JSONObject data) {
        // Allocated first so every listener call gets a non-null list. After an exception partway
        // through the array, it still holds the entries parsed so far.
        List<Conversation> conversations = new ArrayList<Conversation>(0);
        if (code != 0) {
            listener.handleChatMsgListHttpQueryResult(code, desc, conversations);
        } else {
            try {
                int resultCode = data.getInt("resultCode");
                String resultMsg = data.getString("resultMsg");
                if (resultCode == 0) {
                    JSONObject conversationItemObj = null;
                    Conversation conversation = null;

                    JSONObject chatTypeObj = null;
                    ChatType chatType = null;


                    JSONArray jsonArr = data.getJSONArray("data");
                    int len = jsonArr.length();

                    // Entries are added in array order, so the list keeps the server's ordering.
                    for (int i = 0; i < len; i++) {
                        conversationItemObj = jsonArr.getJSONObject(i);
                        conversation = new Conversation();
                        // Each setter takes the JSON key shown beside it. The opt calls give 0 or
                        // an empty string for absent keys instead of throwing, so sparse entries
                        // still parse.
                        conversation.setMsgId(conversationItemObj.optLong("msgId"));
                        conversation.setMode(conversationItemObj.optInt("displayTitle"));
                        conversation.setCreateTime(conversationItemObj.optLong("timestamp"));
                        conversation.setSender(conversationItemObj.optString("title"));
                        conversation.setRecipient(conversationItemObj.optString("imgUrl"));
                        conversation.setTitle(conversationItemObj.optString("linkUrl"));
                        conversation.setSummary(conversationItemObj.optString("voiceUrl"));
                        conversation.setSendTime(conversationItemObj.optLong("voiceDuration"));
                        conversation.setContent(conversationItemObj.optString("content"));

                        conversation.setTimestamp(conversationItemObj.optLong("willSendTimestamp"));
                        conversation.setState(conversationItemObj.optInt("timerStatus"));
                        conversation.setUnreadCount(conversationItemObj.optInt("targetReceiver"));
                        conversation.setTotalCount(conversationItemObj.optInt("received"));

                        // isNull covers both a missing key and an explicit JSON null; in either
                        // case the Conversation gets no ChatType.
                        if (!conversationItemObj.isNull("sender")) {
                            chatTypeObj = conversationItemObj.getJSONObject("sender");
                            chatType = new ChatType();
                            chatType.setHeadImgUrl(chatTypeObj.optString("headImgUrl"));
                            chatType.setName(chatTypeObj.optString("name"));
                            chatType.setCode(chatTypeObj.optInt("targetType"));
                            chatType.setTargetId(chatTypeObj.optInt("targetId"));
                            chatType.setAlias(chatTypeObj.optString("alias"));
                            conversation.setChatType(chatType);
                        }
                        conversations.add(conversation);
                    }
                } else {
                    fetcher.broadcastLoginInvalid(resultCode);
                }
                // Reached for both success and non-zero server codes; in the latter case the list
                // is empty.
                listener.handleChatMsgListHttpQueryResult(resultCode, resultMsg, conversations);
            } catch (Exception e) {
                // The whole data object is logged with the exception. This catch also covers a
                // null data and an array entry that is not an object.
                Log.e(ChatMsgListFetcher.TAG, "parse json [" + data + "] exception: ", e);
                listener.handleChatMsgListHttpQueryResult(-2002,
                        ErrorMessages.messages.get(-2002), conversations);
            }
        }
    }
}
