/*
 * Drives the login sequence through the app's request classes against the inherited test server:
 * key exchange, login, role list, role choice, then checks what Account stored. Every request
 * reports through a callback that fills the shared result array. Each step clears result, starts
 * its request and waits until result is set, so steps run one at a time and in order. Further
 * tests cover a wrong password and a ticket the server never issued.
 */
package com.evvirio.echat.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evvirio.echat.app.account.Account;
import com.evvirio.echat.app.model.TextItem;
import com.evvirio.echat.app.net.keyinit.InitKeyRequest;
import com.evvirio.echat.app.net.session.LoginRequest;
import com.evvirio.echat.app.net.session.RoleListRequest;
import com.evvirio.echat.app.net.session.SetRoleTypeRequest;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The login chain the login form runs, through the app's request classes. */
public class LoginChainTest extends AppTestBase {
    /**
     * Shared by every callback: null means no answer yet; otherwise it holds the code, the message
     * and, for the role list, the list.
     */
    private Object[] result;

    /**
     * Every test starts here because the later requests rely on the key this exchange leaves
     * behind; code 0 means success.
     */
    private void initKey() {
        // Cleared first so the wait cannot pass on an answer left over from an earlier request.
        result = null;
        new InitKeyRequest(context).requestInitKey((code, msg) -> result = new Object[] {code, msg});
        waitFor("initKey", () -> result != null);
        assertEquals(0, result[0]);
    }

    private Object[] login(String name, String password) {
        result = null;
        // Returns the raw answer so tests can assert failure codes and messages as well as
        // success.
        new LoginRequest(context).requestLogin((code, msg) -> result = new Object[] {code, msg}, name, password);
        waitFor("login", () -> result != null);
        return result;
    }

    @Test
    public void oneRoleAccountLogsIn() {
        initKey();
        assertEquals(0, login("13800000001", "123456")[0]);

        new RoleListRequest(context).requestRoleList((code, msg, list) -> result = new Object[] {code, msg, list});
        result = null;
        waitFor("roles", () -> result != null);
        @SuppressWarnings("unchecked")
        List<TextItem> roles = (List<TextItem>) result[2];
        // The one-role account gets exactly one role, code 2, and that code is then sent to
        // setRoleType.
        assertEquals(1, roles.size());
        assertEquals(2, roles.get(0).getCode());

        result = null;
        new SetRoleTypeRequest(context).requestSetRoleType((code, msg) -> result = new Object[] {code, msg}, 2);
        waitFor("setRoleType", () -> result != null);
        assertEquals(0, result[0]);

        // Once the role is set, the stored ticket must be one the server knows, and the push id,
        // target id and role must be the ones the login answer gave.
        assertTrue(Account.isLogined(context));
        assertNotNull(server.store().tickets.get(Account.getOriginalTicket(context)));
        assertEquals("alias_13800000001", Account.getLoginedPushId(context));
        assertEquals(1001, Account.getLoginedTargetId(context));
        assertEquals(2, Account.getLoginedRoleType(context));
        // Push alias registration finishes after the chain itself, so it is awaited rather than
        // asserted at once.
        waitFor("push alias", () -> Account.isPushChannelInitOk(context));
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        initKey();
        Object[] answer = login("13800000001", "wrong");
        // The server's code and message reach the callback unchanged, and no login state is kept.
        assertEquals(1001, answer[0]);
        assertEquals("用户名或密码错误", answer[1]);
        assertFalse(Account.isLogined(context));
    }

    @Test
    public void forgedTicketIsLoginInvalid() {
        initKey();
        // A ticket the server never issued.
        Account.setOriginalTicket(context, "forged-ticket");
        result = null;
        new RoleListRequest(context).requestRoleList((code, msg, list) -> result = new Object[] {code, msg, list});
        waitFor("roles", () -> result != null);
        int code = (Integer) result[0];
        // Codes from 90000000 to 99999999 mark an invalid login. Besides returning that code, the
        // app must broadcast an action ending in ".receiver.loginInvalid", found by scanning every
        // broadcast sent.
        assertTrue("code " + code, code >= 90000000 && code <= 99999999);
        boolean broadcast = false;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            broadcast |= intent.getAction().endsWith(".receiver.loginInvalid");
        }
        assertTrue(broadcast);
    }
}
