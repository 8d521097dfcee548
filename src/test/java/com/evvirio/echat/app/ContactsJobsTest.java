/*
 * Exercises the contacts features end to end against the stub server: search, a group's member
 * list, a member's info card, alias and student-number edits, reporting, and inviting from the
 * system contacts. Tests log in, tap a home entry, and launch every intent a screen starts, so the
 * next screen runs for real. The helpers chain: search feeds openGroup, which feeds openMember,
 * and openStudentInfo feeds the student-number editor and the report screen. Assertions check both
 * what the screens show and what the server's store recorded, and FakeContacts answers the phone's
 * contact queries during the invite test.
 */
package com.evvirio.echat.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvirio.echat.app.activity.chat.ChatSessionActivity;
import com.evvirio.echat.app.activity.common.ImageZoomDialogActivity;
import com.evvirio.echat.app.activity.contacts.ChatTargetInfoActivity;
import com.evvirio.echat.app.activity.contacts.ChildContactsActivity;
import com.evvirio.echat.app.activity.contacts.EditChatTargetCommentActivity;
import com.evvirio.echat.app.activity.contacts.EditStudentNoActivity;
import com.evvirio.echat.app.activity.contacts.InviteFromSystemContactsActivity;
import com.evvirio.echat.app.activity.contacts.ReportContactsActivity;
import com.evvirio.echat.app.activity.contacts.SearchContactsActivity;
import com.evvirio.echat.app.activity.home.LoginedHomeActivity;
import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.model.ConversationItem;
import com.evvirio.echat.app.push.SessionManager;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Store;

/** Contacts search, group members, contact info, alias, student number, report and invite. */
public class ContactsJobsTest extends AppTestBase {

