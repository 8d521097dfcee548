/*
 * Drives the login screens through real activities: launching the app, the form's empty-field
 * checks, login with one or with two roles, skipping the form when already logged in, and
 * switching the home tabs. Helpers from AppTestBase fill and submit the form, pick a role and wait
 * on asynchronous steps. shown finds the visible tab fragment by its tag so tests can assert which
 * tab is on screen.
 */
package com.evvirio.echat.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvirio.echat.app.account.Account;
import com.evvirio.echat.app.activity.chat.ChatSessionListFragment;
import com.evvirio.echat.app.activity.home.LoginedHomeActivity;
import com.evvirio.echat.app.activity.login.LoginActivity;
import com.evvirio.echat.app.activity.setting.SettingFragment;
import com.evvirio.echat.app.activity.tool.ToolFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Start, the login form, role choice and the home screen's tabs. */
public class LoginScreensTest extends AppTestBase {

    /**
     * Checks the three tab tags in order and returns the first fragment that is added and visible,
     * or null while none is shown, so waitFor can poll it.
     */
    private static Fragment shown(LoginedHomeActivity home) {
        for (String tag : new String[] {"home_tab_session", "home_tab_tool", "home_tab_setting"}) {
            Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void launcherIntentOpensTheLoginForm() {
        // Starts from the package's launcher intent rather than naming the activity, so the
        // manifest's entry point is what is tested.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        LoginActivity login = launch(launch);
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_login_usercode).getVisibility());
        assertEquals("v1.0", ((TextView) login.findViewById(R.id.tv_login_appver)).getText().toString());
    }

    @Test
    public void emptyPhoneOrPasswordShowsMessageAndSendsNothing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView error = login.findViewById(R.id.tv_login_error_msg);
        // The phone is checked before the password: with both empty the phone message shows, and
        // once a phone is typed the password message replaces it.
        login.findViewById(R.id.btn_login_login).performClick();
        assertEquals("请输入您的手机号码", error.getText().toString());
        ((EditText) login.findViewById(R.id.et_login_usercode)).setText("13800000001");
        login.findViewById(R.id.btn_login_login).performClick();
        assertEquals("请输入您的密码", error.getText().toString());
        // No device was registered at the server, so neither click sent a request.
        assertTrue(server.store().devices.isEmpty());
    }

    @Test
    public void oneRoleAccountLandsOnTheSessionList() {
        // With a single role there is no role choice; the form leads straight to the session tab,
        // selected, under that role's target id.
        LoginedHomeActivity home = loginFromForm("13800000001", "123456");
        assertTrue(shown(home) instanceof ChatSessionListFragment);
        assertTrue(home.findViewById(R.id.tab_session).isSelected());
        assertEquals(1001, Account.getLoginedTargetId(context));
    }

    @Test
    public void twoRoleAccountPicksARoleThenLandsHome() {
        // Two roles make the form offer a choice, and picking the teacher label sets that role's
        // target id, 1002.
        LoginedHomeActivity home = pickRole(submitLoginForm("13800000002", "123456"), "教师");
        assertEquals(1002, Account.getLoginedTargetId(context));
        assertTrue(shown(home) instanceof ChatSessionListFragment);
    }

    @Test
    public void loggedInStartSkipsTheForm() {
        loginFromForm("13800000001", "123456");
        // A login activity started while already logged in finishes at once and starts the home
        // screen instead.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(LoginedHomeActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherTabsShowToolsAndSettings() {
        LoginedHomeActivity home = loginFromForm("13800000001", "123456");
        // Each tab switch is awaited because its fragment appears asynchronously; afterwards the
        // session tab is no longer selected.
        home.findViewById(R.id.tab_tool).performClick();
        waitFor("tools tab", () -> shown(home) instanceof ToolFragment);
        home.findViewById(R.id.tab_setting).performClick();
        waitFor("settings tab", () -> shown(home) instanceof SettingFragment);
        assertFalse(home.findViewById(R.id.tab_session).isSelected());
    }
}
