/*
 * Exercises the logged-in features end to end against the shared server from AppTestBase: the
 * tools grid and what each tool opens, QR login through the scanner, the dynamic password page,
 * role switching, the settings tab, web pages with their URL commands, and log upload. Most tests
 * first log in through the form with the one-role account. They then drive views by id and poll
 * with waitFor until the asynchronous answers land. Server state is read through server.store(),
 * and every write to it holds the server's monitor. refuseTickets expires the session mid-test to
 * check how each screen reports a lost login.
 */
package com.evvirio.echat.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.echat.app.account.Account;
import com.evvirio.echat.app.activity.CommonLoginWebviewActivity;
import com.evvirio.echat.app.activity.clsgourp.ClassGroupActivity;
import com.evvirio.echat.app.activity.home.LoginedHomeActivity;
import com.evvirio.echat.app.activity.login.LoginActivity;
import com.evvirio.echat.app.activity.setting.SettingChangeNameActivity;
import com.evvirio.echat.app.activity.setting.SmsReceiveSettingActivity;
import com.evvirio.echat.app.activity.tool.DynamicPwdActivity;
import com.evvirio.echat.app.activity.tool.ScanQrCodeResultActivity;
import com.evvirio.echat.app.activity.tool.ToolsMobilePublicActivity;
import com.evvirio.echat.app.activity.tool.ToolsMyClassesActivity;
import com.evvirio.echat.app.activity.tool.ToolsSwichRoleActivity;
import com.evvirio.echat.app.model.LogEntry;
import com.evvirio.echat.app.push.SessionManager;
import com.evvirio.echat.app.upload.LogSaveTask;
import com.evvirio.echat.app.upload.LogUploadTask;
import com.evvirio.echat.app.util.GlobalSettings;
import com.evvirio.echat.app.util.cache.ObjectCacheUtils;
import com.evvirio.echat.app.util.common.CacheFileNames;
import com.evvirio.echat.app.util.db.LogTable;
import com.google.zxing.client.android.CaptureActivity;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.Store;

/**
 * Tools, QR login, dynamic password, roles, the settings tab, web pages and logs. The authenticator
 * stand-in is instrumented so that its clock (System.currentTimeMillis) follows Robolectric's SystemClock.
 */
@Config(instrumentedPackages = "com.google.android.apps.authenticator")
public class ToolsSettingsJobsTest extends AppTestBase {

    /**
     * Logs in with the one-role account, whose target id is 1001, the value later assertions
     * compare against.
     */
    private LoginedHomeActivity teacher() {
        return loginFromForm("13800000001", "123456");
    }

