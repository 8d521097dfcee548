/*
 * Turns the session-list reply into ConversationItem objects for ChatSessionListListener. Each
 * data entry yields an item wrapping a Conversation that holds only the last message's simple
 * content and timestamp. It also gets an optional target ChatType carrying status and creator
 * fields as well as name and IDs. Transport errors pass straight through, non-zero server codes
 * reach the fetcher's broadcastLoginInvalid, and parse exceptions become -2002, always with a
 * non-null list.
 */
package com.evvirio.echat.app.api.chat;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;
import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.model.Conversation;
import com.evvirio.echat.app.model.ConversationItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ChatSessionListCallback implements HttpResultListener {

    private final ChatSessionListListener listener;
    final ChatSessionListFetcher fetcher;

    ChatSessionListCallback(ChatSessionListFetcher fetcher, final ChatSessionListListener listener) {
        this.fetcher = fetcher;
        this.listener = listener;

    }

    @Override
    public void onResult(int code, String desc, JSONObject data) {
        // Non-null from the start. After an exception partway through the array, it holds the
        // items built before the error.
        List<ConversationItem> conversationItems = new ArrayList<ConversationItem>(0);
        if (code != 0) {
            listener.handleChatSessionListResult(code, desc, conversationItems);
        } else {
            try {
                int resultCode = data.getInt("resultCode");
                String resultMsg = data.getString("resultMsg");

                if (resultCode == 0) {

                    JSONObject conversationItemObj = null;
                    ConversationItem conversationItem = null;

                    Conversation conversation = null;

                    JSONObject chatTypeObj = null;
                    ChatType chatType = null;


                    JSONArray jsonArr = data.getJSONArray("data");
                    int len = jsonArr.length();
                    for (int i = 0; i < len; i++) {
                        conversationItemObj = jsonArr.getJSONObject(i);
                        conversationItem = new ConversationItem();
                        // A fresh Conversation is made for each entry and set on the item before
                        // the target is read. An item without a target therefore still carries its
                        // last-message data.
                        conversation = new Conversation();
                        conversation.setContent(conversationItemObj.optString("lastMsgSimpleContent"));
                        conversation.setCreateTime(conversationItemObj.optLong("lastMsgTimestamp"));
                        conversationItem.setConversation(conversation);
                        conversationItem.setPriority(conversationItemObj.optInt("unreadMsgCount"));
                        // isNull is true for a missing or JSON-null target, and then the item's
                        // ChatType stays unset.
                        if (!conversationItemObj.isNull("target")) {
                            chatTypeObj = conversationItemObj.getJSONObject("target");
                            chatType = new ChatType();
                            chatType.setHeadImgUrl(chatTypeObj.optString("headImgUrl"));
                            chatType.setName(chatTypeObj.optString("name"));
                            chatType.setCode(chatTypeObj.optInt("targetType"));
                            chatType.setTargetId(chatTypeObj.optInt("targetId"));
                            chatType.setAlias(chatTypeObj.optString("alias"));
                            chatType.setStatusCode(chatTypeObj.optInt("status"));
                            chatType.setSortOrder(chatTypeObj.optInt("creatorId"));
                            conversationItem.setChatType(chatType);
                        }
                        conversationItems.add(conversationItem);
                    }
                } else {
                    fetcher.broadcastLoginInvalid(resultCode);
                }
                // Called on both the success path and the non-zero server code path; on the latter
                // the list is empty.
                listener.handleChatSessionListResult(resultCode, resultMsg, conversationItems);
            } catch (Exception e) {
                // Any exception, including a null data object or an array entry that is not an
                // object, is logged with the raw data and reported as -2002.
                Log.e(ChatSessionListFetcher.TAG, "parse json [" + data + "] exception: ", e);
                listener.handleChatSessionListResult(-2002,
                        ErrorMessages.messages.get(-2002), conversationItems);
            }
        }
    }
}
