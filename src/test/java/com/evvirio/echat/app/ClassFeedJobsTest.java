/*
 * Exercises the class feed of class 301 through its real screens, with a stub server behind them
 * whose store the tests both seed and inspect. Each test logs in and reaches the feed by tapping
 * the tools grid, as openFeed does, then acts through rows, the popup menu, dialogs and the detail
 * and compose screens. The row helpers read the list adapter directly and build each row view
 * fresh, so they see what the adapter would render at that moment. Every store read or write is
 * wrapped in synchronized (server). Results that arrive asynchronously are awaited with waitFor
 * before any assertion.
 */
package com.evvirio.echat.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evvirio.echat.app.activity.clsgourp.ClassGroupActivity;
import com.evvirio.echat.app.activity.clsgourp.ClassGroupByUserActivity;
import com.evvirio.echat.app.activity.clsgourp.ClassGroupSendContext;
import com.evvirio.echat.app.activity.home.LoginedHomeActivity;
import com.evvirio.echat.app.activity.login.LoginActivity;
import com.evvirio.echat.app.model.GroupInfo;
import com.evvirio.echat.app.view.xlistview.XListView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Store;

/** The class feed (班级圈): list, likes, comments, removing and posting, from the screens to the stub server. */
public class ClassFeedJobsTest extends AppTestBase {
    /**
     * These are the starts of the two feeds class 301 holds when each test begins. The helpers
     * match rows by prefix, so the full texts never need to be spelled out.
     */
    private static final String TRIP = "下周三组织春游";
    private static final String CRAFT = "今天孩子们的手工作品展示";

    /**
     * Set by openFeed and driven by backToFeed, so each test must call openFeed before it can
     * return to the feed.
     */
    private ActivityController<ClassGroupActivity> feedScreen;

