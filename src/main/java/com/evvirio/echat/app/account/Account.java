/*
 * Keeps the signed-in account in preferences through GlobalSettings, plus one in-memory chat
 * target. Login state rests on the stored original ticket: isLogined is true exactly when it is
 * non-empty. Logout removes the ticket, push id, role type and account name, clears the shared
 * SessionManager list and cancels the app's message notification. Each getSignedTicket call
 * advances the persisted ApiCrypto sequence. resetCaches deletes this account's cache files, whose
 * names are keyed by the stored target id.
 */
package com.evvirio.echat.app.account;

import android.app.NotificationManager;
import android.content.Context;

import com.evvirio.echat.app.util.GlobalSettings;
import com.evvirio.echat.app.util.common.CacheFileNames;
import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.push.SessionManager;
import com.evvirio.echat.app.util.StringUtils;
import com.evvirio.echat.app.util.cache.ObjectCacheUtils;

public class Account {

    /**
     * Process-wide and not persisted, so it is null after each process start, and logout sets it
     * back to null. It is separate from SessionManager's current target.
     */
    private static ChatType currentChatTarget = null;

    public static ChatType getCurrentChatTarget() {
        // Never returns null. With no target set, each call builds a fresh ChatType, so changes
        // made to it are not kept.
        return currentChatTarget == null ? new ChatType() : currentChatTarget;
    }

    public static String getOriginalTicket(final Context context) {
        return GlobalSettings.getString(context, "original_ticket", "");
    }

    public static void setOriginalTicket(final Context context, final String ticket) {
        GlobalSettings.setString(context, "original_ticket", ticket);
    }

    public static void setPushChannelInitOk(final Context context, final boolean pushChannelInitOk) {
        GlobalSettings.setBoolean(context, "push_channel_init_ok", pushChannelInitOk);
    }

    public static void setLoginedTargetId(final Context context, final int loginedTargetId) {
        GlobalSettings.setInt(context, "logined_target_id", loginedTargetId);
    }

    public static void setCurrentChatTarget(final ChatType chatTarget) {
        currentChatTarget = chatTarget;
    }

    public static String getLoginedPushId(final Context context) {
        return GlobalSettings.getString(context, "logined_push_id", "");
    }

    public static void setLoginedPushId(final Context context, final String loginedPushId) {
        GlobalSettings.setString(context, "logined_push_id", loginedPushId);
    }

    public static void setLoginedRoleType(final Context context, final int loginedRoleType) {
        GlobalSettings.setInt(context, "logined_role_type", loginedRoleType);
    }

    public static void setLoginedAccountName(final Context context, final String loginedAccountName) {
        GlobalSettings.setString(context, "logined_account_name", loginedAccountName);
    }

    public static boolean isPushChannelInitOk(final Context context) {
        return GlobalSettings.getBoolean(context, "push_channel_init_ok", false);
    }

    public static int getLoginedTargetId(final Context context) {
        return GlobalSettings.getInt(context, "logined_target_id", 0);
    }

    public static int getLoginedRoleType(final Context context) {
        return GlobalSettings.getInt(context, "logined_role_type", 0);
    }

    public static String getLoginedAccountName(final Context context) {
        return GlobalSettings.getString(context, "logined_account_name", "");
    }

    // Encrypts the stored ticket joined with the next request sequence.
    public static String getSignedTicket(final Context context) {
        final String originalTicket = getOriginalTicket(context);
        // The sequence is advanced and stored before encrypting, so every call uses one up even if
        // encryption fails and the result is empty. Example: ticket "abc" with stored sequence 41
        // encrypts "abc_42" and leaves 42 stored.
        final long sequence = ApiCrypto.nextSequence(context);
        return ApiCrypto.encrypt(context, originalTicket + "_" + sequence);
    }

    public static boolean isLogined(final Context context) {
        return (context != null && StringUtils.isNotEmpty(getOriginalTicket(context)));
    }

    public static void logout(final Context context) {
        if (context != null) {
            // Empties the in-memory session list shared with the push code. The cached session
            // file stays until resetCaches runs.
            SessionManager.sessions.clear();
            // The logged-in target id and the push-channel flag are kept, so resetCaches still
            // finds this account's cache files after logout.
            GlobalSettings.remove(context, "original_ticket");
            GlobalSettings.remove(context, "logined_push_id");
            GlobalSettings.remove(context, "logined_role_type");
            GlobalSettings.remove(context, "logined_account_name");
            currentChatTarget = null;
            // Id 99999 is the one Notifier.showNotification posts under, so this removes the
            // message notification. Any failure here is ignored so logout still completes.
            try {
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(99999);
            } catch (Exception e) {
            }
        }
    }

    public static void resetCaches(final Context context) {
        if (context != null) {
            // Every cache name is derived from this id. With none stored it is 0, so the files for
            // target 0 are deleted.
            final int loginedTargetId = getLoginedTargetId(context);
            ObjectCacheUtils.deleteFile(context, CacheFileNames.chatSessionListFile(loginedTargetId));
            ObjectCacheUtils.deleteFile(context, CacheFileNames.auditMsgListFile(loginedTargetId));
            ObjectCacheUtils.deleteFile(context, CacheFileNames.otherRoleMsgListFile(loginedTargetId));
            ObjectCacheUtils.deleteFile(context, CacheFileNames.contactsListFile(loginedTargetId));
            ObjectCacheUtils.deleteFile(context, CacheFileNames.toolsListFile(loginedTargetId));
            ObjectCacheUtils.deleteFile(context, CacheFileNames.userInfoFile(loginedTargetId));
        }
    }

}