    /**
     * Opens the settings tab and returns only once the account name has loaded, so callers start
     * with a filled tab.
     */
    private LoginedHomeActivity teacherSettings() {
        return settings(teacher(), "王芳");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Reads the last URL the page's WebView was asked to load from its Robolectric shadow; nothing
     * is fetched.
     */
    private static String loadedUrl(CommonLoginWebviewActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.wv_content)).getLastLoadedUrl();
    }

    /**
     * Only the latest toast counts, so a newer toast with other text keeps the wait going until it
     * times out.
     */
    private static void waitToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The server refuses this device's ticket from now on, as it does once the login has expired. */
    private void refuseTickets() {
        synchronized (server) {
            // Tickets are marked logged out rather than removed, so tests can still read targetId
            // and loggedOut afterwards.
            server.store().tickets.values().forEach(t -> t.loggedOut = true);
        }
    }

    /** Taps the tool with this label on the tools tab and returns the intent it started. */
    private static Intent tapTool(LoginedHomeActivity home, String name) {
        // Opening the tab loads the tool list. The wait requires all five entries the server
        // returns for this account, so a partly filled grid is never tapped.
        home.findViewById(R.id.tab_tool).performClick();
        waitFor("tools", () -> home.findViewById(R.id.gridview_tools) != null
                && ((GridView) home.findViewById(R.id.gridview_tools)).getAdapter().getCount() == 5);
        GridView grid = home.findViewById(R.id.gridview_tools);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is built through the adapter rather than taken from on-screen children,
            // and the label text is the only key it is matched on.
            View cell = grid.getAdapter().getView(i, null, grid);
            if (name.equals(((TextView) cell.findViewById(R.id.tv_name)).getText().toString())) {
                grid.performItemClick(cell, i, grid.getAdapter().getItemId(i));
                Intent next = shadowOf(home).getNextStartedActivity();
                // Tools that expect an answer, such as the scanner, are started for a result, so
                // when the plain queue is empty the for-result queue is checked.
                return next != null ? next : shadowOf(home).getNextStartedActivityForResult().intent;
            }
        }
        // An unknown label fails the test instead of returning null.
        throw new AssertionError("no tool " + name);
    }

    /** Scans the text through the tool, the scanner stand-in and the home screen's result. */
    private ScanQrCodeResultActivity scan(LoginedHomeActivity home, String scanned) {
        Intent toScanner = tapTool(home, "扫一扫");
        // The scanner's layout is read as a LinearLayout whose second child is a text field and
        // third a button; typing the text and clicking makes the scanner set its result.
        CaptureActivity scanner = launch(toScanner);
        LinearLayout root = (LinearLayout) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(1)).setText(scanned);
        root.getChildAt(2).performClick();
        // Robolectric does not pass results between activities by itself, so the scanner's result
        // intent is handed to the home screen here, which then starts the result page.
        shadowOf(home).receiveResult(toScanner, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        return launch(waitForStart(home, ScanQrCodeResultActivity.class));
    }

    private static LoginedHomeActivity settings(LoginedHomeActivity home, String name) {
        home.findViewById(R.id.tab_setting).performClick();
        // Readiness is judged by the name text because the fragment fills it only after the
        // account info arrives.
        waitFor("settings of " + name, () -> home.findViewById(R.id.txt_name) != null
                && name.equals(text(home, R.id.txt_name)));
        return home;
    }

    private static boolean command(CommonLoginWebviewActivity page, String url) {
        WebView web = page.findViewById(R.id.wv_content);
        // Calls the WebView client's override hook directly with a URL under the setup path; true
        // means the app took it as a command and the WebView does not load it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.campus.example/setup/" + url);
    }

    private static <T extends Activity> T tapAndLaunch(Activity from, int id, Class<T> target) {
        from.findViewById(id).performClick();
        return launch(waitForStart(from, target));
    }

    /** RFC 6238 (HMAC-SHA1, 30 s, 6 digits) for the server's secret: Base32 GEZDGNBVGY3TQOJQ... is "1234567890" twice. */
    private static String totp(long millis) throws Exception {
        // Worked case: at 60000 ms the step counter is 2, written big-endian into 8 bytes. The low
        // nibble of the last of the 20 HMAC bytes is the offset o. The four bytes from o, with the
        // top bit cleared, form a 31-bit number, and that number mod 1000000, zero-padded to six
        // places, is the code.
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("12345678901234567890".getBytes(StandardCharsets.US_ASCII), "HmacSHA1"));
        byte[] h = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(millis / 30000).array());
        int o = h[19] & 0xf;
        int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
        return String.format("%06d", bin % 1000000);
    }

    /** The digits the page draws, read back from the digit images' resource names (icon_n_7 → 7). */
    private String drawnCode(LinearLayout digits) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits.getChildCount(); i++) {
            ImageView iv = digits.getChildAt(i).findViewById(R.id.tv_pin_number_item);
            // The shadow gives the resource id each digit's drawable came from, and the last
            // character of that resource's name is taken as the digit.
            String name = context.getResources().getResourceEntryName(shadowOf(iv.getDrawable()).getCreatedFromResId());
            code.append(name.charAt(name.length() - 1));
        }
        return code.toString();
    }

    // ---- 1. tools ----

    @Test
    public void toolsTabListsTheServersToolsAndOpensEachKind() {
        // Loading the tools also caches the list per target id, five entries for 1001.
        LoginedHomeActivity home = teacher();
        Intent feed = tapTool(home, "三年级二班班级圈");
        assertEquals(5, ((List<?>) ObjectCacheUtils.readObject(context, CacheFileNames.toolsListFile(1001))).size());
        assertEquals(ClassGroupActivity.class.getName(), feed.getComponent().getClassName());
        // The class feed tool opens ClassGroupActivity with the server's class id. A web tool
        // opens the login web page titled with its label, with the ticket in the URL.
        assertEquals(302, feed.getIntExtra("clsId", 0));
        assertEquals(CaptureActivity.class.getName(), tapTool(home, "扫一扫").getComponent().getClassName());
        assertEquals(DynamicPwdActivity.class.getName(), tapTool(home, "动态密码").getComponent().getClassName());
        CommonLoginWebviewActivity page = launch(tapTool(home, "成绩查询"));
        assertEquals("成绩查询", text(page, R.id.tv_title));
        assertTrue(loadedUrl(page).startsWith("http://m.campus-portal.example/score/index.html?ticket="));
    }

    // ---- 2. QR login ----

    @Test
    public void scannedLoginCodeIsConfirmedAtTheServer() {
        LoginedHomeActivity home = teacher();
        // A code with the app's scheme is looked up at the server, which shows the confirm panel;
        // confirming records this target id on that code.
        ScanQrCodeResultActivity result = scan(home, "echat://qr-login-0001");
        waitFor("login panel", () -> shown(result, R.id.layout_result_login));
        assertEquals("确认登录网页版", text(result, R.id.btn_login_confirm));
        result.findViewById(R.id.btn_login_confirm).performClick();
        waitFor("login result", () -> shown(result, R.id.tv_login_result));
        assertEquals("网页版登录成功", text(result, R.id.tv_login_result));
        assertEquals(1001, server.store().qrCodes.get("qr-login-0001").confirmedBy);
    }

    @Test
    public void scannedAddressIsOfferedAndOtherTextShownAsItIs() {
        LoginedHomeActivity home = teacher();
        // An http address is not sent to the server as a login code. The URL panel offers it, and
        // visiting opens the web page on exactly that address.
        ScanQrCodeResultActivity url = scan(home, "http://m.campus-portal.example/school/intro.html");
        assertTrue(shown(url, R.id.layout_result_url));
        assertFalse(shown(url, R.id.layout_result_login));
        CommonLoginWebviewActivity page = tapAndLaunch(url, R.id.btn_visit_url, CommonLoginWebviewActivity.class);
        assertEquals("http://m.campus-portal.example/school/intro.html", loadedUrl(page));
        // Any other text is shown on the text panel with surrounding spaces trimmed.
        ScanQrCodeResultActivity plain = scan(home, "  班级活动 2024 ");
        assertTrue(shown(plain, R.id.layout_result_txt));
        assertEquals("班级活动 2024", text(plain, R.id.tv_result_txt));
    }

    @Test
    public void unknownQrCodeShowsTheServersMessageWithItsCode() {
        LoginedHomeActivity home = teacher();
        ScanQrCodeResultActivity result = scan(home, "echat://qr-none-9999");
        // An unknown code's server message is shown in a toast with the server's error code in
        // brackets, and the login panel stays hidden.
        waitToast("无效的二维码 [错误码：1]");
        assertFalse(shown(result, R.id.layout_result_login));
    }

    @Test
    public void refusedConfirmationShowsTheFailedHint() {
        LoginedHomeActivity home = teacher();
        ScanQrCodeResultActivity result = scan(home, "echat://qr-login-0002");
        waitFor("login panel", () -> shown(result, R.id.layout_result_login));
        synchronized (server) {
            // Another target claims the code after the panel is shown, so the app's confirm is
            // refused and the server's value must stay unchanged.
            server.store().qrCodes.get("qr-login-0002").confirmedBy = 2002;
        }
        result.findViewById(R.id.btn_login_confirm).performClick();
        waitFor("login result", () -> shown(result, R.id.tv_login_result));
        assertEquals("登录失败，请刷新二维码后重新扫描", text(result, R.id.tv_login_result));
        assertEquals(2002, server.store().qrCodes.get("qr-login-0002").confirmedBy);
    }

    // ---- 3. dynamic password ----

    @Test
    public void dynamicPasswordDrawsTheRfc6238CodeAndRenewsItEachStep() throws Exception {
        LoginedHomeActivity home = teacher();
        // The page's code and the server's check must come from one time, so the device clock is
        // set from the store.
        SystemClock.setCurrentTimeMillis(server.store().now()); // the phone's clock reads the server's time
        DynamicPwdActivity pwd = launch(tapTool(home, "动态密码"));
        assertEquals("动态密码", text(pwd, R.id.tv_title));
        LinearLayout digits = pwd.findViewById(R.id.layout_pin_value);
        waitFor("code", () -> digits.getChildCount() == 6);
        // uptimeMillis serves as the current time both for the expected code here and for the step
        // arithmetic below.
        assertEquals(totp(SystemClock.uptimeMillis()), drawnCode(digits));
        assertTrue(shown(pwd, R.id.countdown_icon));
        long step = SystemClock.uptimeMillis() / 30000;
        // Idles the paused main looper to 100 ms past the next 30 s boundary. For example, at
        // 12345 ms into a step it idles 17755 ms, which must land in the next step and trigger a
        // redraw.
        ShadowLooper.idleMainLooper(30000 - SystemClock.uptimeMillis() % 30000 + 100, TimeUnit.MILLISECONDS);
        assertEquals(step + 1, SystemClock.uptimeMillis() / 30000);
        assertEquals(totp(SystemClock.uptimeMillis()), drawnCode(digits));
        // The countdown's phase is read by reflection and must equal the share of the step still
        // left, within 0.01; at 100 ms into a step that is 29900/30000, about 0.997.
        double left = (30000 - SystemClock.uptimeMillis() % 30000) / 30000.0; // the countdown's remaining share
        assertEquals(left, (double) ReflectionHelpers.getField(pwd.findViewById(R.id.countdown_icon), "phase"), 0.01);
    }

    @Test
    public void failingSeedClosesThePasswordPage() {
        LoginedHomeActivity home = teacher();
        synchronized (server) {
            server.store().dynamicPwdSecret = "";
        }
        DynamicPwdActivity pwd = launch(tapTool(home, "动态密码"));
        // With the secret cleared, the page reports the failed setup in a toast and finishes
        // without drawing any digits.
        waitToast("初始化失败");
        assertTrue(pwd.isFinishing());
        assertEquals(0, ((LinearLayout) pwd.findViewById(R.id.layout_pin_value)).getChildCount());
    }

    // ---- 4. role and mobile visibility ----

    @Test
    public void switchRoleFromSettingsMovesTheTicketToTheOtherRole() {
        // The two-role account starts as parent. The switch page lists both roles, and tapping the
        // second one restarts the home screen under the other role.
        LoginedHomeActivity home = settings(pickRole(submitLoginForm("13800000002", "123456"), "家长"), "李强");
        assertEquals("家长", text(home, R.id.txt_role));
        ToolsSwichRoleActivity swich = tapAndLaunch(home, R.id.layout_swichrole, ToolsSwichRoleActivity.class);
        ListView list = swich.findViewById(R.id.domain_select_lv);
        waitFor("role list", () -> list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(1);
        LoginedHomeActivity again = launch(waitForStart(swich, LoginedHomeActivity.class));
        waitFor("switch done", swich::isFinishing);
        assertEquals(1002, Account.getLoginedTargetId(context));
        // The server-side ticket follows the switch to target 1002, not only the local account.
        assertEquals(1002, server.store().tickets.values().iterator().next().targetId);
        settings(again, "李强");
        // The role label reloads asynchronously, so the new role is awaited.
        waitFor("teacher role", () -> "教师".equals(text(again, R.id.txt_role)));
    }

    @Test
    public void mobileVisibilityIsSavedAtTheServer() {
        LoginedHomeActivity home = teacherSettings();
        ToolsMobilePublicActivity pub = tapAndLaunch(home, R.id.layout_mobile, ToolsMobilePublicActivity.class);
        CheckBox parent = pub.findViewById(R.id.check_parent);
        CheckBox teacher = pub.findViewById(R.id.check_teacher);
        CheckBox student = pub.findViewById(R.id.check_student);
        // Starting state from the server: visible to parents and workmates, hidden from students.
        // The test then hides it from parents and shows it to students.
        assertTrue(parent.isChecked() && teacher.isChecked() && !student.isChecked());
        parent.setChecked(false);
        student.setChecked(true);
        pub.findViewById(R.id.refer).performClick();
        waitFor("saved", pub::isFinishing);
        Store.Account acc = server.store().account("13800000001");
        // The three flags are joined into one string so a failure shows all of them at once, with
        // 1 meaning open and 0 closed.
        assertEquals("parent 0 workmate 1 student 1", "parent " + acc.openForParent + " workmate " + acc.openForWorkmate
                + " student " + acc.openForStudent);

        ToolsMobilePublicActivity again = tapAndLaunch(home, R.id.layout_mobile, ToolsMobilePublicActivity.class);
        // The page is opened before the tickets are refused, so the save request itself meets the
        // expired login.
        refuseTickets();
        again.findViewById(R.id.refer).performClick();
        waitToast("您的登录状态已失效，请重新登录！"); // the expired login is reported, not taken as saved
        // An expired login clears the local login state and sends the user to the login form.
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Account.isLogined(context));
    }

    // ---- 5. settings ----

    @Test
    public void settingsShowTheAccountAndANewAvatarIsUploaded() {
        LoginedHomeActivity home = teacherSettings();
        assertEquals("13800000001", text(home, R.id.txt_phone));
        assertEquals("教师", text(home, R.id.txt_role));
        // Lists the groups the number is open to, separated by two spaces, matching the default
        // visibility flags.
        assertEquals("家长  同事", text(home, R.id.txt_ldentity));
        assertEquals("13800000001", Account.getCurrentChatTarget().getAccount());
        assertEquals("王芳", Account.getCurrentChatTarget().getName());
        // Tapping the avatar opens a popup menu whose second item starts the gallery pick for a
        // result.
        home.findViewById(R.id.iv_head).performClick();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_layout)).getChildAt(1)
                .findViewById(R.id.btn_menu_item).performClick();
        Intent gallery = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/1");
        // A short byte array starting with the PNG signature is served for the picked URI, so the
        // app reads an image without a real file; the upload is then confirmed in a dialog.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0};
        shadowOf(context.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png));
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("修改头像信息成功");
        Store.Account acc = server.store().account("13800000001");
        // The account's avatar must be the URL the server gave the upload, and the nickname must
        // stay as it was.
        assertEquals(server.store().uploads.values().iterator().next().url, acc.headImgUrl);
        assertEquals("王芳", acc.nickName);
    }

    @Test
    public void nameIsChangedFromTheSettingsName() {
        LoginedHomeActivity home = teacherSettings();
        SettingChangeNameActivity change = tapAndLaunch(home, R.id.txt_name, SettingChangeNameActivity.class);
        ((EditText) change.findViewById(R.id.etname)).setText("王芳芳");
        change.findViewById(R.id.sumit).performClick();
        waitToast("修改名字成功");
        assertTrue(change.isFinishing());
        assertEquals("王芳芳", server.store().account("13800000001").nickName);
        // onResume is called directly to act as a return to the tab, which reloads the account
        // info so the new name shows.
        home.getSupportFragmentManager().findFragmentByTag("home_tab_setting").onResume(); // back on the tab
        settings(home, "王芳芳");
    }

    @Test
    public void emptyOrRefusedNameIsNotTaken() {
        LoginedHomeActivity home = teacherSettings();
        SettingChangeNameActivity change = tapAndLaunch(home, R.id.txt_name, SettingChangeNameActivity.class);
        // An empty name is refused on the device with a toast, and the page stays open.
        change.findViewById(R.id.sumit).performClick();
        waitToast("请输入要修改的新名字");
        assertFalse(change.isFinishing());
        ((EditText) change.findViewById(R.id.etname)).setText("王芳芳");
        refuseTickets();
        change.findViewById(R.id.sumit).performClick();
        // A refused ticket gives its own message. The page stays open and the server keeps the old
        // name.
        waitToast("登录已失效，请重新登录");
        assertFalse(change.isFinishing());
        assertEquals("王芳", server.store().account("13800000001").nickName);
    }

    @Test
    public void smsReceiveSettingIsSwitchedAtTheServer() {
        LoginedHomeActivity home = teacherSettings();
        assertTrue(shown(home, R.id.ll_sms_receive_setting));
        SmsReceiveSettingActivity sms = tapAndLaunch(home, R.id.ll_sms_receive_setting, SmsReceiveSettingActivity.class);
        assertTrue(shown(sms, R.id.iv_switch_on));
        // Switching off only updates the server, and smsReceive becomes 0. Switching back on also
        // opens a web page carrying the ticket and sets it to 1.
        sms.findViewById(R.id.layout_sms_receive).performClick();
        waitFor("off", () -> shown(sms, R.id.iv_switch_off));
        assertEquals(0, server.store().account("13800000001").smsReceive);
        assertNull(shadowOf(sms).getNextStartedActivity());
        sms.findViewById(R.id.layout_sms_receive).performClick();
        CommonLoginWebviewActivity page = launch(waitForStart(sms, CommonLoginWebviewActivity.class));
        assertTrue(shown(sms, R.id.iv_switch_on));
        assertEquals(1, server.store().account("13800000001").smsReceive);
        assertTrue(loadedUrl(page).startsWith("http://m.campus.example/setup/sms/open.html?ticket="));
    }

    @Test
    public void updateCheckOffersTheNewVersionAndDownloadsIt() {
        LoginedHomeActivity home = teacherSettings();
        home.findViewById(R.id.layout_chversion).performClick();
        // A ProgressDialog is also an AlertDialog, so the wait skips it and stops at the update
        // offer.
        waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.1.0", shadowOf(dialog).getTitle().toString());
        assertEquals("1. 班级圈支持图片浏览\n2. 修复若干问题", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("已经开始下载");
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        // The download id the app saved under app_download_id selects the queued request, whose
        // URI must be the server's download address.
        ShadowRequest request = Shadow.extract(shadowOf(dm).getRequest(GlobalSettings.getLong(context, "app_download_id", 0)));
        assertEquals("http://m.appserver.example/download/echat-1.1.0.apk", request.getUri().toString());
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToTheLoginForm() {
        LoginedHomeActivity home = teacherSettings();
        // the settings page asks for the account info twice; a late answer would set it again
        waitForAnswers();
        // Logout must mark the server ticket logged out and clear the local login, the current
        // chat target's name and the session list, then open the login form.
        home.findViewById(R.id.btn_logout).performClick();
        launch(waitForStart(home, LoginActivity.class));
        assertTrue(home.isFinishing());
        assertFalse(Account.isLogined(context));
        assertEquals("", Account.getCurrentChatTarget().getName());
        assertTrue(SessionManager.sessions.isEmpty());
        assertTrue(server.store().tickets.values().iterator().next().loggedOut);
    }

    // ---- 5 and 6. web pages ----

    @Test
    public void loginFormPagesOpenWithoutTicket() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Pages reached from the login form open on fixed https addresses with no ticket, since no
        // one is logged in.
        CommonLoginWebviewActivity forgot = tapAndLaunch(login, R.id.tv_login_forgetpwd, CommonLoginWebviewActivity.class);
        assertEquals("忘记密码", text(forgot, R.id.tv_title));
        assertEquals("https://m.campus-portal.example/login/forgetPassword.html", loadedUrl(forgot));
        CommonLoginWebviewActivity register = tapAndLaunch(login, R.id.tv_login_register, CommonLoginWebviewActivity.class);
        assertEquals("https://m.campus-portal.example/reg/register.html", loadedUrl(register));
    }

    @Test
    public void accountPagesCarryTheTicketAndRunTheirCommands() {
        LoginedHomeActivity home = teacherSettings();
        // The device id registered at login, which every account page must carry, URL-encoded,
        // beside the ticket.
        String device = server.store().devices.keySet().iterator().next();
        int[] rows = {R.id.txt_myclasses, R.id.layout_modify_moblie, R.id.layout_chpwd};
        String[] urls = {"complete/teacherInfo.html", "account/chgMobile.html", "account/chgPassword.html"};
        String[] titles = {"我的学校班级", "修改手机号码", "修改密码"};
        CommonLoginWebviewActivity page = null;
        for (int i = 0; i < rows.length; i++) {
            page = tapAndLaunch(home, rows[i], CommonLoginWebviewActivity.class);
            assertEquals(titles[i], text(page, R.id.tv_title));
            String url = loadedUrl(page);
            assertTrue(url, url.startsWith("https://m.campus.example/setup/" + urls[i] + "?ticket="));
            assertTrue(url, url.contains("deviceId=" + Uri.encode(device)));
        }
        // A plain page is left for the WebView to load (false). A command as the last path part is
        // handled even below a subfolder: the title becomes its decoded value, refresh reloads
        // once, and close finishes the page while staying logged in.
        assertFalse(command(page, "account/done.html"));
        assertTrue(command(page, "account/echat_chgPageTitle?title=" + Uri.encode("密码已修改")));
        assertEquals("密码已修改", text(page, R.id.tv_title));
        assertTrue(command(page, "echat_refreshPage"));
        assertEquals(1, shadowOf((WebView) page.findViewById(R.id.wv_content)).getReloadInvocations());
        assertTrue(command(page, "echat_closePage"));
        assertTrue(page.isFinishing());
        assertTrue(Account.isLogined(context));
        CommonLoginWebviewActivity other = tapAndLaunch(home, R.id.layout_modify_moblie, CommonLoginWebviewActivity.class);
        // This command also logs out and opens the login form, unlike the plain close above.
        assertTrue(command(other, "echat_closePageAndLogout"));
        assertTrue(other.isFinishing());
        assertFalse(Account.isLogined(context));
        assertEquals(LoginActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- 7. logs ----

    @Test
    public void savedLogsAreSentAndDeletedOnceAccepted() throws Exception {
        teacher();
        // Robolectric's default network has no type name, which LogUploadTask takes for "offline"
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);
        // Each save is awaited, so both rows exist before the upload; the timeouts fail the test
        // rather than hang it.
        new LogSaveTask("crash one").execute().get(5, TimeUnit.SECONDS);
        new LogSaveTask("crash two").execute().get(5, TimeUnit.SECONDS);
        assertEquals(2, LogTable.queryLogs(0, 10).size());
        new LogUploadTask(context).execute().get(10, TimeUnit.SECONDS);
        // The server gets the rows in the order saved, each tagged with the logged-in account, and
        // only after they are accepted is the local table emptied.
        assertEquals(List.of("13800000001:crash one", "13800000001:crash two"), server.store().logRows.stream()
                .map(row -> row.get("login") + ":" + row.get("logContent")).collect(Collectors.toList()));
        assertTrue(LogTable.queryLogs(0, 10).isEmpty());
        refuseTickets(); // the server now refuses this device's ticket
        new LogSaveTask("crash three").execute().get(5, TimeUnit.SECONDS);
        // With the ticket refused, the upload adds nothing at the server, and the new row stays in
        // the table for a later attempt.
        new LogUploadTask(context).execute().get(10, TimeUnit.SECONDS);
        assertEquals(2, server.store().logRows.size());
        List<LogEntry> kept = LogTable.queryLogs(0, 10);
        assertEquals(1, kept.size());
        assertEquals("crash three", kept.get(0).getContent());
    }

    @Test
    public void myClassesPageShowsItsTitle() {
        // Built directly, with no login; only its fixed title is checked.
        ToolsMyClassesActivity page = Robolectric.buildActivity(ToolsMyClassesActivity.class).setup().get();
        assertEquals("我的班级", text(page, R.id.tv_title));
    }
}
