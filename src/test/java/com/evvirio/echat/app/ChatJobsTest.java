/*
 * Robolectric tests that drive the app's chat screens against a stub server and then read that
 * server's Store to check what each request changed. Each test signs in through the login form
 * with login(), opens a chat from the home session list with openChat(), and works the views by
 * clicks, touches and fed-back activity results. It then waits on the adapter and on the store
 * together. Chat rows are read through the ChatSessionAdapter unwrapped from the ListView's header
 * adapter. Store reads that can race with running requests go through count(), which locks the
 * server object.
 */
package com.evvirio.echat.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.echat.app.account.Account;
import com.evvirio.echat.app.activity.CommonLoginWebviewActivity;
import com.evvirio.echat.app.activity.chat.AuditMsgListActivity;
import com.evvirio.echat.app.activity.chat.ChatSessionActivity;
import com.evvirio.echat.app.activity.chat.ChatSessionAdapter;
import com.evvirio.echat.app.activity.chat.ChatSessionMemberActivity;
import com.evvirio.echat.app.activity.chat.EditGroupNameActivity;
import com.evvirio.echat.app.activity.chat.MassMsgReceiveStatusDetailActivity;
import com.evvirio.echat.app.activity.chat.OtherRoleMsgListActivity;
import com.evvirio.echat.app.activity.common.ImageZoomDialogActivity;
import com.evvirio.echat.app.activity.contacts.ChatTargetInfoActivity;
import com.evvirio.echat.app.activity.contacts.SelectUsersFromContactsActivity;
import com.evvirio.echat.app.activity.home.LoginedHomeActivity;
import com.evvirio.echat.app.activity.login.LoginActivity;
import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.model.Conversation;
import com.evvirio.echat.app.model.ConversationItem;
import com.evvirio.echat.app.push.SessionManager;
import com.evvirio.echat.app.util.StorageUtil;
import com.evvirio.echat.app.util.StringUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.server.Store;

/** The session list, the chat screen, receive status and group management. */
public class ChatJobsTest extends AppTestBase {

    /**
     * The stub server's store, taken again before each test; reads of it outside count() are not
     * locked.
     */
    private Store st;

    /**
     * Runs before every test, so st always belongs to the server the current test talks to.
     */
    @Before
    public void keepStore() {
        st = server.store();
    }

    /**
     * Screens a test launched are torn down, so no activity of one test outlives it into the next.
     */
    @After
    public void destroyScreens() {
        destroyLaunched();
    }

    /** Destroys the screens of the account logged in before, logs out and signs in through the form. */
    private LoginedHomeActivity login(String phone, String role) {
        // Pending answers are waited out first, so requests still running for the account logged
        // in before finish before logout clears its state.
        waitForAnswers();
        destroyScreens();
        Account.logout(context);
        LoginActivity form = submitLoginForm(phone, "123456");
        // With a null role the home screen the form starts is built directly; with a role,
        // pickRole chooses it, as the parent test does for an account with more than one role.
        return role == null ? launch(waitForStart(form, LoginedHomeActivity.class)) : pickRole(form, role);
    }

    /** Taps the session row of targetId on the home list and builds the chat screen it starts. */
    private ChatSessionActivity openChat(LoginedHomeActivity home, int targetId) {
        ListView list = home.findViewById(R.id.lv_session_list);
        // The row appears only once the session list has loaded, so the click waits for it;
        // clicking an index of -1 would hit no row.
        waitFor("session " + targetId, () -> indexOf(list, targetId) >= 0);
        shadowOf(list).performItemClick(indexOf(list, targetId));
        // The shadow only records the started intent; launch turns it into a live chat activity.
        return launch(shadowOf(home).getNextStartedActivity());
    }

    private static ChatSessionAdapter chatAdapter(Activity chat) {
        // The chat ListView has header views, so its adapter is a HeaderViewListAdapter; the cast
        // reaches the wrapped ChatSessionAdapter. List positions count the header, which is why
        // the receive-status test clicks position 1 for the first message.
        ListView list = chat.findViewById(R.id.xlv_chat);
        return (ChatSessionAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Message i of a chat (negative: from the end), and its bubble as the adapter draws it. */
    private static Conversation message(Activity chat, int i) {
        // A negative i counts from the end: with 12 messages, -1 gives index 11, the newest.
        return (Conversation) chatAdapter(chat).getItem(i < 0 ? chatAdapter(chat).getCount() + i : i);
    }

    private static View bubble(Activity chat, int i) {
        int at = i < 0 ? chatAdapter(chat).getCount() + i : i;
        // A null convertView makes the adapter draw a fresh bubble, whatever the ListView happens
        // to show.
        return chatAdapter(chat).getView(at, null, chat.findViewById(R.id.xlv_chat));
    }

    private static void sendText(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_msg_content)).setText(text);
        // The text is set before the click because sending reads the field at click time.
        chat.findViewById(R.id.btn_send_msg).performClick();
    }

