/*
 * Parses the summary of messages under the user's other roles into one ConversationItem for an
 * OtherRoleStatListener. Unlike the list and detail callbacks, it passes on a null item unless the
 * server succeeded and returned a data object, so listeners must check for null. The item's
 * ChatType gets a fixed display name, code 22 and target id -100, and keeps only the head image
 * and alias from the reply.
 */
package com.evvirio.echat.app.api.chat;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;
import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.model.ConversationItem;
import com.evvirio.echat.app.model.Conversation;

import org.json.JSONObject;

class OtherRoleStatCallback implements HttpResultListener {
    final OtherRoleStatClient client;
    private final OtherRoleStatListener listener;

    OtherRoleStatCallback(OtherRoleStatClient client, OtherRoleStatListener listener){
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onResult(int resultCode, String resultMsg, JSONObject data) {
        // Stays null on transport failure, on server failure, or when there is no data object. A
        // parse error while reading target can leave it set but without a ChatType.
        ConversationItem conversationItem = null;
        if (resultCode != 0) {
            listener.handleGetOtherRoleSessionStatHttpRequestResult(resultCode, resultMsg, conversationItem);
        } else {
            try {
                resultCode = data.getInt("resultCode");
                resultMsg = data.getString("resultMsg");
                if (resultCode == 0) {
                    // isNull covers both a missing key and JSON null. optJSONObject then returns
                    // null when data is present but not an object, which also leaves the item
                    // null.
                    if (!data.isNull("data")) {
                        JSONObject info = data.optJSONObject("data");
                        if (info != null) {
                            conversationItem = new ConversationItem();
                            Conversation  conversation = new Conversation();
                            conversation.setContent(info.optString("lastMsgSimpleContent"));
                            conversation.setCreateTime(info.optLong("lastMsgTimestamp"));
                            conversationItem.setConversation(conversation);
                            conversationItem.setPriority(info.optInt("unreadMsgCount"));
                            if (!info.isNull("target")) {
                                JSONObject target = info.getJSONObject("target");
                                ChatType chatType = new ChatType();
                                chatType.setHeadImgUrl(target.optString("headImgUrl"));
                                // The server's name, targetType and targetId are not used; only
                                // headImgUrl and alias come from target.
                                chatType.setName("来自其他身份的消息");
                                chatType.setCode(22);
                                chatType.setTargetId(-100);
                                chatType.setAlias(target.optString("alias"));
                                conversationItem.setChatType(chatType);
                            }
                        }
                    }
                } else {
                    // Sends the login-invalid broadcast only for server codes from 90000000 to
                    // 99999999.
                    client.broadcastLoginInvalid(resultCode);
                }
                listener.handleGetOtherRoleSessionStatHttpRequestResult(resultCode, resultMsg, conversationItem);
            } catch (Exception e1) {
                Log.e(OtherRoleStatClient.TAG, "parse json [" + data + "] exception: ", e1);
                resultCode = -2002;
                resultMsg = ErrorMessages.messages.get(resultCode);
                listener.handleGetOtherRoleSessionStatHttpRequestResult(resultCode, resultMsg, conversationItem);
            }
        }
    }

}
