/*
 * Turns a push payload into session updates and user alerts. onPushMessage takes the pushId from
 * the JSON and requests the message detail. PushMsgHandler then picks one of three follow-up
 * requests, and each handler updates SessionManager, calls broadcastRefresh and then
 * showNotification. showNotification reads the unread counts from SessionManager's shared list, so
 * it must run after the list is updated. The notification, sound and vibration each honor their
 * own preference, all on by default.
 */
package com.evvirio.echat.app.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.activity.chat.AuditMsgListActivity;
import com.evvirio.echat.app.activity.chat.ChatSessionActivity;
import com.evvirio.echat.app.activity.chat.OtherRoleMsgListActivity;
import com.evvirio.echat.app.activity.home.LoginedHomeActivity;
import com.evvirio.echat.app.util.AppUtils;
import com.evvirio.echat.app.util.GlobalSettings;
import com.evvirio.echat.app.api.chat.AuditSessionStatRequest;
import com.evvirio.echat.app.api.chat.ChatSessionListFetcher;
import com.evvirio.echat.app.api.chat.OtherRoleStatClient;
import com.evvirio.echat.app.api.chat.PushMessageApi;
import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.model.Conversation;
import com.evvirio.echat.app.model.ConversationItem;
import com.evvirio.echat.app.util.StringUtils;

import org.json.JSONObject;

public class Notifier {

    static final String logTag = Notifier.class.getSimpleName();

    public static void playSound(final Context context) {
        if (context != null && GlobalSettings.getBoolean(context, "push_msg_remind_voice", true)) {
            // Opened outside the try, so a failure here is not caught by the handler below.
            final AssetFileDescriptor openRawResourceFd = context.getResources().openRawResourceFd(R.raw.msg);
            try {
                // A new player is made per call, and SoundCompletionListener resets it once
                // playback ends.
                final MediaPlayer mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                mediaPlayer.setOnCompletionListener(new SoundCompletionListener());
                mediaPlayer.setDataSource(openRawResourceFd.getFileDescriptor(), openRawResourceFd.getStartOffset(), openRawResourceFd.getLength());
                mediaPlayer.prepare();
                mediaPlayer.start();
                openRawResourceFd.close();
            } catch (Exception e) {
                Log.e(Notifier.logTag, "play sound exception: ", e);
            }
        }
    }

    public static void fetchSessionByTargetId(final Context context, final int targetId, final Conversation conversation) {
        if (context != null) {
            // Passes the newest conversation create time in the list, 0 when it is empty, as the
            // fetch argument.
            new ChatSessionListFetcher(context).fetchSessionList(new ChatSessionListHandler(context, targetId, conversation), SessionManager.getLatestTime());
        }
    }

    public static void onPushMessage(final Context context, final String json) {
        if (context != null) {
            String pushId = "";
            try {
                // optString gives "" when the key is absent, and a parse failure also leaves the
                // id empty. An empty id makes fetchSessionByPushId do nothing.
                pushId = new JSONObject(json).optString("pushId");
            } catch (Exception e) {
                Log.e(Notifier.logTag, "get pushId from json[" + json + "] exception: ", e);
            }
            fetchSessionByPushId(context, pushId);
        }
    }

