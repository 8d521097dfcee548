/*
 * Turns the JSON reply of the message-detail request into a Conversation and hands it to a
 * MsgDetailListener. MsgDetailClient creates one instance per request, and the HTTP layer calls
 * onResult once with a transport code and, on success, the whole response body. The body carries
 * its own resultCode and resultMsg, which replace the transport ones before the listener sees
 * them. The listener is called exactly once on every path. It always gets a non-null Conversation,
 * which stays empty unless the server reported success.
 */
package com.evvirio.echat.app.api.chat;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;
import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.model.ChatTypeDetail;
import com.evvirio.echat.app.model.Conversation;

import org.json.JSONArray;
import org.json.JSONObject;

class MsgDetailCallback implements HttpResultListener {
    final MsgDetailClient client;
    private final MsgDetailListener listener;

    MsgDetailCallback(MsgDetailClient client, MsgDetailListener listener){
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onResult(int resultCode, String resultMsg, JSONObject data) {
        // Created up front so every failure path still hands the listener an object. After a parse
        // error it may be partly filled with whatever was read before the exception.
        Conversation conversation = new Conversation();
        // A non-zero code here comes from the transport layer, e.g. -1004 when no JSON arrived, so
        // data is not read at all.
        if (resultCode != 0) {
            listener.handleGetOneChatMsgDetailHttpQueryResult(resultCode, resultMsg, conversation);
        } else {
            try {
                resultCode = data.getInt("resultCode");
                resultMsg = data.getString("resultMsg");
                if (resultCode == 0) {
                    JSONObject contentPart = data.getJSONObject("data");
                    // JSON keys are stored through setters whose names differ from the keys, e.g.
                    // displayTitle goes to setMode and voiceDuration to setSendTime. Code reading
                    // this Conversation must follow this mapping rather than the setter names.
                    conversation.setMsgId(contentPart.optLong("msgId"));
                    conversation.setMode(contentPart.optInt("displayTitle"));
                    conversation.setCreateTime(contentPart.optLong("timestamp"));
                    conversation.setSender(contentPart.optString("title"));
                    conversation.setRecipient(contentPart.optString("imgUrl"));
                    conversation.setTitle(contentPart.optString("linkUrl"));
                    conversation.setSummary(contentPart.optString("voiceUrl"));
                    conversation.setSendTime(contentPart.optLong("voiceDuration"));
                    conversation.setContent(contentPart.optString("content"));
                    conversation.setTimestamp(contentPart.optLong("willSendTimestamp"));
                    conversation.setState(contentPart.optInt("timerStatus"));
                    conversation.setUnreadCount(contentPart.optInt("targetReceiver"));//目标接受方
                    conversation.setTotalCount(contentPart.optInt("received"));

                    // isNull is true both for a missing key and for JSON null, so an absent sender
                    // leaves the chat type unset instead of throwing.
                    if (!contentPart.isNull("sender")) {
                        JSONObject  sender= contentPart.getJSONObject("sender");
                        ChatType chatType = new ChatType();
                        chatType.setHeadImgUrl(sender.optString("headImgUrl"));
                        chatType.setName(sender.optString("name"));
                        chatType.setCode(sender.optInt("targetType"));
                        chatType.setTargetId(sender.optInt("targetId"));
                        chatType.setAlias(sender.optString("alias"));
                        conversation.setChatType(chatType);
                    }
                    // Each receiver becomes one ChatTypeDetail, appended in array order. smsStatus
                    // and msgStatus are kept in the badge count and sort rank fields.
                    if (!contentPart.isNull("receiverList")) {
                        JSONArray receiverList = contentPart.getJSONArray("receiverList");
                        int size = receiverList.length();
                        JSONObject receiver = null;
                        for (int i=0; i < size; i++) {
                            receiver = receiverList.getJSONObject(i);
                            ChatTypeDetail chatTypeDetail = new ChatTypeDetail();
                            chatTypeDetail.setHeadImgUrl(receiver.optString("headImgUrl"));
                            chatTypeDetail.setName(receiver.optString("name"));
                            chatTypeDetail.setCode(receiver.optInt("targetType"));
                            chatTypeDetail.setTargetId(receiver.optInt("targetId"));
                            chatTypeDetail.setAlias(receiver.optString("alias"));
                            chatTypeDetail.setBadgeCount(receiver.optInt("smsStatus")); //短信发送状态
                            chatTypeDetail.setSortRank(receiver.optInt("msgStatus")); //消息状态
                            conversation.getItems().add(chatTypeDetail);
                        }
                    }

                } else {
                    // Only server codes from 90000000 to 99999999 cause a login-invalid broadcast;
                    // every other failure just reaches the listener.
                    client.broadcastLoginInvalid(resultCode);
                }
                listener.handleGetOneChatMsgDetailHttpQueryResult(resultCode, resultMsg, conversation);
            } catch (Exception e1) {
                Log.e(MsgDetailClient.TAG, "parse json [" + data + "] exception: ", e1);
                resultCode = -2002;
                resultMsg = ErrorMessages.messages.get(resultCode);
                listener.handleGetOneChatMsgDetailHttpQueryResult(resultCode, resultMsg, conversation);
            }
        }
    }

}
