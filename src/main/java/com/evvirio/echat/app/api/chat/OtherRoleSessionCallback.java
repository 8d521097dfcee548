/*
 * Parses the reply of the other-role session list request into UserRole objects for an
 * OtherRoleSessionListener. The transport code decides first whether the body is read at all;
 * after that, the body's own resultCode and resultMsg are what the listener receives. Each array
 * entry yields one UserRole that holds a Conversation with the last message summary and time, plus
 * an optional ChatType built from target. The listener is called once on every path and never gets
 * a null list.
 */
package com.evvirio.echat.app.api.chat;

import android.util.Log;

import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;
import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.model.Conversation;
import com.evvirio.echat.app.model.UserRole;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class OtherRoleSessionCallback implements HttpResultListener {
    final OtherRoleSessionClient client;
    private final OtherRoleSessionListener listener;

    OtherRoleSessionCallback(OtherRoleSessionClient client, OtherRoleSessionListener listener){
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onResult(int resultCode, String resultMsg, JSONObject data) {
        // Starts empty so failure paths report an empty list. After a parse error it may still
        // hold the entries parsed before the failing one.
        List<UserRole> userRoles = new ArrayList<UserRole>(0);
        if (resultCode != 0) {
            listener.handleGetOtherRoleSessionListHttRequestResult(resultCode, resultMsg, userRoles);
        } else {
            try {
                resultCode = data.getInt("resultCode");
                resultMsg = data.getString("resultMsg");
                if (resultCode == 0) {
                    JSONArray listArray = data.getJSONArray("data");
                    int size = listArray.length();
                    JSONObject info = null;
                    // Entries are added in server order; an entry that is not an object throws and
                    // ends parsing with -2002.
                    for (int i=0; i < size; i++) {
                        info = listArray.getJSONObject(i);

                        UserRole userRole = new UserRole();
                        Conversation  conversation = new Conversation();
                        conversation.setContent(info.optString("lastMsgSimpleContent"));
                        conversation.setCreateTime(info.optLong("lastMsgTimestamp"));
                        userRole.setConversation(conversation);
                        // The unread message count is stored as the UserRole priority. The opt
                        // getters yield 0 or an empty string for missing keys instead of failing.
                        userRole.setPriority(info.optInt("unreadMsgCount"));
                        userRole.setRole(info.optInt("roleType"));
                        if (!info.isNull("target")) {
                            JSONObject target = info.getJSONObject("target");
                            ChatType chatType = new ChatType();
                            chatType.setHeadImgUrl(target.optString("headImgUrl"));
                            chatType.setName(target.optString("name"));
                            chatType.setCode(target.optInt("targetType"));
                            chatType.setTargetId(target.optInt("targetId"));
                            chatType.setAlias(target.optString("alias"));
                            userRole.setChatType(chatType);
                        }
                        userRoles.add(userRole);
                    }
                } else {
                    // Broadcasts a login-invalid intent only for codes from 90000000 to 99999999.
                    client.broadcastLoginInvalid(resultCode);
                }
                listener.handleGetOtherRoleSessionListHttRequestResult(resultCode, resultMsg,  userRoles);
            } catch (Exception e1) {
                Log.e(OtherRoleSessionClient.TAG, "parse json [" + data + "] exception: ", e1);
                resultCode = -2002;
                resultMsg = ErrorMessages.messages.get(resultCode);
                listener.handleGetOtherRoleSessionListHttRequestResult(resultCode, resultMsg, userRoles);
            }
        }
    }

}
