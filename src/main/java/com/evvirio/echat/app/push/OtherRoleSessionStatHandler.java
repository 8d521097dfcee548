/*
 * Handles the stat reply for pushes whose receiver role differs from the logged-in role. On code 0
 * it merges the item into SessionManager, saves the list, broadcasts a refresh and requests the
 * notification with target id -100.
 */
package com.evvirio.echat.app.push;

import android.content.Context;

import com.evvirio.echat.app.api.chat.OtherRoleStatListener;
import com.evvirio.echat.app.model.ConversationItem;

class OtherRoleSessionStatHandler implements OtherRoleStatListener {

    private final Context context;

    OtherRoleSessionStatHandler(final Context context) {
        this.context = context;
    }

    @Override
    public void handleGetOtherRoleSessionStatHttpRequestResult(final int code, final String message, final ConversationItem conversationItem) {
        if (code == 0) {
            SessionManager.addOrUpdateSession(conversationItem);
            SessionManager.saveSessions(this.context);
            Notifier.broadcastRefresh(this.context);
            Notifier.showNotification(this.context, -100, null);
        }
    }

}
