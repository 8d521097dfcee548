/*
 * Holds the in-memory conversation list shared by the push handlers, Notifier and Account.logout,
 * plus the target of the chat currently open. Items are kept one per target id and sorted by
 * ConversationComparator after puts. An item's priority serves as its unread count:
 * countUnreadMessages sums it and resetUnread clears it. saveSessions writes the whole list to the
 * cache file of the logged-in target id, the same file Account.resetCaches deletes.
 */
package com.evvirio.echat.app.push;

import android.content.Context;

import com.evvirio.echat.app.account.Account;
import com.evvirio.echat.app.util.common.CacheFileNames;
import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.model.ConversationComparator;
import com.evvirio.echat.app.model.ConversationItem;
import com.evvirio.echat.app.util.cache.ObjectCacheUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SessionManager {

    /**
     * Public, so Account.logout and Notifier also read or clear it directly.
     */
    public static final LinkedList<ConversationItem> sessions = new LinkedList<ConversationItem>();
    /**
     * Read by ChatSessionListHandler to skip notifying about the chat already open; null means
     * none is open.
     */
    private static ChatType currentTarget = null;
    private static final ConversationComparator sessionComparator = new ConversationComparator();

    public static ChatType getCurrentTarget() {
        return currentTarget;
    }

    public static void resetUnread(final int targetId) {
        for (final ConversationItem conversationItem : sessions) {
            if (conversationItem != null && conversationItem.getChatType() != null && targetId == conversationItem.getChatType().getTargetId()) {
                // Clears the unread count for this target without re-sorting or saving.
                conversationItem.setPriority(0);
            }
        }
    }

    public static void updateRemark(final int targetId, final String remark) {
        for (final ConversationItem conversationItem : sessions) {
            if (conversationItem != null && conversationItem.getChatType() != null && conversationItem.getChatType().getTargetId() == targetId) {
                // The remark becomes the ChatType's name, so it shows wherever that name is used,
                // such as the start of notification text.
                conversationItem.getChatType().setName(remark);
            }
        }
    }

    public static void saveSessions(final Context context) {
        if (context != null) {
            ObjectCacheUtils.saveObject(context, SessionManager.sessions, CacheFileNames.chatSessionListFile(Account.getLoginedTargetId(context)));
        }
    }

    public static void addSession(final ConversationItem conversationItem) {
        // Same behavior as addOrUpdateSession.
        putSession(conversationItem, true, true);
    }

    // Replaces the entry with the same target and drops invalid entries; an unknown target
    // is only added when addIfAbsent is set.
    private static void putSession(final ConversationItem conversationItem, final boolean sort, final boolean addIfAbsent) {
        if (conversationItem == null || conversationItem.getConversation() == null || conversationItem.getChatType() == null) {
            return;
        }
        final int targetId = conversationItem.getChatType().getTargetId();
        final Iterator<ConversationItem> iterator = SessionManager.sessions.iterator();
        boolean replaced = false;
        while (iterator.hasNext()) {
            final ConversationItem existing = iterator.next();
            if (existing != null && existing.getConversation() != null && existing.getChatType() != null) {
                if (targetId != existing.getChatType().getTargetId()) {
                    continue;
                }
                // Every entry for the target is removed, not only the first, which keeps at most
                // one per target.
                iterator.remove();
                replaced = true;
            } else {
                // Entries with a null item, conversation or chat type are dropped as a side
                // effect, so any put also cleans the list.
                iterator.remove();
            }
        }
        if (!replaced && !addIfAbsent) {
            return;
        }
        // The new item is appended, so without sorting it stays last.
        SessionManager.sessions.add(conversationItem);
        if (sort) {
            sortSessions();
        }
    }

    public static void addOrUpdateSession(final ConversationItem conversationItem) {
        putSession(conversationItem, true, true);
    }

    public static void setCurrentTarget(final ChatType currentTarget) {
        SessionManager.currentTarget = currentTarget;
    }

    public static void replaceSessions(final List<ConversationItem> list) {
        if (list != null) {
            final Iterator<ConversationItem> iterator = list.iterator();
            while (iterator.hasNext()) {
                // Merges rather than clears, so targets missing from the list are kept. Sorting is
                // done once at the end instead of per item. Example: A(1), B(2) merged with B'(2),
                // C(3) yields A, B' and C, then sorted.
                putSession(iterator.next(), false, true);
            }
            sortSessions();
        }
    }

    /**
     * Newest conversation create time, or 0 when no item has a conversation.
     */
    public static long getLatestTime() {
        long latest = 0L;
        final Iterator<ConversationItem> iterator = SessionManager.sessions.iterator();
        while (iterator.hasNext()) {
            final ConversationItem conversationItem = iterator.next();
            if (conversationItem == null) {
                continue;
            }
            if (conversationItem.getConversation() == null) {
                continue;
            }
            final long createTime = conversationItem.getConversation().getCreateTime();
            if (createTime <= latest) {
                continue;
            }
            latest = createTime;
        }
        return latest;
    }

    public static void removeSession(final int targetId) {
        final Iterator<ConversationItem> iterator = SessionManager.sessions.iterator();
        while (iterator.hasNext()) {
            final ConversationItem conversationItem = iterator.next();
            // Removes every entry for the target, without sorting or saving.
            if (conversationItem != null && conversationItem.getChatType() != null && conversationItem.getChatType().getTargetId() == targetId) {
                iterator.remove();
            }
        }
    }

    public static int countUnreadSessions() {
        int count = 0;
        final Iterator<ConversationItem> iterator = SessionManager.sessions.iterator();
        while (iterator.hasNext()) {
            final ConversationItem conversationItem = iterator.next();
            // Counts sessions, not messages: an item with priority 3 adds 1 here and 3 in
            // countUnreadMessages.
            if (conversationItem != null && conversationItem.getPriority() > 0) {
                ++count;
            }
        }
        return count;
    }

    public static int countUnreadMessages() {
        int count = 0;
        final Iterator<ConversationItem> iterator = SessionManager.sessions.iterator();
        while (iterator.hasNext()) {
            final ConversationItem conversationItem = iterator.next();
            if (conversationItem == null) {
                continue;
            }
            count += conversationItem.getPriority();
        }
        return count;
    }

    private static final void sortSessions() {
        Collections.sort(SessionManager.sessions, SessionManager.sessionComparator);
    }

}