    public static void vibrate(final Context context) {
        if (context != null && GlobalSettings.getBoolean(context, "push_msg_remind_shake", true)) {
            // The pattern waits 100 ms, vibrates 400 ms, pauses 100 ms and vibrates 400 ms. Repeat
            // index -1 plays it once. Failures are only logged.
            try {
                ((Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{100L, 400L, 100L, 400L}, -1);
            } catch (Exception e) {
                Log.e(Notifier.logTag, "play vibrator exception: ", e);
            }
        }
    }

    private static void fetchSessionByPushId(final Context context, final String pushId) {
        if (context != null && !StringUtils.isEmpty(pushId)) {
            new PushMessageApi(context).requestPushMessageDetail(new PushMsgHandler(context), pushId);
        }
    }

    static void showNotification(final Context context, final int targetId, final Conversation conversation) {
        if (context == null) {
            return;
        }
        if (!GlobalSettings.getBoolean(context, "push_msg_remind_notification", true)) {
            return;
        }
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both counts come from item priorities: the number of items with priority above 0, and
        // the sum of all priorities. Example: priorities 2, 0 and 3 give 2 sessions and 5
        // messages, which takes the home-screen branch.
        final int countUnreadSessions = SessionManager.countUnreadSessions();
        final int countUnreadMessages = SessionManager.countUnreadMessages();
        if (countUnreadSessions <= 0 || countUnreadMessages <= 0) {
            return;
        }
        CharSequence notifyContent = null;
        Intent intent;
        // More than one unread session wins whatever targetId is, and opens the home screen on tab
        // 0. The -200 and -100 values come from the audit and other-role handlers and only matter
        // when exactly one session is unread.
        if (countUnreadSessions > 1) {
            notifyContent = "有 " + countUnreadSessions + " 联系人给你发了 " + countUnreadMessages + " 条消息";
            intent = new Intent(context, LoginedHomeActivity.class);
            intent.putExtra("homeTabIndex", 0);
        } else if (targetId == -200) {
            notifyContent = "您有 " + countUnreadMessages + " 条需要审核的消息";
            intent = new Intent(context, AuditMsgListActivity.class);
        } else if (targetId == -100) {
            notifyContent = "您有 " + countUnreadMessages + " 条来自其他身份的消息";
            intent = new Intent(context, OtherRoleMsgListActivity.class);
        } else {
            if (conversation != null && conversation.getChatType() != null) {
                final StringBuffer sb = new StringBuffer();
                // The text starts with the sender's name. The phrase after it depends on the first
                // non-empty field of content, recipient, summary and title; content itself is
                // shown verbatim.
                sb.append(conversation.getChatType().getName() + "：");
                if (StringUtils.isNotEmpty(conversation.getContent())) {
                    sb.append(conversation.getContent());
                } else if (StringUtils.isNotEmpty(conversation.getRecipient())) {
                    sb.append("发送了一张图片");
                } else if (StringUtils.isNotEmpty(conversation.getSummary())) {
                    sb.append("发送了一段语音");
                } else if (StringUtils.isNotEmpty(conversation.getTitle())) {
                    sb.append("发送了一个链接");
                } else {
                    sb.append("发送了一个消息");
                }
                notifyContent = sb;
            } else {
                notifyContent = "消息";
            }
            if (StringUtils.isEmpty(notifyContent.toString())) {
                return;
            }
            ChatType targetInfo = null;
            // There is no break, so the last matching session wins. If none matches targetId, the
            // method returns with no notification, sound or vibration.
            for (final ConversationItem conversationItem : SessionManager.sessions) {
                if (conversationItem != null && conversationItem.getChatType() != null) {
                    final ChatType chatType = conversationItem.getChatType();
                    if (targetId != chatType.getTargetId()) {
                        continue;
                    }
                    targetInfo = chatType;
                }
            }
            if (targetInfo == null) {
                return;
            }
            intent = new Intent(context, ChatSessionActivity.class);
            intent.putExtra("chatTarget", targetInfo);
        }
        try {
            final Notification notification = new Notification(R.drawable.ic_launcher, notifyContent, System.currentTimeMillis());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_UPDATE_CURRENT makes a later pending intent replace the extras of the earlier
            // one, so the tap opens the newest target.
            notification.setLatestEventInfo(context, "消息", notifyContent, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // The fixed id 99999 makes each notification replace the previous one, and
            // Account.logout cancels this same id.
            notificationManager.notify(99999, notification);
        } catch (Exception e) {
            Log.e(Notifier.logTag, "generate notification exception:", e);
        }
        // Runs even when building the notification failed. Each alert checks its own preference.
        playSound(context);
        vibrate(context);
    }

    static void fetchAuditSessionStat(final Context context) {
        if (context != null) {
            new AuditSessionStatRequest(context).getAuditSessionStat(new AuditSessionStatHandler(context));
        }
    }

    static void fetchOtherRoleSessionStat(final Context context) {
        if (context != null) {
            new OtherRoleStatClient(context).getOtherRoleSessionStat(new OtherRoleSessionStatHandler(context));
        }
    }

    static void broadcastRefresh(final Context context) {
        if (context != null) {
            final Intent intent = new Intent();
            intent.setAction("com.treedu.echat.app.receiver.refreshChatSessionList");
            // Two separate broadcasts are sent, each delivered only to receivers holding
            // AppUtils.BROADCAST_PERMISSION.
            context.sendBroadcast(intent, AppUtils.BROADCAST_PERMISSION);
            final Intent intent2 = new Intent();
            intent2.setAction("com.treedu.echat.app.receiver.addNewChatMsgToList");
            context.sendBroadcast(intent2, AppUtils.BROADCAST_PERMISSION);
        }
    }

}
