/*
 * Turns the msgSession getInfo reply into one ConversationItem for a ChatSessionInfoCallback. The
 * last message summary goes into a Conversation, the unread count into priority, and the target's
 * fields, including status and creatorId, into a ChatType. A non-zero resultCode is forwarded with
 * the server's own code and message and a null item, after a call to broadcastLoginInvalid.
 */
package com.evvirio.echat.app.api.chat;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;
import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.model.Conversation;
import com.evvirio.echat.app.model.ConversationItem;

import org.json.JSONObject;

class ChatSessionInfoParser implements HttpResultListener {

    final ChatSessionInfoRequest request;

    private final ChatSessionInfoCallback listener;

    ChatSessionInfoParser(ChatSessionInfoRequest request, ChatSessionInfoCallback listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void onResult(int statusCode, String statusReason, JSONObject response) {
        if (statusCode != 0) {

            listener.handleGetChatSessionInfoHttpQueryResult(statusCode,statusReason,null);

        }else {

            // Declared outside the try so the parse-failure report can pass whatever was built:
            // null if data failed, or a partly filled item if the target step failed.
            ConversationItem item = null;

            try {

                int resultCode = response.getInt("resultCode");
                String resultMsg = response.getString("resultMsg");

                if (resultCode == 0) {

                    // Unlike AuditSessionStatParser, a missing or non-object data throws here and
                    // turns a success code into -2002.
                    JSONObject dataObj = response.getJSONObject("data");

                    item = new ConversationItem();

                    Conversation conversation = new Conversation();
                    conversation.setContent(dataObj.optString("lastMsgSimpleContent"));
                    conversation.setCreateTime(dataObj.optLong("lastMsgTimestamp"));
                    item.setConversation(conversation);

                    item.setPriority(dataObj.optInt("unreadMsgCount"));

                    if (!dataObj.isNull("target")) {

                        JSONObject targetObj = dataObj.getJSONObject("target");

                        ChatType chatType = new ChatType();
                        chatType.setHeadImgUrl(targetObj.optString("headImgUrl"));
                        chatType.setName(targetObj.optString("name"));
                        chatType.setCode(targetObj.optInt("targetType"));
                        chatType.setTargetId(targetObj.optInt("targetId"));
                        chatType.setAlias(targetObj.optString("alias"));
                        chatType.setStatusCode(targetObj.optInt("status"));
                        // creatorId is stored through setSortOrder and status through
                        // setStatusCode, so readers of this ChatType must look in those fields.
                        chatType.setSortOrder(targetObj.optInt("creatorId"));

                        item.setChatType(chatType);
                    }

                } else {

                    request.broadcastLoginInvalid(resultCode);

                }

                listener.handleGetChatSessionInfoHttpQueryResult(resultCode,resultMsg,item);

            } catch (Exception e) {

                Log.e(ChatSessionInfoRequest.TAG, "parse json [" + response + "] exception: ", e);

                listener.handleGetChatSessionInfoHttpQueryResult(-2002,
                        ErrorMessages.messages.get(-2002), item);
            }

        }
    }
}