    private static ConversationItem session(int targetId) {
        // SessionManager.sessions is the in-memory list the home screen draws; a null result lets
        // tests wait for a row to load or check that it went away.
        for (ConversationItem item : SessionManager.sessions) {
            if (item.getChatType().getTargetId() == targetId) {
                return item;
            }
        }
        return null;
    }

    /** The index of targetId's row (a session or a contact) in a list; row: as the adapter draws it. */
    private static int indexOf(ListView list, int targetId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Session lists hold ConversationItem and contact lists hold ChatType directly; any
            // other item type throws ClassCastException here.
            ChatType t = item instanceof ConversationItem ? ((ConversationItem) item).getChatType() : (ChatType) item;
            if (t.getTargetId() == targetId) {
                return i;
            }
        }
        return -1;
    }

    private static View row(ListView list, int targetId) {
        int i = indexOf(list, targetId);
        // Null when the row is absent, so assertNull(row(...)) checks a removal.
        return i < 0 ? null : list.getAdapter().getView(i, null, list);
    }

    /** Clicks an item of the popup menu shown last. */
    private static void clickMenu(String title) {
        // Menus here are popup windows, so the latest one the application shadow recorded is the
        // menu just opened.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the title, ignoring case; the
        // first match is clicked.
        menu.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("menu item " + title, found.isEmpty());
        found.get(0).performClick();
    }

    /** Read under the server's lock, as requests may be changing the store. */
    private int count(int ownerId, int targetId) {
        // The store's message lists can be changed by requests, so they are read while holding the
        // same lock.
        synchronized (server) {
            return st.messagesIn(ownerId, targetId).size();
        }
    }

    private Store.Msg lastSent(int targetId) {
        // 1001 is the owner id of the account signed in as 13800000001; callers wait for the count
        // first, so the list is not empty here.
        List<Store.Msg> sent = st.messagesIn(1001, targetId);
        return sent.get(sent.size() - 1);
    }

    private byte[] uploaded(String url) {
        // Returns null when no upload has that URL, which fails the byte comparison that follows.
        for (Store.Upload u : st.uploads.values()) {
            if (u.url.equals(url)) {
                return u.bytes;
            }
        }
        return null;
    }

    private static int imageRes(View parent, int id) {
        // The resource id the drawable came from lets tests compare status icons without comparing
        // bitmaps.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Renames the group of a chat through its menu and EditGroupNameActivity, and hands the result back. */
    private void rename(ChatSessionActivity chat, String name) {
        chat.findViewById(R.id.iv_top_setting).performClick();
        clickMenu("修改名称");
        // The edit screen is started for a result, so the chat learns of the new name only after
        // receiveResult below.
        Intent intent = shadowOf(chat).getNextStartedActivityForResult().intent;
        EditGroupNameActivity edit = launch(intent);
        ((EditText) edit.findViewById(R.id.et_group_name)).setText(name);
        edit.findViewById(R.id.btn_submit).performClick();
        // Submitting waits on the server, and the edit screen finishes only once that answer
        // arrives.
        waitFor("rename", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The result carries no data; the chat has to pick up the new name by itself.
        shadowOf(chat).receiveResult(intent, Activity.RESULT_OK, null);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Dialog button handlers run on the main looper. */
    private static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the tasks the click queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm(String message) {
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        clickOk();
    }

    private static void waitForToast(String text) {
        // Toasts follow server answers, so the latest toast text is polled rather than read once.
        waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sessionListShowsServerSessionsStatRowsAndRemoves() throws Exception {
        giveHeadImage("13800000002");
        LoginedHomeActivity home = login("13800000001", null);
        ListView list = home.findViewById(R.id.lv_session_list);
        // -200 is the id of the audit stat row, which is loaded separately from the server's
        // sessions.
        waitFor("sessions and the audit row", () -> session(6001) != null && session(-200) != null);
        assertReusedRowDropsImage(list, indexOf(list, 2001), indexOf(list, 6001), R.id.iv_head_img);

        View discussion = row(list, 6001);
        assertEquals("家委会讨论组", text(discussion, R.id.tv_target_name));
        assertEquals("我建议去植物园。", text(discussion, R.id.tv_last_msg));
        // The time is formatted with the app's own formatter from the stored timestamp, so the
        // check does not hang on a fixed clock format.
        assertEquals(StringUtils.formatTime(st.session(1001, 6001).lastMsgTimestamp), text(discussion, R.id.tv_last_time));
        assertEquals("1", text(discussion, R.id.tv_new_msg_hint));
        assertEquals("李明爸爸", text(row(list, 2001), R.id.tv_target_name));
        assertStatRowOpens(home, list, -200, "验证消息", "明天一起去图书馆吗？", AuditMsgListActivity.class);

        // The listener is called directly; a null view is enough because only the position is
        // used.
        list.getOnItemLongClickListener().onItemLongClick(list, null, indexOf(list, 2001), 0);
        confirm("您确定要删除该聊天信息吗");
        waitForToast("删除成功");
        assertNull(row(list, 2001));
        // Deletion marks the session hidden on the server and removes the row from the list.
        assertTrue(st.session(1001, 2001).hidden);

        // with nothing in memory a new list draws the cached rows before the server answers
        waitForAnswers(); // the removal's reloads must not land after the memory is cleared
        // Holding the server's lock keeps requests from answering while the new list is drawn, so
        // the rows it shows can only come from the local cache.
        synchronized (server) {
            SessionManager.sessions.clear();
            ListView cached = ((Activity) launch(new Intent(context, LoginedHomeActivity.class))).findViewById(R.id.lv_session_list);
            assertEquals("我建议去植物园。", text(row(cached, 6001), R.id.tv_last_msg));
            assertNull(row(cached, 2001));
            // The stat row comes only from the server, so it is missing from the cached list.
            assertNull(row(cached, -200));
        }

        LoginedHomeActivity parent = login("13800000002", "家长");
        ListView roles = parent.findViewById(R.id.lv_session_list);
        // -100 is the row for messages sent to the account's other roles; it appears only after
        // the parent role is chosen.
        waitFor("other-role row", () -> session(-100) != null);
        assertStatRowOpens(parent, roles, -100, "来自其他身份的消息", "李老师，明天的教研会改到下午了。",
                OtherRoleMsgListActivity.class);
    }

    /** A stat row shows its name, last message and one unread, and a tap on it opens its list. */
    private static void assertStatRowOpens(Activity home, ListView list, int id, String name, String lastMsg,
            Class<? extends Activity> opens) {
        View row = row(list, id);
        assertEquals(name, text(row, R.id.tv_target_name));
        assertEquals(lastMsg, text(row, R.id.tv_last_msg));
        assertEquals("1", text(row, R.id.tv_new_msg_hint));
        shadowOf(list).performItemClick(indexOf(list, id));
        // The tap must start the stat row's own list screen, checked by class name.
        assertEquals(opens.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chatOpensNewestPullsOlderMarksReadAndSendsText() {
        LoginedHomeActivity home = login("13800000001", null);
        ChatSessionActivity chat = openChat(home, 6001);
        // Opening the chat both loads its two messages and clears the unread count on the server.
        waitFor("first messages and read mark", () -> chatAdapter(chat).getCount() == 2 && st.session(1001, 6001).unread == 0);
        assertEquals("张小华妈妈", text(bubble(chat, 1), R.id.tv_other_name));

        // Ten sends are fired back to back without waiting for any answer.
        for (int i = 1; i <= 10; i++) {
            sendText(chat, "消息" + i);
        }
        // Counted in member 2002's copy of the group: 2 earlier messages plus 10 sent make 12, and
        // level 1 on the newest bubble marks the send as done.
        waitFor("ten messages stored", () -> count(2002, 6001) == 12 && message(chat, -1).getLevel() == 1);
        View last = bubble(chat, -1);
        assertEquals("消息10", text(last, R.id.tv_self_msg_content));
        assertEquals(View.GONE, last.findViewById(R.id.tv_self_send_msg_status).getVisibility());
        // Index 11 is the last of the 12 stored messages, so the order of sends is kept.
        assertEquals("消息10", st.messagesIn(2002, 6001).get(11).content);
        ListView list = home.findViewById(R.id.lv_session_list);
        waitFor("list shows the last message", () -> "消息10".equals(text(row(list, 6001), R.id.tv_last_msg)));

        ChatSessionActivity again = openChat(home, 6001);
        // Reopening loads only the newest page of ten, the ten sends with the first of them on
        // top.
        waitFor("newest ten", () -> chatAdapter(again).getCount() == 10 && "消息1".equals(message(again, 0).getContent()));
        // onRefresh asks for the page before the oldest shown, bringing in the two older messages.
        again.onRefresh();
        waitFor("older two", () -> chatAdapter(again).getCount() == 12);
        assertEquals("家委会成员请讨论一下春游的安排。", message(again, 0).getContent());

        LoginedHomeActivity other = login("13800000004", null);
        ListView otherList = other.findViewById(R.id.lv_session_list);
        waitFor("the other account's row", () -> row(otherList, 6001) != null);
        assertEquals("消息10", text(row(otherList, 6001), R.id.tv_last_msg));
        // The other account's unread badge counts the ten new messages on top of what it already
        // had unread.
        assertEquals("11", text(row(otherList, 6001), R.id.tv_new_msg_hint));
        ChatSessionActivity seen = openChat(other, 6001);
        waitFor("messages for the other account", () -> chatAdapter(seen).getCount() == 10);
        View received = bubble(seen, -1);
        assertEquals(View.VISIBLE, received.findViewById(R.id.layout_other_msg).getVisibility());
        assertEquals("消息10", text(received, R.id.tv_other_msg_content));
        assertEquals("王芳", text(received, R.id.tv_other_name));
        received.findViewById(R.id.iv_other_head_img).performClick();
        Intent info = waitForStart(seen, ChatTargetInfoActivity.class);
        // The head image of a received bubble opens info about its sender, account 1001.
        assertEquals(1001, ((ChatType) info.getSerializableExtra("chatTarget")).getTargetId());
    }

    @Test
    public void picturesFromGalleryAndCameraAreSentAndZoom() throws Exception {
        ChatSessionActivity chat = openChat(login("13800000001", null), 2001);
        waitFor("messages", () -> chatAdapter(chat).getCount() == 2);
        chat.findViewById(R.id.iv_more_funcs).performClick();
        chat.findViewById(R.id.iv_func_select_pic).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2};
        File picked = new File(context.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), png);
        // The gallery result carries the picked file's URI as its data; the upload must hold
        // exactly the written bytes.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor("gallery picture sent", () -> count(1001, 2001) == 3 && message(chat, -1).getLevel() == 1);
        String url = lastSent(2001).imgUrl;
        assertArrayEquals(png, uploaded(url));
        View picture = bubble(chat, -1).findViewById(R.id.iv_self_msg_img);
        assertEquals(View.VISIBLE, picture.getVisibility());
        picture.performClick();
        // Tapping the sent picture opens the zoom screen with the uploaded URL.
        assertEquals(url, waitForStart(chat, ImageZoomDialogActivity.class).getStringExtra("img_url"));

        chat.findViewById(R.id.iv_func_camera).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        byte[] jpeg = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 0, 16, (byte) 0xff, (byte) 0xd9};
        // The app chooses the output file and passes it as EXTRA_OUTPUT; the test writes that file
        // before returning, so the result needs no data.
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), jpeg);
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor("camera picture sent", () -> count(1001, 2001) == 4 && message(chat, -1).getLevel() == 1);
        assertArrayEquals(jpeg, uploaded(lastSent(2001).imgUrl));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void voiceIsRecordedSentAndPlayedBack() throws Exception {
        ChatSessionActivity chat = openChat(login("13800000001", null), 2001);
        waitFor("messages", () -> chatAdapter(chat).getCount() == 2);
        chat.findViewById(R.id.iv_display_record_voice).performClick();
        View record = chat.findViewById(R.id.btn_record_voice);
        // Touching down starts recording, which creates the recorder read below.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The recorder is private, so reflection reaches it to learn the output path the shadow
        // recorder was given.
        Field recorder = ChatSessionActivity.class.getDeclaredField("mMediaRecorder");
        recorder.setAccessible(true);
        // the microphone: the bytes the recorder would have written
        byte[] amr = "#!AMR\nvoice-bytes".getBytes(StandardCharsets.US_ASCII);
        Files.write(new File(shadowOf((MediaRecorder) recorder.get(chat)).getOutputPath()).toPath(), amr);
        // Holding for over a second makes the clip last at least 1000 ms, as asserted below.
        Thread.sleep(1100);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor("voice sent", () -> count(1001, 2001) == 3 && message(chat, -1).getLevel() == 1);
        Store.Msg voice = lastSent(2001);
        assertArrayEquals(amr, uploaded(voice.voiceUrl));
        assertTrue(voice.voiceDuration >= 1000 && voice.voiceDuration < 5000);
        View bubble = bubble(chat, -1);
        assertEquals(View.VISIBLE, bubble.findViewById(R.id.layout_self_voice_info).getVisibility());
        // A recording of 1100 ms is shown as whole seconds, 1'.
        assertEquals("1'", text(bubble, R.id.tv_self_voice_length));

        Conversation msg = message(chat, -1);
        // The voice is downloaded into the app's storage directory under a name built from the
        // message id.
        File local = new File(StorageUtil.getEchatDir(), "m-" + msg.getMsgId() + ".voice");
        // The shadow player only prepares data sources it has media info for; 500 ms gives the
        // clip a short length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getAbsolutePath()), new MediaInfo(500, 0));
        bubble.findViewById(R.id.layout_self_voice_info).performClick();
        waitFor("download and play", () -> local.exists() && local.length() == amr.length && msg.isPlayingVoice()
                && shadowOf(Looper.getMainLooper()).isIdle());
        assertArrayEquals(amr, Files.readAllBytes(local.toPath()));
        Field players = ChatSessionAdapter.class.getDeclaredField("mPlayingVoiceMap");
        players.setAccessible(true);
        // The adapter keeps one player per message id; the map is private, hence reflection.
        MediaPlayer player = ((Map<Long, MediaPlayer>) players.get(chatAdapter(chat))).get(msg.getMsgId());
        // Moving the clock one second passes the 500 ms end of the clip, firing its completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(msg.isPlayingVoice());
        // the player that played the clip to its end is released
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void timedSendInAMassGroupIsPendingAndCancelled() {
        ChatSessionActivity chat = openChat(login("13800000001", null), 7001);
        waitFor("messages", () -> chatAdapter(chat).getCount() == 1);
        chat.findViewById(R.id.iv_more_funcs).performClick();
        chat.findViewById(R.id.iv_func_set_will_send_time).performClick();
        // Sending is disabled while the timed-send panel is open.
        assertFalse(chat.findViewById(R.id.btn_send_msg).isEnabled());
        // confirmed without the pickers: the current date and time
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        chat.findViewById(R.id.btn_confirm_will_send_datetime).performClick();
        assertEquals(today, text(chat.getWindow().getDecorView(), R.id.tv_will_send_time).substring(0, 10));
        chat.findViewById(R.id.iv_func_set_will_send_time).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        chat.findViewById(R.id.btn_will_send_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, as DatePickerDialog expects, so they pass through
        // unchanged.
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        clickOk();
        chat.findViewById(R.id.btn_will_send_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 30);
        clickOk();
        chat.findViewById(R.id.btn_confirm_will_send_datetime).performClick();
        // The expected label is tomorrow's date plus the picked 10:30.
        String when = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getTime()) + " 10:30";
        assertEquals(when, text(chat.getWindow().getDecorView(), R.id.tv_will_send_time));
        sendText(chat, "明天上午十点半家访");
        waitFor("timed message stored", () -> count(1001, 7001) == 2 && message(chat, -1).getLevel() == 1);
        Store.Msg timed = lastSent(7001);
        // A timerStatus of 0 is the pending state; cancelling below turns it into 2.
        assertEquals(0, timed.timerStatus);
        assertEquals(when, StringUtils.formatTime(timed.willSendTimestamp));
        // The receiver's conversation with 1001 still holds two messages, so the timed message has
        // not been delivered.
        assertEquals(2, st.messagesIn(2002, 1001).size());
        View pending = bubble(chat, -1);
        assertEquals(View.VISIBLE, pending.findViewById(R.id.layout_self_will_send_info).getVisibility());
        assertEquals(when, text(pending, R.id.tv_self_will_send_time));

        // A long press on the message text opens the menu holding the cancel item.
        pending.findViewById(R.id.tv_self_msg_content).performLongClick();
        clickMenu("取消发送");
        confirm("您确实要取消该消息的发送吗？");
        waitForToast("取消发送成功");
        assertEquals(2, timed.timerStatus);
        assertEquals(2, message(chat, -1).getState());
        assertEquals(4, timed.receivers.get(0).msgStatus);
    }

    @Test
    public void publicAccountShowsItsMenuAndOpensThePages() {
        login("13800000001", null);
        ChatType account = new ChatType();
        account.setTargetId(8001);
        account.setCode(11);
        account.setName("实验小学");
        // The public account is not in the session list, so its chat is opened directly with a
        // hand-built target; code 11 selects that kind of target.
        ChatSessionActivity chat = launch(new Intent(context, ChatSessionActivity.class).putExtra("chatTarget", account));
        waitFor("menu", () -> chat.findViewById(R.id.layout_top_menus).getVisibility() == View.VISIBLE);
        View intro = chat.findViewById(R.id.layout_menu_item0);
        assertEquals("学校简介", text(intro, R.id.tv_title));
        // The account has two menu items, so the third slot stays invisible.
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.layout_menu_item2).getVisibility());
        intro.performClick();
        Intent page = waitForStart(chat, CommonLoginWebviewActivity.class);
        assertEquals("http://m.campus-portal.example/school/intro.html", page.getStringExtra("url"));
        // The second item opens a popup of sub-items rather than a page.
        chat.findViewById(R.id.layout_menu_item1).performClick();
        clickMenu("校历");
        assertEquals("http://m.campus-portal.example/school/calendar.html",
                waitForStart(chat, CommonLoginWebviewActivity.class).getStringExtra("url"));
    }

    @Test
    public void massMessageReceiveStatusListsEachReceiver() throws Exception {
        giveHeadImage("13800000004");
        ChatSessionActivity chat = openChat(login("13800000001", null), 7001);
        waitFor("messages", () -> chatAdapter(chat).getCount() == 1);
        // Position 1 is the first message, as position 0 is the list header.
        shadowOf((ListView) chat.findViewById(R.id.xlv_chat)).performItemClick(1);
        Intent intent = waitForStart(chat, MassMsgReceiveStatusDetailActivity.class);
        Store.Msg sent = st.messagesIn(1001, 7001).get(0);
        // The detail screen receives the id of the mass message whose receivers it lists.
        assertEquals(sent.msgId, intent.getLongExtra("msgId", 0));
        MassMsgReceiveStatusDetailActivity detail = launch(intent);
        ListView list = detail.findViewById(R.id.list);
        waitFor("receivers", () -> list.getAdapter().getCount() == 2);
        View zhang = list.getAdapter().getView(0, null, list);
        View zhao = list.getAdapter().getView(1, null, list);
        assertEquals("张丽", text(zhang, R.id.tv_target_name));
        assertEquals("赵敏", text(zhao, R.id.tv_target_name));
        assertEquals(R.drawable.user_message_received, imageRes(zhang, R.id.iv_receive_push_msg_status));
        assertEquals(R.drawable.user_mail_received, imageRes(zhang, R.id.iv_receive_sms_status));
        assertEquals(R.drawable.user_mail_unknown, imageRes(zhao, R.id.iv_receive_sms_status));
        // Stored SMS status 3 is drawn with the received icon and status 4 with the unknown icon.
        assertEquals(3, sent.receivers.get(0).smsStatus);
        assertEquals(4, sent.receivers.get(1).smsStatus);
        assertReusedRowDropsImage(list, 0, 1, R.id.iv_head_img);
    }

    @Test
    public void groupMembersInviteRemoveRenameAndClose() throws Exception {
        giveHeadImage("13800000002");
        LoginedHomeActivity home = login("13800000001", null);
        ChatSessionActivity chat = openChat(home, 6001);
        waitFor("messages", () -> chatAdapter(chat).getCount() == 2);

        chat.findViewById(R.id.iv_top_setting).performClick();
        clickMenu("成员");
        ChatSessionMemberActivity members = launch(waitForStart(chat, ChatSessionMemberActivity.class));
        GridView grid = members.findViewById(R.id.gridview);
        waitFor("members", () -> grid.getAdapter().getCount() == 3);
        assertEquals("王芳", text(grid.getAdapter().getView(0, null, grid), R.id.tv_name));
        assertEquals("李强", text(grid.getAdapter().getView(1, null, grid), R.id.tv_name));
        assertReusedRowDropsImage(grid, 1, 0, R.id.iv_head_img);
        // Position 1 is the second member; position 0 is the signed-in account, long-pressed near
        // the end.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        confirm("您确实要删除该成员吗？");
        waitFor("member removed", () -> grid.getAdapter().getCount() == 2);
        assertFalse(st.target(6001).members.contains(2001));

        chat.findViewById(R.id.iv_top_setting).performClick();
        clickMenu("邀请用户");
        Intent invite = shadowOf(chat).getNextStartedActivityForResult().intent;
        SelectUsersFromContactsActivity select = launch(invite);
        ListView contacts = select.findViewById(R.id.lv_session_list);
        // Contacts that are already members (2002) and the public account (8001) are left out;
        // 2001, removed above, is offered again.
        waitFor("contacts with group members", () -> indexOf(contacts, 1002) >= 0 && indexOf(contacts, 2001) >= 0);
        assertEquals(-1, indexOf(contacts, 2002));
        assertEquals(-1, indexOf(contacts, 8001));
        assertReusedRowDropsImage(contacts, indexOf(contacts, 1002), indexOf(contacts, 3001), R.id.iv_head_img);
        ((CheckBox) contacts.getAdapter().getView(indexOf(contacts, 1002), null, contacts)
                .findViewById(R.id.chk_checked)).performClick();
        select.findViewById(R.id.btn_confirm).performClick();
        // Confirming finishes the picker at once, before any server call.
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The chat sends the invitation only when it gets the result back.
        shadowOf(chat).receiveResult(invite, Activity.RESULT_OK, null);
        waitForToast("邀请成功");
        // The invited contact is appended after the remaining members.
        assertEquals(Arrays.asList(1001, 2002, 1002), st.target(6001).members);

        rename(chat, "春游筹备组");
        assertEquals("春游筹备组", st.target(6001).name);
        assertEquals("春游筹备组", text(chat.getWindow().getDecorView(), R.id.tv_session_name));
        ListView list = home.findViewById(R.id.lv_session_list);
        // The home list takes the new name too, not just the chat title.
        assertEquals("春游筹备组", text(row(list, 6001), R.id.tv_target_name));

        // Long-pressing the signed-in account offers to close the group instead of removing a
        // member.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        confirm("您不能够从成员中删除自己。请问您是否要关闭该讨论组？");
        waitForToast("关闭该讨论组成功");
        // Status 4 marks the group closed, and its session leaves the in-memory list.
        assertEquals(4, st.target(6001).status);
        assertNull(session(6001));

        ChatSessionActivity mass = openChat(home, 7001);
        waitFor("mass group", () -> chatAdapter(mass).getCount() == 1);
        // A mass group is renamed through the same menu and screen.
        rename(mass, "重点家长");
        assertEquals("重点家长", st.target(7001).name);
        assertEquals("重点家长", text(mass.getWindow().getDecorView(), R.id.tv_session_name));
        assertEquals("重点家长", text(row(list, 7001), R.id.tv_target_name));
    }

    @Test
    public void emptyTextIsNotSentAndAFailedSendIsMarked() {
        ChatSessionActivity chat = openChat(login("13800000001", null), 6001);
        waitFor("messages", () -> chatAdapter(chat).getCount() == 2);
        // Clicking send with an empty field only shows a toast and adds no bubble.
        chat.findViewById(R.id.btn_send_msg).performClick();
        waitForToast("您还没有输入内容");
        assertEquals(2, chatAdapter(chat).getCount());

        synchronized (server) {
            // The group is closed on the server behind the app's back, so the next send is
            // refused.
            st.target(6001).status = 4;
        }
        sendText(chat, "还在吗");
        // Level 2 marks a failed send; the bubble shows the server's reason, and the store keeps
        // its two messages.
        waitFor("failed send", () -> message(chat, -1).getLevel() == 2);
        View failed = bubble(chat, -1);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.tv_self_send_msg_status).getVisibility());
        assertEquals("该讨论组已关闭", text(failed, R.id.tv_self_send_msg_status));
        assertEquals(2, st.messagesIn(1001, 6001).size());
    }
}
