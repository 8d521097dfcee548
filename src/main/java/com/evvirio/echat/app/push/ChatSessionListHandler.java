/*
 * Receives the session list fetched after a push, merges it into SessionManager and broadcasts a
 * refresh. It then notifies about the pushed target unless that is the chat currently open.
 * Nonzero codes are ignored, and the merged list is not saved here.
 */
package com.evvirio.echat.app.push;

import android.content.Context;
import android.util.Log;

import com.evvirio.echat.app.api.chat.ChatSessionListListener;
import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.model.Conversation;
import com.evvirio.echat.app.model.ConversationItem;

import java.util.List;

class ChatSessionListHandler implements ChatSessionListListener {

    private final Context context;
    private final int targetId;
    private final Conversation pushMsg;

    ChatSessionListHandler(final Context context, final int targetId, final Conversation pushMsg) {
        this.context = context;
        this.targetId = targetId;
        this.pushMsg = pushMsg;
    }

    @Override
    public void handleChatSessionListResult(final int code, final String message, final List<ConversationItem> list) {
        if (code == 0) {
            SessionManager.replaceSessions(list);
            Notifier.broadcastRefresh(this.context);
            final ChatType currentTarget = SessionManager.getCurrentTarget();
            // A null current target means no chat is open, so it notifies. Example: with the chat
            // for target 7 open, a push for 7 stays silent while a push for 9 notifies.
            if (currentTarget == null || currentTarget.getTargetId() != this.targetId) {
                if (currentTarget == null) {
                    Log.i(Notifier.logTag, "chatting session targetId: null | push session targetId: " + this.targetId);
                } else {
                    Log.i(Notifier.logTag, "chatting session targetId: " + currentTarget.getTargetId() + " | push session targetId: " + this.targetId);
                }
                Notifier.showNotification(this.context, this.targetId, this.pushMsg);
            }
        }
    }
}
