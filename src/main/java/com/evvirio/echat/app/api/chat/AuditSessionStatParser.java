/*
 * Turns the getAuditMsgStat reply into a single ConversationItem for an AuditSessionStatCallback.
 * The last message's short content and timestamp go into a Conversation, and the unread count goes
 * into the item's priority. The target goes into a ChatType whose name, code and id are fixed
 * rather than read from the reply. A success without a data object still reports resultCode 0,
 * with a null item.
 */
package com.evvirio.echat.app.api.chat;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;
import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.model.Conversation;
import com.evvirio.echat.app.model.ConversationItem;

import org.json.JSONObject;

class AuditSessionStatParser implements HttpResultListener {

    final AuditSessionStatRequest request;

    private final AuditSessionStatCallback listener;

    AuditSessionStatParser(AuditSessionStatRequest request, AuditSessionStatCallback listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void onResult(int statusCode, String statusReason, JSONObject response) {
        if (statusCode != 0) {

            listener.handleGetAuditSessionStatHttpRequestResult(statusCode, statusReason, null);

        } else {

            // Stays null unless data is a JSON object, and is passed to the callback as it stands
            // on both the success path and the parse-failure path.
            ConversationItem conversationItem = null;

            try {

                int resultCode = response.getInt("resultCode");
                String resultMsg = response.getString("resultMsg");

                if (resultCode == 0) {
                    if (!response.isNull("data")) {

                        // optJSONObject returns null instead of throwing when data is not an
                        // object, and the next check catches that case.
                        JSONObject sessionObj = response.optJSONObject("data");

                        if (sessionObj != null) {

                            conversationItem = new ConversationItem();

                            Conversation conversation = new Conversation();
                            conversation.setContent(sessionObj.optString("lastMsgSimpleContent"));
                            conversation.setCreateTime(sessionObj.optLong("lastMsgTimestamp"));

                            conversationItem.setConversation(conversation);

                            conversationItem.setPriority(sessionObj.optInt("unreadMsgCount"));

                            if (!sessionObj.isNull("target")) {

                                JSONObject targetObj = sessionObj.getJSONObject("target");

                                // Only headImgUrl and alias come from the target object; the name,
                                // code 21 and target id -200 are the same constants for every
                                // reply.
                                ChatType target = new ChatType();
                                target.setHeadImgUrl(targetObj.optString("headImgUrl"));
                                target.setName("验证消息");
                                target.setCode(21);
                                target.setTargetId(-200);
                                target.setAlias(targetObj.optString("alias"));

                                conversationItem.setChatType(target);

                            }

                        }
                    }
                } else {

                    request.broadcastLoginInvalid(resultCode);

                }

                listener.handleGetAuditSessionStatHttpRequestResult(resultCode, resultMsg,
                        conversationItem);

            } catch (Exception e) {

                Log.e(AuditSessionStatRequest.TAG, "parse json [" + response + "] exception: ", e);

                // If getJSONObject on target throws, the partly built item is still passed along
                // with -2002.
                listener.handleGetAuditSessionStatHttpRequestResult(-2002,
                        ErrorMessages.messages.get(-2002),
                        conversationItem);
            }

        }
    }
}
