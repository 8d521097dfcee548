/*
 * End-to-end tests of audit requests, the other-role row and push notifications against the test
 * server. Most follow one order: a sender account logs in, sends a message through SendChatMsgApi
 * and logs out; the pushes the server queued for the receiver's alias are taken out with hold; the
 * receiver logs in; release puts them back so they are fetched only once the home screen is up.
 * Each test then checks the notification, its sound and vibration, the session rows and the
 * server's store.
 */
package com.evvirio.echat.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.evvirio.echat.app.account.Account;
import com.evvirio.echat.app.activity.chat.AuditMsgDetailActivity;
import com.evvirio.echat.app.activity.chat.AuditMsgListActivity;
import com.evvirio.echat.app.activity.chat.ChatSessionActivity;
import com.evvirio.echat.app.activity.chat.OtherRoleMsgListActivity;
import com.evvirio.echat.app.activity.home.LoginedHomeActivity;
import com.evvirio.echat.app.activity.setting.PushMsgNotifySettingActivity;
import com.evvirio.echat.app.api.chat.SendChatMsgApi;
import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Store;

/** Audit requests, the other-role row, push notifications and their settings. */
public class AuditPushJobsTest extends AppTestBase {

    /** Every MediaPlayer the app creates (the message sound). */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void recordSounds() {
        // Every data source gets media info of 800 ms with no preparation delay, so the player the
        // app creates for the message sound can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        // Each created player is recorded, so tests can count sounds and read their state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        // XListView wraps the adapter with its header and footer; unwrapping gives positions that
        // count data rows only.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Waits for a row whose tv_target_name starts with name; returns its position. */
    private static int waitForRow(ListView list, String name) {
        int[] at = {-1};
        waitFor("row " + name, () -> {
            // Every row is scanned and the last one whose name starts with name wins; getView
            // without a view to reuse reads the current data on every poll.
            for (int i = 0; i < rows(list).getCount(); i++) {
                if (text(rows(list).getView(i, null, list), R.id.tv_target_name).startsWith(name)) {
                    at[0] = i;
                }
            }
            // While no row matches, waitFor keeps running the looper until the session list has
            // loaded.
            return at[0] >= 0;
        });
        return at[0];
    }

    private static View row(ListView list, int position) {
        // A new view on each call, so it shows the adapter's data at that moment.
        return rows(list).getView(position, null, list);
    }

    private static void confirm(String message) {
        // The latest dialog shown by any screen; its message is checked before the positive button
        // is pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private LoginedHomeActivity loginLiQiangAsParent() {
        // This account has two roles; pickRole chooses the row whose name holds the parent label.
        return pickRole(submitLoginForm("13800000002", "123456"), "家长");
    }

    private void logout() {
        // the screens of this login and their requests end first, so none is answered after it
        destroyLaunched();
        waitForAnswers();
        // Logging out only after the screens are gone; the push alias is then reset as in the base
        // teardown.
        Account.logout(context);
        JPushInterface.setAlias(context, "", null);
    }

    /**
     * The other party: logs in through the form, sends text through the app's SendChatMsgApi and
     * logs out. The pushes the server records for receiverAlias are held back (returned) so that
     * the receiver gets them once its home screen is up.
     */
    private long sendAs(String phone, int targetId, String content) {
        // The sender's home screen is never launched; only reaching it matters, as it shows the
        // login succeeded.
        waitForStart(submitLoginForm(phone, "123456"), LoginedHomeActivity.class);
        Conversation msg = new Conversation();
        msg.setContent(content);
        ChatType to = new ChatType();
        to.setTargetId(targetId);
        long[] sent = {0};
        // The callback stores the new message id on success and -1 for any other code, so the wait
        // ends either way and the next assertion tells them apart.
        new SendChatMsgApi(context).sendChatMsg((code, text, msgId) -> sent[0] = code == 0 ? msgId : -1, msg, to);
        waitFor("message sent", () -> sent[0] != 0);
        assertTrue(sent[0] > 0);
        // Logging out here lets the receiver log in next with no sender screens running.
        logout();
        return sent[0];
    }

    private List<Store.Push> hold(String alias) {
        synchronized (server) {
            // Removing the list hides the pushes from fetching until release; the result is null
            // when the server queued none.
            return server.store().pendingPushes.remove(alias);
        }
    }

    /** Puts held pushes back and waits until the JPush stand-in has fetched them. */
    private void release(String alias, List<Store.Push> pushes) {
        synchronized (server) {
            // Putting the list back allows it to be fetched; the alias key disappears from the map
            // once fetched, which ends the wait.
            server.store().pendingPushes.put(alias, pushes);
        }
        waitFor("push fetched", () -> {
            synchronized (server) {
                return !server.store().pendingPushes.containsKey(alias);
            }
        });
    }

    private List<Notification> notifications() {
        // Notifications posted through the system service, read from its shadow.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification waitForNotification() {
        waitFor("notification", () -> !notifications().isEmpty());
        return notifications().get(0);
    }

    private static Intent opens(Notification n) {
        // The intent that the notification's PendingIntent would start.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /** Runs the main looper for a while, for things that must not happen. */
    private static void idle(long millis) {
        // A time-only condition keeps the looper running for the whole period; it must stay under
        // waitFor's 20 second limit.
        long end = System.currentTimeMillis() + millis;
        waitFor("idle", () -> System.currentTimeMillis() > end);
    }

    private Vibrator vibrator() {
        return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * A pass from the list row, a rejection from the detail page, then a report on the rejected
     * request, each checked in the server's store.
     */
    @Test
    public void auditorPassesFromListRejectsAndReportsFromDetail() throws Exception {
        // A served head image, so that one audit row has an image to load for the row reuse check
        // below.
        giveHeadImage("13800000003");
        // The sent message becomes a pending request in the audits of target 1001, beside a seeded
        // one.
        long request = sendAs("13800000005", 5002, "大家周末来我家玩吧");
        long seeded;
        synchronized (server) {
            // The seeded request that is still pending (status 1) and is not the one just sent.
            seeded = server.store().auditsFor(1001).stream().filter(a -> a.auditStatus == 1)
                    .mapToLong(a -> a.msgId).filter(id -> id != request).findFirst().getAsLong();
            // This session's unread count is zeroed, so it adds nothing unread before the login.
            server.store().session(1001, 6001).unread = 0;
        }
        List<Store.Push> held = hold("alias_13800000001");
        // The audit push id is built from the request's id and target 1001.
        assertEquals("a" + request + "_1001", held.get(0).pushId);
        LoginedHomeActivity home = loginFromForm("13800000001", "123456");
        release("alias_13800000001", held);
        // the audit push opens the audit list
        Notification n = waitForNotification();
        // Two pending requests give the count in the ticker, and the row below shows the same
        // count.
        assertEquals("您有 2 条需要审核的消息", String.valueOf(n.tickerText));
        assertEquals(AuditMsgListActivity.class.getName(), opens(n).getComponent().getClassName());

        ListView sessions = home.findViewById(R.id.lv_session_list);
        int auditRow = waitForRow(sessions, "验证消息");
        assertEquals("2", text(row(sessions, auditRow), R.id.tv_new_msg_hint));
        shadowOf(sessions).performItemClick(auditRow);
        // Built directly rather than with launch, so the test keeps the controller and can pause
        // and resume this screen later.
        ActivityController<AuditMsgListActivity> auditScreen = Robolectric.buildActivity(AuditMsgListActivity.class,
                waitForStart(home, AuditMsgListActivity.class)).setup();
        AuditMsgListActivity audits = auditScreen.get();
        ListView list = audits.findViewById(R.id.lv_audit_msg_list);
        waitFor("audit requests", () -> rows(list).getCount() == 3);
        View second = row(list, 1);
        assertEquals("李明", text(second, R.id.tv_target_name));
        assertEquals("明天一起去图书馆吗？", text(second, R.id.tv_last_msg));
        // assertReusedRowDropsImage uses the list's own adapter, whose positions include the
        // header views, so data positions are offset by getHeaderViewsCount.
        assertReusedRowDropsImage(list, list.getHeaderViewsCount() + 1, list.getHeaderViewsCount(), R.id.iv_head_img);
        second.findViewById(R.id.btn_audit_pass).performClick();
        confirm("您确定要通过这个申请吗？");
        // The row is rebuilt on each poll, so its status text changes once the answer lands.
        waitFor("passed", () -> "验证通过".equals(text(row(list, 1), R.id.tv_audit_status)));
        assertEquals("审核成功", ShadowToast.getTextOfLatestToast());
        synchronized (server) {
            // Passing sets status 2 on the seeded message and delivers it into the conversation
            // between targets 3002 and 3001.
            assertEquals(2, server.store().message(seeded).auditStatus);
            assertTrue(server.store().messagesIn(3002, 3001).contains(server.store().message(seeded)));
        }

        // reject the newer request from its detail page
        assertEquals("张小华", text(row(list, 0), R.id.tv_target_name));
        // Row 0 is the newest request, the one this test sent.
        shadowOf(list).performItemClick(0);
        AuditMsgDetailActivity detail = launch(waitForStart(audits, AuditMsgDetailActivity.class));
        assertEquals("大家周末来我家玩吧", ((TextView) detail.findViewById(R.id.tv_msg_content)).getText().toString());
        detail.findViewById(R.id.btn_audit_deny).performClick();
        confirm("您确定要拒绝这个申请吗？");
        waitFor("detail closes", detail::isFinishing);
        synchronized (server) {
            // Rejecting sets status 3, keeps the message out of that conversation and gives its
            // receiver status 3 as well.
            assertEquals(3, server.store().message(request).auditStatus);
            assertFalse(server.store().messagesIn(3001, 3002).contains(server.store().message(request)));
            assertEquals(3, server.store().message(request).receivers.get(0).msgStatus);
        }

        // back on the list: the rejected request, reported from its detail page
        auditScreen.pause().resume();
        waitFor("rejected", () -> "已拒绝".equals(text(row(list, 0), R.id.tv_audit_status)));
        shadowOf(list).performItemClick(0);
        detail = launch(waitForStart(audits, AuditMsgDetailActivity.class));
        // A rejected request no longer offers the deny button.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_audit_deny).getVisibility());
        // The report button is pressed only after the report layout has been clicked.
        detail.findViewById(R.id.tv_display_report_layout).performClick();
        detail.findViewById(R.id.btn_report_msg).performClick();
        confirm("您确定要举报该申请吗？");
        waitFor("report sent", detail::isFinishing);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        synchronized (server) {
            // The first recorded report names 1001 as reporter and the rejected request as its
            // message.
            JSONObject report = server.store().reports.get(0);
            assertEquals(1001, report.optInt("reporterId"));
            assertEquals(request, report.optLong("msgId"));
        }
    }

    /**
     * In the parent role, a row collects a session of the account's other role; switching from it
     * changes the logged-in target and role and opens a new home screen.
     */
    @Test
    public void otherRoleRowListsItsSessionsAndSwitchesRole() {
        LoginedHomeActivity home = loginLiQiangAsParent();
        ListView sessions = home.findViewById(R.id.lv_session_list);
        int otherRow = waitForRow(sessions, "来自其他身份的消息");
        assertEquals("1", text(row(sessions, otherRow), R.id.tv_new_msg_hint));
        shadowOf(sessions).performItemClick(otherRow);
        OtherRoleMsgListActivity others = launch(waitForStart(home, OtherRoleMsgListActivity.class));
        ListView list = others.findViewById(R.id.lv_list);
        waitFor("other-role sessions", () -> rows(list).getCount() == 1);
        View item = row(list, 0);
        assertEquals("王芳", text(item, R.id.tv_target_name));
        assertEquals("李老师，明天的教研会改到下午了。", text(item, R.id.tv_last_msg));
        assertEquals("1", text(item, R.id.tv_new_msg_hint));
        // The button's label names the role it switches to.
        assertEquals("切换到教师", text(item, R.id.btn_switch_other_role));

        item.findViewById(R.id.btn_switch_other_role).performClick();
        LoginedHomeActivity teacherHome = launch(waitForStart(others, LoginedHomeActivity.class));
        // The old list screen finishes; the stored login now points at target 1002 with role type
        // 2.
        waitFor("switch done", others::isFinishing);
        assertEquals(1002, Account.getLoginedTargetId(context));
        assertEquals(2, Account.getLoginedRoleType(context));
        synchronized (server) {
            // The server holds a ticket for this account and the new target that has not been
            // logged out.
            assertTrue(server.store().tickets.values().stream()
                    .anyMatch(t -> t.account.login.equals("13800000002") && t.targetId == 1002 && !t.loggedOut));
        }
        ListView teacherSessions = teacherHome.findViewById(R.id.lv_session_list);
        // The same session now appears directly in the new role's session list.
        View wang = row(teacherSessions, waitForRow(teacherSessions, "王芳"));
        assertEquals("李老师，明天的教研会改到下午了。", text(wang, R.id.tv_last_msg));
    }

    /**
     * A chat push from another account shows a notification that opens the chat, plays the sound,
     * vibrates and updates the session row.
     */
    @Test
    public void pushFromAnotherAccountNotifiesAndOpensTheChat() {
        long msgId = sendAs("13800000001", 3003, "赵磊，明天记得带跳绳。");
        List<Store.Push> held = hold("alias_13800000007");
        // A chat push id is built from the message id and target 3003.
        assertEquals("p" + msgId + "_3003", held.get(0).pushId);
        LoginedHomeActivity home = loginFromForm("13800000007", "123456");
        // The push id stored at login is the alias the server used for the held pushes.
        assertEquals("alias_13800000007", Account.getLoginedPushId(context));
        release("alias_13800000007", held);

        Notification n = waitForNotification();
        // The ticker holds the sender's name and the text; the notification opens the chat with
        // the sender, target 1001.
        assertEquals("王芳：赵磊，明天记得带跳绳。", String.valueOf(n.tickerText));
        Intent open = opens(n);
        assertEquals(ChatSessionActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1001, ((ChatType) open.getSerializableExtra("chatTarget")).getTargetId());
        // With this account's settings untouched, exactly one sound is started and the vibration
        // pattern is played.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertArrayEquals(new long[] {100L, 400L, 100L, 400L}, shadowOf(vibrator()).getPattern());

        ListView sessions = home.findViewById(R.id.lv_session_list);
        View wang = row(sessions, waitForRow(sessions, "王芳"));
        assertEquals("赵磊，明天记得带跳绳。", text(wang, R.id.tv_last_msg));
        assertEquals("1", text(wang, R.id.tv_new_msg_hint));
        synchronized (server) {
            // The server also counts the message unread in session 3003-1001.
            assertEquals(1, server.store().session(3003, 1001).unread);
        }
    }

    /**
     * The switches on the notification settings screen persist across relaunches, and the app
     * follows them for incoming pushes.
     */
    @Test
    public void pushSettingsAreKeptAndObeyed() {
        LoginedHomeActivity home = loginFromForm("13800000004", "123456");
        home.findViewById(R.id.tab_setting).performClick();
        // The settings tab builds its views on demand, so the test waits until layout_audio exists
        // and is on screen.
        waitFor("settings tab", () -> home.findViewById(R.id.layout_audio) != null
                && home.findViewById(R.id.layout_audio).isShown());
        home.findViewById(R.id.layout_audio).performClick();
        Intent settingsIntent = waitForStart(home, PushMsgNotifySettingActivity.class);
        PushMsgNotifySettingActivity settings = launch(settingsIntent);
        // Turns notifications off; logout then destroys the settings screen.
        settings.findViewById(R.id.layout_receive_push_msg).performClick();
        logout();

        // notifications off: the push updates the list and shows nothing
        long first = sendAs("13800000001", 2002, "张丽妈妈，请看一下作业。");
        List<Store.Push> held = hold("alias_13800000004");
        LoginedHomeActivity again = loginFromForm("13800000004", "123456");
        release("alias_13800000004", held);
        ListView sessions = again.findViewById(R.id.lv_session_list);
        int wang = waitForRow(sessions, "王芳");
        // Once the row shows the new text the push has been handled; idling a further second gives
        // a notification time to appear, and none may.
        waitFor("list refreshed", () -> text(row(sessions, wang), R.id.tv_last_msg).equals("张丽妈妈，请看一下作业。"));
        idle(1000);
        assertTrue(notifications().isEmpty());

        // notifications on, sound and vibration off: kept by the screen and obeyed
        settings = launch(settingsIntent);
        View master = settings.findViewById(R.id.layout_receive_push_msg);
        assertEquals(View.VISIBLE, master.findViewById(R.id.iv_switch_off).getVisibility());
        // Notifications back on, then sound off and vibration off.
        master.performClick();
        settings.findViewById(R.id.layout_play_audio).performClick();
        settings.findViewById(R.id.layout_shake).performClick();
        // A third launch checks that all three choices were stored.
        settings = launch(settingsIntent);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_receive_push_msg).findViewById(R.id.iv_switch_on).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_play_audio).findViewById(R.id.iv_switch_off).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_shake).findViewById(R.id.iv_switch_off).getVisibility());
        logout();