    /** Answers the picker's contact (id 7, has a phone) and that contact's phone rows. */
    public static class FakeContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Phone-data queries get a single number column. The contact id comes from the first
            // selection argument, and only id 7 has a number, so any other id yields an empty
            // cursor.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
                if ("7".equals(args[0])) {
                    c.addRow(new Object[] {"13900000009"});
                }
                return c;
            }
            // Any other uri is treated as the picked contact itself. It returns one row whose id
            // is the uri's last segment and whose has-phone flag is "1", so the app goes on to
            // query that contact's phone rows.
            MatrixCursor c = new MatrixCursor(new String[] {
                    ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            c.addRow(new Object[] {uri.getLastPathSegment(), "1"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining methods answer nothing and change nothing, so the provider only serves
            // queries.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int pos) {
        // Builds the row fresh from the adapter instead of reading the view on screen.
        return list.getAdapter().getView(pos, null, list);
    }

    /**
     * Joins each row's checkbox state with spaces; for example, three checked rows give "true true
     * true".
     */
    private static String checked(ListView list) {
        StringBuilder states = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            states.append(i > 0 ? " " : "").append(((CheckBox) row(list, i).findViewById(R.id.chk_contacts_item_select)).isChecked());
        }
        return states.toString();
    }

    private static String toastAfterIdle() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static ChatType target(Intent intent) {
        // The chatTarget extra carries the ChatType that a started chat or info screen is about.
        return (ChatType) intent.getSerializableExtra("chatTarget");
    }

    /**
     * Every test logs in with the same account, user 1001.
     */
    private <T extends Activity> T fromHome(int entry, Class<T> screen) {
        LoginedHomeActivity home = loginFromForm("13800000001", "123456");
        home.findViewById(entry).performClick();
        return launch(waitForStart(home, screen));
    }

    /** Types the text and presses search until the loaded contacts give rows. */
    private static ListView search(SearchContactsActivity screen, String text) {
        ListView list = screen.findViewById(R.id.lv_session_list);
        ((EditText) screen.findViewById(R.id.et_search_content)).setText(text);
        // The search button is pressed again on every poll, because the contacts may still be
        // loading when it is first pressed, and a press then yields no rows.
        waitFor("search results for " + text, () -> {
            screen.findViewById(R.id.iv_button_view).performClick();
            return list.getAdapter().getCount() > 0;
        });
        return list;
    }

    /** Contacts → search the group → its "more" bar → the member list, loaded. */
    private ActivityController<ChildContactsActivity> openGroup(String name) {
        SearchContactsActivity screen = fromHome(R.id.btn_search_contacts, SearchContactsActivity.class);
        ListView list = search(screen, name);
        // layout_more opens the group's member list rather than a chat with the group.
        row(list, 0).findViewById(R.id.layout_more).performClick();
        ActivityController<ChildContactsActivity> child = launchController(waitForStart(screen, ChildContactsActivity.class));
        ListView members = child.get().findViewById(R.id.lv_contacts_list);
        waitFor("members", () -> members.getAdapter().getCount() > 0);
        return child;
    }

    /** A member row → the contact info, loaded from getUserInfo. */
    private static ActivityController<ChatTargetInfoActivity> openMember(ChildContactsActivity child, int pos) {
        shadowOf((ListView) child.findViewById(R.id.lv_contacts_list)).performItemClick(pos);
        ActivityController<ChatTargetInfoActivity> info = launchController(waitForStart(child, ChatTargetInfoActivity.class));
        // The type name fills in once the user info arrives, so a non-empty value means the screen
        // has loaded.
        waitFor("user info", () -> !text(info.get().getWindow().getDecorView(), R.id.tv_chat_target_type_name)
                .isEmpty());
        return info;
    }

    private ActivityController<ChatTargetInfoActivity> openStudentInfo() {
        // The first member of the student group is the student whose card, number and report the
        // tests use.
        return openMember(openGroup("一班学生群").get(), 0);
    }

    private EditStudentNoActivity openStudentNoEditor() {
        ChatTargetInfoActivity info = openStudentInfo().get();
        ListView classes = info.findViewById(R.id.lv_class_info_list);
        row(classes, 0).findViewById(R.id.tv_edit_student_no).performClick();
        return launch(waitForStart(info, EditStudentNoActivity.class));
    }

    private ReportContactsActivity openReport() {
        ChatTargetInfoActivity info = openStudentInfo().get();
        info.findViewById(R.id.report_contacts_btn).performClick();
        return launch(waitForStart(info, ReportContactsActivity.class));
    }

    @Test
    public void searchFiltersTheServerContactsAndOpensGroupOrPerson() throws Exception {
        String image = servedImage("f901");
        synchronized (server) {
            // Aliases are keyed "viewer:target" by user id. This one names user 1002 as user 1001
            // sees them, and the search row then shows the alias in parentheses after the name.
            server.store().aliases.put("1001:1002", "教研组长");
            server.store().target(5001).headImgUrl = image;
        }
        SearchContactsActivity screen = fromHome(R.id.btn_search_contacts, SearchContactsActivity.class);
        ListView list = search(screen, "三年级");
        HashSet<String> names = new HashSet<>();
        // Holds the index of the row for the group given the served head image, or -1 until that
        // row is found.
        int withImage = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(text(row(list, i), R.id.tv_target_name));
            assertEquals(View.VISIBLE, row(list, i).findViewById(R.id.layout_more).getVisibility());
            withImage = text(row(list, i), R.id.tv_target_name).equals("三年级一班家长群") ? i : withImage;
        }
        assertEquals(new HashSet<>(Arrays.asList("三年级一班家长群", "三年级一班学生群", "三年级二班家长群", "三年级二班学生群")),
                names);
        // The comparison row is 1 when the imaged row comes first, otherwise 0.
        assertReusedRowDropsImage(list, withImage, withImage == 0 ? 1 : 0, R.id.iv_head_img);

        // The narrower search leaves a single group, and its more bar opens the member list of
        // group 5001.
        list = search(screen, "一班家长");
        assertEquals(1, list.getAdapter().getCount());
        row(list, 0).findViewById(R.id.layout_more).performClick();
        assertEquals(5001, target(waitForStart(screen, ChildContactsActivity.class)).getTargetId());

        // A search for a person gives a row that opens a chat on item click instead of a member
        // list.
        list = search(screen, "李");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("李强 (教研组长)", text(row(list, 0), R.id.tv_target_name));
        shadowOf(list).performItemClick(0);
        assertEquals(1002, target(waitForStart(screen, ChatSessionActivity.class)).getTargetId());
    }

    @Test
    public void groupMembersShowStudentNumbersAndStartAMassGroup() throws Exception {
        giveHeadImage("13800000003");
        synchronized (server) {
            // Adds a third student to class 301 with a number and to group 5002, so the member
            // list shows three rows.
            Store.SchoolClass k = server.store().classes.get(301);
            k.students.add(3003);
            k.studentNo.put(3003, "20230103");
            server.store().target(5002).members.add(3003);
        }
        ChildContactsActivity child = openGroup("一班学生群").get();
        ListView members = child.findViewById(R.id.lv_contacts_list);
        assertEquals(3, members.getAdapter().getCount());
        // Each member's name carries that member's student number for the class, in parentheses.
        assertEquals("李明 (学号：20230101)", text(row(members, 0), R.id.chat_target_name_txt));
        assertEquals("赵磊 (学号：20230103)", text(row(members, 2), R.id.chat_target_name_txt));

        shadowOf(members).performItemClick(1);
        assertEquals(3002, target(waitForStart(child, ChatTargetInfoActivity.class)).getTargetId());
        assertReusedRowDropsImage(members, 0, 1, R.id.chat_friend_head_icon);

        // Select all toggles: the first tap ticks every row and the second clears them.
        child.findViewById(R.id.chk_select_all).performClick();
        assertEquals("true true true", checked(members));
        child.findViewById(R.id.chk_select_all).performClick(); // a second tap clears the selection
        assertEquals("false false false", checked(members));
        ((CheckBox) row(members, 0).findViewById(R.id.chk_contacts_item_select)).performClick();
        ((CheckBox) row(members, 1).findViewById(R.id.chk_contacts_item_select)).performClick();
        // With rows 0 and 1 ticked, mass creation makes a group of those two members, named by
        // joining their names with "、".
        child.findViewById(R.id.btn_mass_create).performClick();
        Intent chat = waitForStart(child, ChatSessionActivity.class);
        ChatType group = target(chat);
        assertTrue(chat.getBooleanExtra("addSessionToSessionList", false));
        assertEquals("李明、张小华", group.getName());
        // The created group is stored with targetType 2, user 1001 as creator, and its members in
        // row order.
        Store.Target stored = server.store().target(group.getTargetId());
        assertEquals(2, stored.targetType);
        assertEquals(1001, stored.creatorId);
        assertEquals(Arrays.asList(3001, 3002), stored.members);

        // The chat intent asks for the session to be added to the list, so the wait polls
        // SessionManager.sessions for the new group's id.
        launch(chat);
        waitFor("the new group in the session list", () -> {
            for (ConversationItem item : SessionManager.sessions) {
                if (item.getChatType().getTargetId() == group.getTargetId()) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void contactInfoShowsTheServerCardAndOpensChatAndAvatar() {
        synchronized (server) {
            Store.Account a = server.store().account("13800000003");
            // The account gets a thumbnail head image address, so the zoom step below can check
            // which address the zoom screen is given.
            a.headImgUrl = "http://m.appserver.example/files/lm_thumb.jpg";
            a.openForWorkmate = 1;
        }
        ChatTargetInfoActivity info = openStudentInfo().get();
        assertEquals("李明", text(info.getWindow().getDecorView(), R.id.chat_target_name_txt));
        assertEquals("学生", text(info.getWindow().getDecorView(), R.id.tv_chat_target_type_name));
        // The remark line shows the member's phone number.
        assertEquals("13800000003", text(info.getWindow().getDecorView(), R.id.tv_chat_target_remark));
        ListView classes = info.findViewById(R.id.lv_class_info_list);
        assertEquals(1, classes.getAdapter().getCount());
        View klass = row(classes, 0);
        assertEquals("实验小学", text(klass, R.id.tv_chat_target_school_name));
        assertEquals("三年级一班", text(klass, R.id.tv_chat_target_class_name));
        assertEquals("20230101", text(klass, R.id.tv_chat_target_student_number));

        info.findViewById(R.id.btn_session_chat).performClick();
        assertEquals(3001, target(waitForStart(info, ChatSessionActivity.class)).getTargetId());
        info.findViewById(R.id.chat_friend_head_icon).performClick();
        Intent zoom = waitForStart(info, ImageZoomDialogActivity.class);
        // The zoom screen gets the address without the _thumb suffix. Tapping the zoomed image
        // closes the screen.
        assertEquals("http://m.appserver.example/files/lm.jpg", zoom.getStringExtra("img_url"));
        ImageZoomDialogActivity shown = launch(zoom);
        shown.findViewById(R.id.iv_zoom_image).performClick();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void editedAliasShowsInTheInfoAndTheMemberList() {
        ActivityController<ChildContactsActivity> child = openGroup("一班学生群");
        ActivityController<ChatTargetInfoActivity> info = openMember(child.get(), 0);
        info.get().findViewById(R.id.chat_target_edit_label).performClick();
        EditChatTargetCommentActivity edit = launch(waitForStart(info.get(), EditChatTargetCommentActivity.class));
        ((EditText) edit.findViewById(R.id.et_comment_name)).setText("小明");
        edit.findViewById(R.id.button_submit).performClick();
        waitFor("alias saved", edit::isFinishing);
        assertEquals("修改成功", toastAfterIdle());
        // The alias is stored under the key of viewer 1001 and target 3001.
        assertEquals("小明", server.store().aliases.get("1001:3001"));

        // Each screen reloads when it resumes, so pausing and resuming it shows the new alias.
        info.pause().resume();
        waitFor("alias in the info", () -> "小明".equals(
                text(info.get().getWindow().getDecorView(), R.id.tv_chat_target_signature)));
        child.pause().resume();
        ListView members = child.get().findViewById(R.id.lv_contacts_list);
        // In the member list, the alias sits between the name and the student number.
        waitFor("alias in the member list", () -> "李明 (小明) (学号：20230101)".equals(
                text(row(members, 0), R.id.chat_target_name_txt)));
    }

    @Test
    public void editedStudentNumberIsStoredForThatClass() {
        EditStudentNoActivity edit = openStudentNoEditor();
        EditText number = edit.findViewById(R.id.et_student_no);
        // The editor opens prefilled with the current number for the class.
        assertEquals("20230101", number.getText().toString());
        number.setText("20231111");
        edit.findViewById(R.id.button_submit).performClick();
        waitFor("student number saved", edit::isFinishing);
        assertEquals("修改成功", toastAfterIdle());
        // Student numbers are stored per class and keyed by student id.
        assertEquals("20231111", server.store().classes.get(301).studentNo.get(3001));
    }

    @Test
    public void emptyStudentNumberIsRefused() {
        EditStudentNoActivity edit = openStudentNoEditor();
        ((EditText) edit.findViewById(R.id.et_student_no)).setText("");
        edit.findViewById(R.id.button_submit).performClick();
        assertEquals("请输入学号！", toastAfterIdle());
        assertFalse(edit.isFinishing());
        // The refused edit leaves the stored number unchanged.
        assertEquals("20230101", server.store().classes.get(301).studentNo.get(3001));
    }

    @Test
    public void reportSendsTheChosenReasonAndShowsTheServerMessage() throws Exception {
        ReportContactsActivity report = openReport();
        // The third option is stored as reasonType 3.
        report.findViewById(R.id.layout_option3).performClick();
        report.findViewById(R.id.btn_report).performClick();
        TextView message = report.findViewById(R.id.tv_message);
        // Once the server answers, its message becomes visible and the reason choices are hidden.
        waitFor("report answer", () -> message.getVisibility() == View.VISIBLE);
        assertEquals("举报成功，我们会尽快核实处理", message.getText().toString());
        assertEquals(View.GONE, report.findViewById(R.id.layout_reason).getVisibility());
        JSONObject stored = server.store().reports.get(0);
        assertEquals(1001, stored.getInt("reporterId"));
        assertEquals(3001, stored.getInt("targetId"));
        assertEquals(3, stored.getInt("reasonType"));
    }

    @Test
    public void reportWithoutReasonIsRefused() {
        ReportContactsActivity report = openReport();
        report.findViewById(R.id.btn_report).performClick();
        assertEquals("请先选择原因", toastAfterIdle());
        assertEquals(View.GONE, report.findViewById(R.id.tv_message).getVisibility());
        assertTrue(server.store().reports.isEmpty());
    }

    @Test
    public void inviteSendsThePickedContactToTheChosenClass() throws Exception {
        // Registers FakeContacts under the contacts authority, so the picked contact is resolved
        // against it.
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        InviteFromSystemContactsActivity invite = fromHome(R.id.btn_invite_contacts,
                InviteFromSystemContactsActivity.class);
        Spinner classes = invite.findViewById(R.id.sp_class);
        // The class list and the tip load separately, so the wait checks both.
        waitFor("classes and tip", () -> classes.getAdapter() != null
                && !text(invite.getWindow().getDecorView(), R.id.tv_app_sms_promote_tip).isEmpty());
        assertEquals(server.store().configs.get("app_sms_promote_tip"),
                text(invite.getWindow().getDecorView(), R.id.tv_app_sms_promote_tip));
        assertEquals(2, classes.getAdapter().getCount());
        assertEquals("三年级二班", classes.getAdapter().getItem(1));

        invite.findViewById(R.id.iv_contacts).performClick();
        IntentForResult pick = shadowOf(invite).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked uri ends in 7, the only contact FakeContacts gives a number, and that number
        // fills the phone field.
        shadowOf(invite).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("13900000009", ((EditText) invite.findViewById(R.id.et_phone_number)).getText().toString());

        // Position 1 selects the second class, id 302, which the stored invite records. Idling
        // first lets the selection listener run before the invite is sent.
        classes.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        invite.findViewById(R.id.button_invite).performClick();
        waitFor("invite sent", invite::isFinishing);
        assertEquals("邀请成功", toastAfterIdle());
        JSONObject stored = server.store().invites.get(0);
        assertEquals(1001, stored.getInt("inviterId"));
        assertEquals("13900000009", stored.getString("mobile"));
        assertEquals(302, stored.getInt("classId"));
    }

    @Test
    public void inviteWithoutNumberIsRefused() {
        InviteFromSystemContactsActivity invite = fromHome(R.id.btn_invite_contacts,
                InviteFromSystemContactsActivity.class);
        Spinner classes = invite.findViewById(R.id.sp_class);
        waitFor("classes", () -> classes.getAdapter() != null);
        // Inviting with an empty phone field is refused before any request is made, so nothing is
        // stored.
        invite.findViewById(R.id.button_invite).performClick();
        assertEquals("请输入您要邀请的手机号码", toastAfterIdle());
        assertTrue(server.store().invites.isEmpty());
    }
}
