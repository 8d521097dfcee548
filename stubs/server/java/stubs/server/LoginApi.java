// Part of the stand-in backend server for tests (stubs/server); tests start it with StubServer.startShared().
// Start command: java -cp <build.dir>/test-classes:<android-all jar> -Dstub.dir=stubs/server stubs.server.StubServer
package stubs.server;

import java.security.SecureRandom;

import org.json.JSONArray;

import stubs.server.StubServer.Fail;
import stubs.server.StubServer.Req;

/** Key exchange, login and session (m.campus.example), and the account (m.service.example). */
final class LoginApi {

    static final int TICKET_INVALID = 90000001;
    static final int DEVICE_UNKNOWN = 90000002;
    static final String SMS_OPEN_URL = "http://m.campus.example/setup/sms/open.html";

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";

    private LoginApi() {
    }

    static void register(StubServer s) {
        s.open("/api/init/initKey", LoginApi::initKey);
        s.open("/api/login/login", LoginApi::login);
        s.on("/api/login/getAllRoles", LoginApi::getAllRoles);
        s.on("/api/login/setRoleType", LoginApi::setRoleType);
        s.on("/api/login/logout", LoginApi::logout);
        s.on("/api/account/getAccountInfo", LoginApi::getAccountInfo);
        s.on("/api/account/chgMobileOpenAuth", LoginApi::chgMobileOpenAuth);
        s.on("/api/account/updBaseInfo", LoginApi::updBaseInfo);
        s.on("/api/account/setSmsReceive", LoginApi::setSmsReceive);
    }

    private static String random(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return b.toString();
    }

    /** A new DES key and start sequence for the device, sent back RSA-encrypted with its public key. */
    static Object initKey(Req r) throws Exception {
        String deviceId = r.param("deviceId");
        if (deviceId.isEmpty() || r.param("publicKey").isEmpty()) {
            throw new Fail(1, "参数错误");
        }
        Store.Device d = new Store.Device();
        d.deviceId = deviceId;
        d.desKey = random(16);
        d.startSequence = 1000 + RANDOM.nextInt(9000);
        String key;
        String seq;
        try {
            key = Crypto.rsaEncrypt(r.param("publicKey"), d.desKey);
            seq = Crypto.rsaEncrypt(r.param("publicKey"), String.valueOf(d.startSequence));
        } catch (Exception e) {
            throw new Fail(1, "公钥无效");
        }
        r.st.devices.put(deviceId, d);
        return Store.obj("encryptedKey", key, "encryptedSequece", seq);
    }

    private static Store.Device device(Req r) throws Fail {
        Store.Device d = r.st.devices.get(r.param("deviceId"));
        if (d == null) {
            throw new Fail(DEVICE_UNKNOWN, "设备未初始化，请重新登录");
        }
        return d;
    }

    private static String decrypt(Store.Device d, String value) throws Fail {
        try {
            return Crypto.desDecrypt(d.desKey, value);
        } catch (Exception e) {
            throw new Fail(TICKET_INVALID, "登录已失效，请重新登录");
        }
    }

    /** Device envelope: deviceId and sequence = DES("<n>") with n above the start sequence. */
    static Object login(Req r) throws Exception {
        Store.Device d = device(r);
        long n;
        try {
            n = Long.parseLong(decrypt(d, r.param("sequence")));
        } catch (NumberFormatException e) {
            throw new Fail(TICKET_INVALID, "登录已失效，请重新登录");
        }
        if (n <= d.startSequence) {
            throw new Fail(TICKET_INVALID, "登录已失效，请重新登录");
        }
        Store.Account acc = r.st.account(decrypt(d, r.param("accountName")));
        if (acc == null || !acc.password.equals(decrypt(d, r.param("loginPwd")))) {
            throw new Fail(1001, "用户名或密码错误");
        }
        Store.Ticket t = new Store.Ticket();
        t.ticket = "T" + random(24);
        t.deviceId = d.deviceId;
        t.account = acc;
        t.targetId = acc.roles.get(0).targetId;
        r.st.tickets.put(t.ticket, t);
        return Store.obj("ticket", Crypto.desEncrypt(d.desKey, t.ticket),
                "loginPushId", Crypto.desEncrypt(d.desKey, acc.pushAlias));
    }

    /**
     * Ticket envelope: ticket = DES(original + "_" + n) with the key of deviceId; the original
     * must be a live ticket issued to that device and n above the start sequence.
     */
    static void checkTicket(Req r) throws Fail {
        Store.Device d = device(r);
        String plain = decrypt(d, r.param("ticket"));
        int us = plain.lastIndexOf('_');
        Store.Ticket t = us < 0 ? null : r.st.tickets.get(plain.substring(0, us));
        long n = 0;
        try {
            n = us < 0 ? 0 : Long.parseLong(plain.substring(us + 1));
        } catch (NumberFormatException e) {
            t = null;
        }
        if (t == null || t.loggedOut || !t.deviceId.equals(d.deviceId) || n <= d.startSequence) {
            throw new Fail(TICKET_INVALID, "登录已失效，请重新登录");
        }
        r.ticket = t;
        r.acc = t.account;
        r.me = t.targetId;
    }

    static Object getAllRoles(Req r) {
        JSONArray out = new JSONArray();
        for (Store.Role role : r.acc.roles) {
            out.put(Store.obj("roleType", role.roleType, "roleName", role.roleName));
        }
        return out;
    }

    static Object setRoleType(Req r) throws Exception {
        int type = r.intParam("roleType");
        for (Store.Role role : r.acc.roles) {
            if (role.roleType == type) {
                r.ticket.targetId = role.targetId;
                return Store.obj("loginTargetId", Crypto.desEncrypt(r.st.devices.get(r.ticket.deviceId).desKey,
                        String.valueOf(role.targetId)));
            }
        }
        throw new Fail(1, "您没有该身份");
    }

    static Object logout(Req r) {
        r.ticket.loggedOut = true;
        return null;
    }

    static Object getAccountInfo(Req r) {
        Store.Account a = r.acc;
        return Store.obj("headImgUrl", a.headImgUrl, "accountName", a.login, "role", r.st.role(r.me).roleType,
                "TargetId", r.me, "mobile", a.mobile, "openForWorkmate", a.openForWorkmate,
                "openForParent", a.openForParent, "openForStudent", a.openForStudent, "nickName", a.nickName,
                "smsReceive", a.smsReceive);
    }

    static Object chgMobileOpenAuth(Req r) throws Fail {
        int parent = r.intParam("openForParent");
        int workmate = r.intParam("openForWorkmate");
        int student = r.intParam("openForStudent");
        r.acc.openForParent = parent == 1 ? 1 : 0;
        r.acc.openForWorkmate = workmate == 1 ? 1 : 0;
        r.acc.openForStudent = student == 1 ? 1 : 0;
        return null;
    }

    /** An empty headImgUrl or nickName leaves that field as it is. */
    static Object updBaseInfo(Req r) {
        if (!r.text("headImgUrl").isEmpty()) {
            r.acc.headImgUrl = r.text("headImgUrl");
        }
        if (!r.text("nickName").isEmpty()) {
            r.acc.nickName = r.text("nickName");
        }
        return null;
    }

    static Object setSmsReceive(Req r) throws Fail {
        int v = r.intParam("smsReceive");
        if (v != 0 && v != 1) {
            throw new Fail(1, "参数错误");
        }
        r.acc.smsReceive = v;
        // turning SMS on opens the page that describes the SMS service
        return v == 1 ? Store.obj("open_url", SMS_OPEN_URL) : Store.obj();
    }
}
