/*
 * Handles the reply to a mass-group creation request by filling a ChatType from the returned group
 * and passing it to MassGroupCreateListener. On server code 0 it also broadcasts, under
 * AppUtils.BROADCAST_PERMISSION, the same session-list refresh action as the chat-group flow.
 * Other server codes go to the creator's broadcastLoginInvalid.
 */
package com.evvirio.echat.app.api.chat;

import android.content.Intent;
import android.util.Log;

import com.evvirio.echat.app.util.AppUtils;
import com.evvirio.echat.app.util.common.ErrorMessages;
import com.evvirio.echat.app.http.HttpResultListener;
import com.evvirio.echat.app.model.ChatType;

import org.json.JSONObject;

class MassGroupCreateCallback implements HttpResultListener {

    private final MassGroupCreateListener listener;
    final MassGroupCreator creator;

    MassGroupCreateCallback(MassGroupCreator creator, final MassGroupCreateListener listener) {
        this.creator = creator;
        this.listener = listener;

    }

    @Override
    public void onResult(int code, String desc, JSONObject data) {
        // Created before any check so the listener always receives a ChatType. After transport
        // errors and non-zero server codes it is left unfilled.
        ChatType chatType = new ChatType();
        if (code != 0) {
            listener.handleCreateMassGroupResult(code, desc, chatType);
        } else {
            try {
                int resultCode = data.getInt("resultCode");
                String resultMsg = data.getString("resultMsg");
                if (resultCode == 0) {
                    JSONObject groupObj = data.getJSONObject("data");
                    chatType.setHeadImgUrl(groupObj.optString("headImgUrl"));
                    chatType.setName(groupObj.optString("name"));
                    chatType.setCode(groupObj.optInt("targetType"));
                    chatType.setTargetId(groupObj.optInt("targetId"));
                    chatType.setAlias(groupObj.optString("alias"));

                    // 会话列表刷新广播。
                    Intent intent = new Intent();
                    intent.setAction("com.treedu.echat.app.receiver.refreshChatSessionList");
                    // The broadcast is issued before the listener is called. A null or malformed
                    // data throws earlier, so no broadcast is sent on -2002.
                    creator.context.sendBroadcast(intent, AppUtils.BROADCAST_PERMISSION);
                } else {
                    creator.broadcastLoginInvalid(resultCode);
                }
                listener.handleCreateMassGroupResult(resultCode, resultMsg, chatType);
            } catch (Exception e) {
                Log.e(MassGroupCreator.TAG, "parse json [" + data + "] exception: ", e);
                listener.handleCreateMassGroupResult(-2002,
                        ErrorMessages.messages.get(-2002), chatType);
            }
        }
    }

}
