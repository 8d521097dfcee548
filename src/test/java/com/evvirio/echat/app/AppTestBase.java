/*
 * Base for Robolectric tests that drive the app's screens against the test server. Before each
 * test, the shared server is reset and the static push session map is emptied; after it, every
 * launched screen is torn down, outstanding AQuery requests are drained and the image loader
 * singleton is destroyed, so nothing carries into the next test. Helpers launch activities from
 * the intents the app starts, run the main looper until server answers arrive, and walk the login
 * and role screens.
 */
package com.evvirio.echat.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.activity.home.LoginedHomeActivity;
import com.evvirio.echat.app.activity.login.LoginActivity;
import com.evvirio.echat.app.activity.login.SelectRoleActivity;
import com.evvirio.echat.app.push.SessionManager;
import com.androidquery.callback.AbstractAjaxCallback;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.Store;
import stubs.server.StubServer;

/** Runs each test against a freshly seeded stub server, with the app's static state cleared. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static so that the static launch helpers can record controllers; destroyLaunched empties it
     * after every test.
     */
    private static final List<ActivityController<?>> launched = new ArrayList<>();
    protected StubServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        // One server serves all tests; reset restores its seeded store, so writes from earlier
        // tests are gone.
        server = StubServer.startShared();
        server.reset();
        context = RuntimeEnvironment.getApplication();
        // Push sessions are kept in a static map, which would otherwise carry over between tests.
        SessionManager.sessions.clear();
    }

    @After
    public void stopPushAndImageLoader() {
        JPushInterface.setAlias(context, "", null);
        // screens still shown would lay out their rows again, with the image loader gone; what
        // they send as they close is answered by this test's server, not the next test's
        destroyLaunched();
        waitForAnswers();
        // the image loader is a singleton that would keep this test's context
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    /** Runs the main looper until the condition holds: the app's HTTP answers arrive there. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Twenty-second limit; past it the test fails with the given description.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Answers are produced on background threads and posted to the main looper, which
            // Robolectric runs only when idled; the short sleep gives those threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Waits until every request the app has sent through AQuery is answered and delivered, so that
     * no late answer lands after what the test does next.
     */
    protected static void waitForAnswers() {
        waitFor("the app's requests to be answered", () -> {
            // The second check catches a request that was queued while idling delivered an earlier
            // answer; the wait ends only when both checks pass with the looper run between them.
            if (!requestsAnswered()) {
                return false;
            }
            // the answers are handled on the main looper, and one of them may send the next request
            shadowOf(Looper.getMainLooper()).idle();
            return requestsAnswered();
        });
    }

    private static boolean requestsAnswered() {
        try {
            // AQuery's static fetch executor, read by reflection; it is null when no request has
            // gone out yet.
            Field field = AbstractAjaxCallback.class.getDeclaredField("fetchExe");
            field.setAccessible(true);
            ThreadPoolExecutor fetch = (ThreadPoolExecutor) field.get(null);
            // Every task is done when the completed count has caught up with the submitted count.
            return fetch == null || fetch.getCompletedTaskCount() == fetch.getTaskCount();
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test rather than being treated as answered.
            throw new AssertionError(e);
        }
    }

    /** Builds the activity an intent names, as the system would start it, and keeps its controller. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> launchController(Intent intent) {
        try {
            // The activity class comes from the intent's component, so the intent must name it
            // explicitly; setup drives the activity through create, start and resume.
            ActivityController<T> c = Robolectric.buildActivity(
                    (Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            // Recorded so that the next destroyLaunched closes it.
            launched.add(c);
            return c;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static <T extends Activity> T launch(Intent intent) {
        // The explicit type argument carries the caller's expected activity type through to get.
        return AppTestBase.<T>launchController(intent).get();
    }

    /** Destroys the screens launched so far, as leaving them would. */
    protected static void destroyLaunched() {
        for (ActivityController<?> c : launched) {
            // Pause, stop and destroy, in the order the system would use; clearing the list
            // afterwards means no screen is destroyed twice.
            c.pause().stop().destroy();
        }
        launched.clear();
    }

    /** Waits until the activity starts another one of the given class, and returns that intent. */
    protected static Intent waitForStart(Activity from, Class<? extends Activity> target) {
        // A one-element array lets the lambda hand back the matching intent.
        Intent[] started = new Intent[1];
        waitFor("start of " + target.getSimpleName(), () -> {
            // getNextStartedActivity takes started intents off one by one, so intents for other
            // classes are dropped while waiting.
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(target.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** Fills in and submits the login form; the caller waits for the screen it leads to. */
    protected static LoginActivity submitLoginForm(String phone, String password) {
        // A fresh login screen each time; the click only sends the login request and does not wait
        // for its answer.
        LoginActivity login = launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_login_usercode)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_userpwd)).setText(password);
        login.findViewById(R.id.btn_login_login).performClick();
        return login;
    }

    /** Logs a one-role account in through the login form and returns the home screen. */
    protected LoginedHomeActivity loginFromForm(String phone, String password) {
        // Launches the home screen once its intent is started; an account that opens the role
        // screen instead makes this time out.
        return launch(waitForStart(submitLoginForm(phone, password), LoginedHomeActivity.class));
    }

    /** Picks the role whose name holds roleName on the role screen the login form opened. */
    protected static LoginedHomeActivity pickRole(LoginActivity login, String roleName) {
        SelectRoleActivity select = launch(waitForStart(login, SelectRoleActivity.class));
        ListView roles = select.findViewById(R.id.listview);
        // Expects exactly two roles; the first row's name decides which position to click.
        waitFor("roles", () -> roles.getAdapter().getCount() == 2);
        TextView first = roles.getAdapter().getView(0, null, roles).findViewById(R.id.tv_role_name);
        // When the first name does not hold roleName, the second row is clicked without checking
        // its name.
        shadowOf(roles).performItemClick(first.getText().toString().contains(roleName) ? 0 : 1);
        return launch(waitForStart(select, LoginedHomeActivity.class));
    }

    /** Has the server hold an image as an upload, and returns the address it serves it at. */
    protected String servedImage(String id) throws IOException {
        Store.Upload u = new Store.Upload();
        u.id = id;
        u.ext = "png";
        u.url = "http://m.appserver.example/upload/" + id + ".png";
        // The bytes of an app drawable, read by a path relative to the working directory, so tests
        // must run from the module folder.
        u.bytes = Files.readAllBytes(Paths.get("src/main/res/drawable/head_user.png"));
        // Store changes are made under the server's lock, as everywhere else in these tests.
        synchronized (server) {
            server.store().uploads.put(id, u);
        }
        return u.url;
    }

    /** Gives an account a head image that the server serves, as if the user had uploaded it. */
    protected void giveHeadImage(String login) throws IOException {
        // The id is "head" plus the login, so each account gets its own upload.
        String image = servedImage("head" + login);
        synchronized (server) {
            server.store().account(login).headImgUrl = image;
        }
    }

    /**
     * Shows a row whose item has an image until that image has loaded, then reuses the row's view
     * for an item without one, as a scrolling list does: the default head must show.
     */
    protected static void assertReusedRowDropsImage(AbsListView list, int withImage, int without, int imageId) {
        // Built with no view to reuse, as for a newly shown row.
        View row = list.getAdapter().getView(withImage, null, list);
        ImageView image = row.findViewById(imageId);
        // Waits until the drawable no longer comes from default_head, which means the loaded image
        // is in place.
        waitFor("image loaded", () -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.default_head);
        // Passing the same row as the view to reuse makes the adapter rebind it; the same
        // ImageView must then show default_head again.
        list.getAdapter().getView(without, row, list);
        assertEquals(R.drawable.default_head, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
