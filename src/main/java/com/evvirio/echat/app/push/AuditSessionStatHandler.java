/*
 * Handles the audit-stat reply. On code 0 it merges the returned item into SessionManager, saves
 * the list, broadcasts a refresh and asks Notifier for the audit notification, chosen by target id
 * -200. Other codes do nothing.
 */
package com.evvirio.echat.app.push;

import android.content.Context;

import com.evvirio.echat.app.api.chat.AuditSessionStatCallback;
import com.evvirio.echat.app.model.ConversationItem;

class AuditSessionStatHandler implements AuditSessionStatCallback {

    private final Context context;

    AuditSessionStatHandler(final Context context) {
        this.context = context;
    }

    @Override
    public void handleGetAuditSessionStatHttpRequestResult(final int code, final String message, final ConversationItem conversationItem) {
        if (code == 0) {
            SessionManager.addOrUpdateSession(conversationItem);
            SessionManager.saveSessions(this.context);
            Notifier.broadcastRefresh(this.context);
            Notifier.showNotification(this.context, -200, null);
        }
    }

}