    /** Logs in, opens the tools tab and clicks class 301's tool, as a user would. */
    private ClassGroupActivity openFeed(String phone) {
        LoginedHomeActivity home = loginFromForm(phone, "123456");
        home.findViewById(R.id.tab_tool).performClick();
        // The grid fills asynchronously after the tab switch, so the loop below needs the adapter
        // to be populated first.
        waitFor("tools", () -> home.findViewById(R.id.gridview_tools) != null
                && ((GridView) home.findViewById(R.id.gridview_tools)).getCount() > 0);
        GridView grid = home.findViewById(R.id.gridview_tools);
        // Each cell is built fresh from the adapter to read its title. Every cell with the
        // matching title is clicked, because nothing breaks out of the loop.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (((TextView) cell.findViewById(R.id.tv_name)).getText().toString().equals("三年级一班班级圈")) {
                grid.performItemClick(cell, i, i);
            }
        }
        // The started intent is caught and relaunched under this test's own controller, so
        // backToFeed can later drive that screen's lifecycle.
        Intent open = waitForStart(home, ClassGroupActivity.class);
        feedScreen = Robolectric.buildActivity(ClassGroupActivity.class, open).setup();
        ClassGroupActivity feed = feedScreen.get();
        // The first page arrives asynchronously; a non-empty content list means it has loaded.
        waitFor("first page", () -> !contents(feed).isEmpty());
        return feed;
    }

    private static XListView list(Activity a) {
        return a.findViewById(R.id.class_group_list_view);
    }

    /** The text each row shows in its content line, top to bottom. */
    private static List<String> contents(Activity a) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list(a).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only GroupInfo items count, so extra rows the adapter adds, such as the load-more
            // footer, are skipped.
            if (adapter.getItem(i) instanceof GroupInfo) {
                out.add(text(adapter.getView(i, null, list(a)), R.id.txturldesc));
            }
        }
        return out;
    }

    /** The row whose content line starts with the given text. */
    private static View row(Activity a, String content) {
        // Returns null when no row matches. removeOwnFeed relies on this to see a feed disappear.
        int i = position(a, content);
        return i < 0 ? null : list(a).getAdapter().getView(i, null, list(a));
    }

    private static int position(Activity a, String content) {
        ListAdapter adapter = list(a).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matches on the item's getAvatarUrl value rather than on rendered text, so no view is
            // built while searching. The first match wins.
            if (adapter.getItem(i) instanceof GroupInfo
                    && ((GroupInfo) adapter.getItem(i)).getAvatarUrl().startsWith(content)) {
                return i;
            }
        }
        return -1;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * A depth-first search for a TextView whose whole text equals want. It returns null when none
     * is found, so clickMenu throws a NullPointerException for an entry that is not in the menu.
     */
    private static View viewWithText(View root, String want) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(want)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), want);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks an entry of the popup menu BaseActivity shows last. */
    private void clickMenu(String title) {
        // Takes the popup window that the application's shadow recorded last, so this call must
        // follow the click that opens the menu.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        viewWithText(menu, title).performClick();
    }

    private static void confirmDialog() {
        // Presses the positive button of the most recent alert dialog, so it must follow the
        // action that shows that dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Leaves the feed screen for another one and comes back, as the back key does. */
    private void backToFeed() {
        // Running stop, restart and start gives the screen the same callbacks it gets when
        // returning from another screen. A bare pause and resume would skip onRestart and onStart.
        feedScreen.pause().stop().restart().start().resume();
    }

    private Store.Feed stored(String contentStart) {
        // Returns the first feed of class 301 whose content starts with the text, or null if there
        // is none.
        synchronized (server) {
            for (Store.Feed f : server.store().feedsOf(301)) {
                if (f.content.startsWith(contentStart)) {
                    return f;
                }
            }
        }
        return null;
    }

    private void addFeed(long id, int sender, String content, long minutesAgo) {
        synchronized (server) {
            Store.Feed f = new Store.Feed();
            f.feedId = id;
            f.classId = 301;
            f.senderId = sender;
            f.content = content;
            // Back-dates the feed from the store's clock. For example, minutesAgo 2000 gives now
            // minus 120,000,000 ms, so larger values sort lower in a newest-first list.
            f.timestamp = server.store().now() - minutesAgo * 60000L;
            // The map is keyed by feed id, so reusing an id replaces the feed stored under it.
            server.store().feeds.put(id, f);
        }
    }

    /** Drags the list down past its header, as a finger pulling for newer feeds. */
    private static void pullDown(XListView list) {
        // All three events share the down time t. The single move from y 0 to y 800 drags far
        // enough that the list refreshes on release.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 800, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 800, 0));
    }

    /** Holds a finger on the view past the long-press time, then lifts it. */
    private static void longPress(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Idling past the tap timeout plus twice the long-press timeout lets the long-press
        // callback run while the finger is still down. The final idle runs whatever the up event
        // posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + 2L * ViewConfiguration.getLongPressTimeout()));
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void feedShowsNewestFirstPullsNewerAndLoadsOlder() throws Exception {
        // Adds nine older feeds, 2000 to 2008 minutes old, so 旧动态0 is the newest of them and 旧动态8
        // the oldest. A first page of 10 rows then holds the two seeded feeds plus 旧动态0 through
        // 旧动态7, which leaves 旧动态8 for the next page.
        for (int i = 0; i < 9; i++) {
            addFeed(900 + i, 3001, "旧动态" + i, 2000 + i);
        }
        giveHeadImage("13800000001");
        ClassGroupActivity feed = openFeed("13800000001");
        assertEquals("三年级一班班级圈", text(feed.getWindow().getDecorView(), R.id.title_content));
        List<String> page = contents(feed);
        assertEquals(10, page.size());
        assertTrue(page.get(0).startsWith(CRAFT));
        assertTrue(page.get(1).startsWith(TRIP));
        assertEquals("旧动态7", page.get(9));
        View trip = row(feed, TRIP);
        assertEquals("王芳", text(trip, R.id.txtusername));
        assertEquals("春游通知", text(trip, R.id.txtcontext));
        assertEquals(View.GONE, trip.findViewById(R.id.ivurlpic).getVisibility());
        // The likers line puts two spaces before each name.
        assertEquals("  李强  张丽", text(trip, R.id.tv_chat_room_favour));
        assertEquals("李强:收到，谢谢老师", text(trip, R.id.tv_comment_0));
        assertEquals("王芳回复李强:不客气", text(trip, R.id.tv_comment_1));
        // A feed whose title line is empty hides that line entirely.
        assertEquals(View.GONE, row(feed, CRAFT).findViewById(R.id.txtcontext).getVisibility());
        assertReusedRowDropsImage(list(feed), position(feed, TRIP), position(feed, CRAFT), R.id.userhead);

        // The last adapter position is the load-more footer, not a GroupInfo, and clicking its
        // first child asks for the next page.
        View footer = list(feed).getAdapter().getView(list(feed).getAdapter().getCount() - 1, null, list(feed));
        ((ViewGroup) footer).getChildAt(0).performClick();
        // A count of 11 means exactly one older feed arrived: 旧动态8.
        waitFor("older page", () -> contents(feed).size() == 11);
        assertEquals("旧动态8", contents(feed).get(10));

        // A feed dated now sorts to the top. The pull must fetch it while keeping the 11 rows
        // already shown, which makes 12.
        addFeed(999, 2001, "刚发的新动态", 0);
        pullDown(list(feed));
        waitFor("newer feed", () -> contents(feed).size() == 12);
        assertEquals("刚发的新动态", contents(feed).get(0));
        assertEquals("李强", text(row(feed, "刚发的新动态"), R.id.txtusername));
    }

    @Test
    public void likeAndUnlikeChangeTheLikers() {
        ClassGroupActivity feed = openFeed("13800000001");
        // remind_btn opens the popup menu that clickMenu taps. Its entry reads as like or unlike
        // depending on whether this user has already liked the feed.
        row(feed, CRAFT).findViewById(R.id.remind_btn).performClick();
        clickMenu("赞");
        waitFor("liker shown", () -> text(row(feed, CRAFT), R.id.tv_chat_room_favour).equals("  王芳"));
        assertEquals("您已点赞", ShadowToast.getTextOfLatestToast());
        // The store keeps likers as user ids, and 1001 is the user who logs in here.
        assertEquals(List.of(1001), stored(CRAFT).favours);

        row(feed, CRAFT).findViewById(R.id.remind_btn).performClick();
        clickMenu("取消点赞");
        // With no likers left, the whole like block hides, not just its text.
        waitFor("liker gone", () -> row(feed, CRAFT).findViewById(R.id.layoutzan).getVisibility() == View.GONE);
        assertEquals("您已取消点赞", ShadowToast.getTextOfLatestToast());
        assertTrue(stored(CRAFT).favours.isEmpty());
    }

    @Test
    public void commentReplyAndRemoveOwnComment() {
        ClassGroupActivity feed = openFeed("13800000001");
        row(feed, CRAFT).findViewById(R.id.remind_btn).performClick();
        clickMenu("评论");
        // The comment entry opens the detail screen. That screen finishes itself once the server
        // accepts the comment.
        ClassGroupByUserActivity detail = launch(waitForStart(feed, ClassGroupByUserActivity.class));
        ((EditText) detail.findViewById(R.id.et_comment)).setText("作品真漂亮");
        detail.findViewById(R.id.btn_rep).performClick();
        waitFor("comment sent", detail::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The feed only shows the new comment after it regains focus, so the return is simulated
        // before waiting for it.
        backToFeed();
        waitFor("comment shown", () -> text(row(feed, CRAFT), R.id.tv_comment_0).equals("王芳:作品真漂亮"));

        // tapping someone else's comment replies to that person
        row(feed, TRIP).findViewById(R.id.tv_comment_0).performClick();
        ClassGroupByUserActivity reply = launch(waitForStart(feed, ClassGroupByUserActivity.class));
        assertEquals("回复李强:", ((EditText) reply.findViewById(R.id.et_comment)).getHint().toString());
        ((EditText) reply.findViewById(R.id.et_comment)).setText("请准时到校");
        reply.findViewById(R.id.btn_rep).performClick();
        waitFor("reply sent", reply::isFinishing);
        // The reply is at index 2 because the trip feed already holds two comments. The stored
        // reply names the replied-to user as its receiver.
        Store.Comment stored = stored(TRIP).comments.get(2);
        assertEquals(1001, stored.senderId);
        assertEquals(2001, stored.receiverId);
        backToFeed();
        waitFor("reply shown", () -> text(row(feed, TRIP), R.id.tv_comment_2).equals("王芳回复李强:请准时到校"));

        // tapping one's own comment offers to remove it
        row(feed, CRAFT).findViewById(R.id.tv_comment_0).performClick();
        confirmDialog();
        waitFor("comment removed", () -> row(feed, CRAFT).findViewById(R.id.layoutreply).getVisibility() == View.GONE);
        assertTrue(stored(CRAFT).comments.isEmpty());
    }

    @Test
    public void removeOwnFeed() {
        ClassGroupActivity feed = openFeed("13800000001");
        // The delete label is empty on feeds sent by others. It only reads as delete on the user's
        // own feed.
        assertEquals("", text(row(feed, CRAFT), R.id.delete));
        View trip = row(feed, TRIP);
        assertEquals("删除", text(trip, R.id.delete));
        trip.findViewById(R.id.delete).performClick();
        confirmDialog();
        waitFor("feed gone", () -> row(feed, TRIP) == null);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Only the craft feed remains of the two seeded ones.
        assertEquals(1, contents(feed).size());
        assertEquals(null, stored(TRIP));
    }

    @Test
    public void detailShowsFeedAndItsCommentsByUser() {
        ClassGroupActivity feed = openFeed("13800000001");
        row(feed, TRIP).findViewById(R.id.txturldesc).performClick();
        ClassGroupByUserActivity detail = launch(waitForStart(feed, ClassGroupByUserActivity.class));
        ViewGroup comments = detail.findViewById(R.id.ll_comment);
        // The detail screen loads asynchronously; two comment views mean both stored comments have
        // arrived.
        waitFor("detail", () -> comments.getChildCount() == 2);
        assertEquals("王芳", text(detail.getWindow().getDecorView(), R.id.user_feed_username));
        assertEquals("春游通知", text(detail.getWindow().getDecorView(), R.id.user_feed_context));
        assertTrue(text(detail.getWindow().getDecorView(), R.id.user_feed_context_imgurl_txt).startsWith(TRIP));
        assertEquals("  李强  张丽", text(detail.getWindow().getDecorView(), R.id.tv_favourdesc));
        assertEquals("李强:收到，谢谢老师", text(comments.getChildAt(0), R.id.txtcomment));

        // a long press copies the comment and does not also tap it
        longPress(comments.getChildAt(0).findViewById(R.id.txtcomment));
        // The clipboard gets only the comment text, without the sender prefix the row shows. The
        // unchanged hint below shows that lifting the finger did not also count as a tap.
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("收到，谢谢老师", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("评论", ((EditText) detail.findViewById(R.id.et_comment)).getHint().toString());

        comments.getChildAt(0).findViewById(R.id.txtcomment).performClick();
        assertEquals("回复李强:", ((EditText) detail.findViewById(R.id.et_comment)).getHint().toString());

        // Child 1 is the user's own comment on the trip feed, so tapping it offers removal. The
        // likers line must stay as it was.
        comments.getChildAt(1).findViewById(R.id.txtcomment).performClick();
        confirmDialog();
        waitFor("own comment removed", () -> comments.getChildCount() == 1);
        assertEquals("  李强  张丽", text(detail.getWindow().getDecorView(), R.id.tv_favourdesc));
        assertEquals(1, stored(TRIP).comments.size());
        assertEquals(2001, stored(TRIP).comments.get(0).senderId);
    }

    @Test
    public void detailAfterTheLoginLapsedLeadsToLogin() {
        ClassGroupActivity feed = openFeed("13800000001");
        synchronized (server) {
            // Marks every login ticket as logged out, so the detail screen's next request is
            // rejected.
            server.store().tickets.values().forEach(t -> t.loggedOut = true);
        }
        row(feed, TRIP).findViewById(R.id.txturldesc).performClick();
        ClassGroupByUserActivity detail = launch(waitForStart(feed, ClassGroupByUserActivity.class));
        waitForStart(detail, LoginActivity.class);
        assertEquals("您的登录状态已失效，请重新登录！", ShadowToast.getTextOfLatestToast());
        // The rejected request sends the user to login, shows the lapsed-login toast and finishes
        // the detail screen.
        assertTrue(detail.isFinishing());
    }

    /** Opens the compose screen from the top-right menu entry. */
    private ActivityController<ClassGroupSendContext> compose(ClassGroupActivity feed, String entry) {
        // The top-right button opens a menu whose entries choose the kind of post.
        feed.findViewById(R.id.iv_top_setting).performClick();
        clickMenu(entry);
        // The feed starts the compose screen for a result. That intent is replayed into a fresh
        // controller.
        Intent intent = shadowOf(feed).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ClassGroupSendContext.class, intent).setup();
    }

    /** Sends, then returns to the feed with the result the compose screen set. */
    private void sendAndReturn(ClassGroupActivity feed, ClassGroupSendContext send, String text) {
        ((EditText) send.findViewById(R.id.et_feed_content)).setText(text);
        send.findViewById(R.id.btn_confirm).performClick();
        waitFor("feed posted", send::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        // The result is handed to the feed by hand, because a separately built activity's result
        // never reaches it. backToFeed then lets the feed reload so the new post shows at the top.
        shadowOf(feed).receiveResult(send.getIntent(), Activity.RESULT_OK, null);
        backToFeed();
        waitFor("posted feed on top", () -> contents(feed).get(0).equals(text));
    }

    @Test
    public void postTextCameraAndGalleryFeeds() throws Exception {
        ClassGroupActivity feed = openFeed("13800000001");

        ClassGroupSendContext send = compose(feed, "写一段话").get();
        // Text posts carry type 0, and classid carries the class the post goes to.
        assertEquals(0, send.getIntent().getIntExtra("type", -1));
        assertEquals(301, send.getIntent().getIntExtra("classid", 0));
        sendAndReturn(feed, send, "明天记得带雨伞");
        // A text-only post is stored with an empty image url and the sender's id.
        assertEquals("", stored("明天记得带雨伞").imgUrl);
        assertEquals(1001, stored("明天记得带雨伞").senderId);

        send = compose(feed, "拍照").get();
        // The camera intent carries an output uri. The test writes three bytes to that path before
        // returning RESULT_OK, as the camera would.
        Intent camera = shadowOf(send).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(out.getPath()).toPath(), new byte[] {1, 2, 3});
        shadowOf(send).receiveResult(camera, Activity.RESULT_OK, null);
        // The preview becomes visible once the captured picture is received.
        assertEquals(View.VISIBLE, send.findViewById(R.id.iv_feed_image).getVisibility());
        sendAndReturn(feed, send, "课堂照片");
        assertUploaded(stored("课堂照片").imgUrl, new byte[] {1, 2, 3});
        assertEquals(View.VISIBLE, row(feed, "课堂照片").findViewById(R.id.ivurlpic).getVisibility());

        send = compose(feed, "发表图片").get();
        Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery result carries a file uri in its data, pointing at four bytes written to the
        // cache directory.
        File picked = new File(context.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), new byte[] {4, 5, 6, 7});
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        sendAndReturn(feed, send, "相册里的图片");
        assertUploaded(stored("相册里的图片").imgUrl, new byte[] {4, 5, 6, 7});
    }

    /**
     * Finds the upload whose url equals the feed's stored image url, then checks its bytes and
     * that user 1001 uploaded it. It fails when no upload matches.
     */
    private void assertUploaded(String url, byte[] bytes) {
        synchronized (server) {
            for (Store.Upload u : server.store().uploads.values()) {
                if (u.url.equals(url)) {
                    assertTrue(Arrays.equals(bytes, u.bytes));
                    assertEquals(1001, u.uploaderId);
                    return;
                }
            }
        }
        throw new AssertionError("no upload at " + url);
    }

    @Test
    public void emptyCommentIsRefused() {
        ClassGroupActivity feed = openFeed("13800000001");
        row(feed, CRAFT).findViewById(R.id.txturldesc).performClick();
        ClassGroupByUserActivity detail = launch(waitForStart(feed, ClassGroupByUserActivity.class));
        // Sending with an empty box makes no request, so idling once is enough to show the refusal
        // toast.
        detail.findViewById(R.id.btn_rep).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        assertTrue(stored(CRAFT).comments.isEmpty());
    }

    @Test
    public void failedPostStaysOnTheComposeScreen() {
        // An empty post is refused before any request is made.
        ClassGroupSendContext send = compose(openFeed("13800000001"), "写一段话").get();
        send.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入要发表的内容", ShadowToast.getTextOfLatestToast());

        synchronized (server) {
            // Removing user 1001 from the class's teachers makes the server refuse the post. The
            // app then shows its failure toast, stays on the compose screen, and nothing is
            // stored.
            server.store().classes.get(301).teachers.remove(Integer.valueOf(1001));
        }
        ((EditText) send.findViewById(R.id.et_feed_content)).setText("发不出去的话");
        send.findViewById(R.id.btn_confirm).performClick();
        waitFor("failure shown", () -> "解析json失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(send.isFinishing());
        assertEquals(null, stored("发不出去的话"));
    }
}
