/*
 * Turns the server's audit-message list reply into ChatMessage objects for an
 * AuditSessionListCallback. AuditMsgListFetcher creates one per request and passes itself in, so
 * non-zero server codes can reach its broadcastLoginInvalid. Every path ends in a listener call
 * with a non-null list.
 */
package com.evvirio.echat.app.api.chat;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;
import com.evvirio.echat.app.model.ChatMessage;
import com.evvirio.echat.app.model.ChatType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class AuditMsgListCallback implements HttpResultListener {

    private final AuditSessionListCallback listener;
    final AuditMsgListFetcher fetcher;

    AuditMsgListCallback(AuditMsgListFetcher fetcher, final AuditSessionListCallback listener) {
        this.fetcher = fetcher;
        this.listener = listener;
    }

    @Override
    public void onResult(int code, String desc, JSONObject data) {
        // Created first so the listener never gets null. After a parse error partway through the
        // array, it still holds the messages read before the error.
        List<ChatMessage> chatMessageslist = new ArrayList<ChatMessage>(0);
        // A non-zero code comes from the HTTP layer, so its code and desc pass straight through
        // with the empty list.
        if (code != 0) {
            listener.handleGetAuditSessionListHttRequestResult(code, desc, chatMessageslist);
        } else {
            try {
                // Missing keys or a null data throw here and are reported by the catch as -2002.
                int resultCode = data.getInt("resultCode");
                String resultMsg = data.getString("resultMsg");
                if (resultCode == 0) {

                    JSONObject chatObj = null;
                    ChatMessage chatMessage = null;

                    JSONObject chatTypeObj = null;
                    ChatType chatType = null;

                    JSONArray jsonArr = data.getJSONArray("data");
                    int len = jsonArr.length();

                    // optLong and optInt give 0 and optString gives "" for absent keys, so sparse
                    // entries still parse. An entry that is not an object makes getJSONObject
                    // throw.
                    for (int i = 0; i < len; i++) {
                        chatObj = jsonArr.getJSONObject(i);
                        chatMessage = new ChatMessage();

                        chatMessage.setMsgId(chatObj.optLong("msgId"));
                        chatMessage.setCreateTime(chatObj.optLong("timestamp"));
                        chatMessage.setStatus(chatObj.optInt("auditStatus"));
                        chatMessage.setContent(chatObj.optString("title"));
                        chatMessage.setTitle(chatObj.optString("content"));
                        // isNull is true for a missing or JSON-null applicant, and in that case
                        // the message gets no ChatType set.
                        if (!chatObj.isNull("applicant")) {
                            chatTypeObj = chatObj.getJSONObject("applicant");
                            chatType = new ChatType();
                            chatType.setHeadImgUrl(chatTypeObj.optString("headImgUrl"));
                            chatType.setName(chatTypeObj.optString("name"));
                            chatType.setCode(chatTypeObj.optInt("targetType"));
                            chatType.setTargetId(chatTypeObj.optInt("targetId"));
                            chatType.setAlias(chatTypeObj.optString("alias"));
                            chatType.setRemark(chatTypeObj.optString("targetMobile"));
                            chatMessage.setChatType(chatType);
                        }
                        chatMessageslist.add(chatMessage);
                    }
                } else {
                    // The list stays empty here, and the server code and message are still
                    // delivered below.
                    fetcher.broadcastLoginInvalid(resultCode);
                }
                listener.handleGetAuditSessionListHttRequestResult(resultCode, resultMsg, chatMessageslist);
            } catch (Exception e) {
                Log.e(AuditMsgListFetcher.TAG, "parse json [" + data + "] exception: ", e);
                listener.handleGetAuditSessionListHttRequestResult(-2002,
                        ErrorMessages.messages.get(-2002), chatMessageslist);
            }
        }
    }

}
