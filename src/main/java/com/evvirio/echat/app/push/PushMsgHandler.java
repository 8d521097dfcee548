/*
 * Routes a push-message detail to the right follow-up request. Nonzero codes and a null record are
 * ignored.
 */
package com.evvirio.echat.app.push;

import android.content.Context;

import com.evvirio.echat.app.account.Account;
import com.evvirio.echat.app.api.chat.PushMessageDetailListener;
import com.evvirio.echat.app.model.ChatRecord;
import com.evvirio.echat.app.model.Conversation;

class PushMsgHandler implements PushMessageDetailListener {

    private final Context context;

    PushMsgHandler(final Context context) {
        this.context = context;
    }

    @Override
    public void handlePushMessageDetailResult(final int code, final String message, final ChatRecord chatRecord) {
        if (code == 0 && chatRecord != null) {
            // ChatRecord's paging fields carry push data here: pageIndex holds the push type,
            // pageSize the target id and total the receiver's role type.
            final int pushType = chatRecord.getPageIndex();
            final int targetId = chatRecord.getPageSize();
            final Conversation conversation = chatRecord.getConversation();
            final int receiverRoleType = chatRecord.getTotal();
            // Push type 2 goes to the audit stat regardless of role. Otherwise, a receiver role
            // equal to the logged-in role fetches this account's session list, and any other role
            // fetches the other-role stat.
            if (pushType == 2) {
                Notifier.fetchAuditSessionStat(this.context);
            } else if (Account.getLoginedRoleType(this.context) == receiverRoleType) {
                Notifier.fetchSessionByTargetId(this.context, targetId, conversation);
            } else {
                Notifier.fetchOtherRoleSessionStat(this.context);
            }
        }
    }

}