        long second = sendAs("13800000001", 2002, "明天下午家长会。");
        held = hold("alias_13800000004");
        loginFromForm("13800000004", "123456");
        release("alias_13800000004", held);
        Notification n = waitForNotification();
        // several unread sessions: the notification opens the home screen
        assertTrue(String.valueOf(n.tickerText).startsWith("有 "));
        assertEquals(LoginedHomeActivity.class.getName(), opens(n).getComponent().getClassName());
        // The home screen is opened with the extra selecting tab 0.
        assertEquals(0, opens(n).getIntExtra("homeTabIndex", -1));
        // With sound and vibration off, no player is created and no vibration runs.
        assertTrue(players.isEmpty());
        assertNull(shadowOf(vibrator()).getPattern());
        synchronized (server) {
            // The server recorded a push for both messages, so the silent first case comes from
            // the setting and not from a missing push.
            assertEquals(2, server.store().pushesFor("alias_13800000004").stream()
                    .filter(p -> p.msgId == first || p.msgId == second).count());
        }
    }

    /**
     * A push no send produced is put straight into the pending map; the app must post no
     * notification, add no row and play no sound.
     */
    @Test
    public void pushWhoseDetailFailsShowsNothing() {
        LoginedHomeActivity home = loginFromForm("13800000007", "123456");
        Store.Push ghost = new Store.Push();
        ghost.pushId = "p999999_3003";
        ghost.alias = "alias_13800000007";
        List<Store.Push> pending = new ArrayList<>();
        pending.add(ghost);
        release("alias_13800000007", pending);
        // Idles 1.5 seconds so that a wrongly posted notification would have time to appear.
        idle(1500);
        assertTrue(notifications().isEmpty());
        // The session list stays empty, since the push must not add a row.
        assertEquals(0, rows((ListView) home.findViewById(R.id.lv_session_list)).getCount());
        assertTrue(players.isEmpty());
    }

    /**
     * A message to the receiver's teacher target 1002, arriving while the parent role is active,
     * is counted on the other-role row.
     */
    @Test
    public void pushForAnotherRoleGoesToTheOtherRoleRow() {
        long msgId = sendAs("13800000001", 1002, "李老师，请把教案发我一份。");
        synchronized (server) {
            // Both sessions are zeroed, so the counts checked below come from the other-role
            // messages alone.
            server.store().session(2001, 1001).unread = 0;
            server.store().session(2001, 6001).unread = 0;
        }
        List<Store.Push> held = hold("alias_13800000002");
        // The held push is addressed to role type 2, not to the role picked at login.
        assertEquals(2, held.get(0).receiverRoleType);
        LoginedHomeActivity home = loginLiQiangAsParent();
        release("alias_13800000002", held);
        Notification n = waitForNotification();
        // The notification counts the other-role messages and opens the other-role list.
        assertEquals("您有 2 条来自其他身份的消息", String.valueOf(n.tickerText));
        assertEquals(OtherRoleMsgListActivity.class.getName(), opens(n).getComponent().getClassName());
        ListView sessions = home.findViewById(R.id.lv_session_list);
        View other = row(sessions, waitForRow(sessions, "来自其他身份的消息"));
        assertEquals("李老师，请把教案发我一份。", text(other, R.id.tv_last_msg));
        assertEquals("2", text(other, R.id.tv_new_msg_hint));
        synchronized (server) {
            // The new message is second in the conversation between 1002 and 1001.
            assertEquals(msgId, server.store().messagesIn(1002, 1001).get(1).msgId);
        }
    }
}
