// Part of the stand-in backend server for tests (stubs/server); tests start it with StubServer.startShared().
// Start command: java -cp <build.dir>/test-classes:<android-all jar> -Dstub.dir=stubs/server stubs.server.StubServer
package stubs.server;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.server.StubServer.Fail;
import stubs.server.StubServer.Req;

/** Tools, QR login, dynamic password, update check, file upload and log upload. */
final class ToolsApi {

    static final String CONFIRM_URL = "http://m.service.example/api/qrcode/confirmLogin";

    private ToolsApi() {
    }

    static void register(StubServer s) {
        s.on("/api/tools/getList", ToolsApi::getList);
        s.on("/api/qrcode/getQrCodeDetail", ToolsApi::getQrCodeDetail);
        s.on("/api/qrcode/confirmLogin", ToolsApi::confirmLogin);
        s.on("/api/dynamicPwd/initPwdSeed", ToolsApi::initPwdSeed);
        s.on("/api/app/chkUpdate", ToolsApi::chkUpdate);
        s.on("/api/file/upload", ToolsApi::upload);
        s.on("/api/log/sendLog", ToolsApi::sendLog);
    }

    /** Class-group tools (type 0, toolId = classId) only for the viewer's classes. */
    static Object getList(Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject t : r.st.tools) {
            int type = t.optInt("type");
            if (type == 0) {
                Store.SchoolClass k = r.st.classes.get(t.optInt("toolId"));
                if (k == null || !k.has(r.me)) {
                    continue;
                }
            }
            out.put(Store.obj("toolId", t.optInt("toolId"), "name", t.optString("name"), "iconUrl", t.optString("iconUrl"),
                    "type", type, "toolUrl", t.optString("toolUrl")));
        }
        return out;
    }

    private static Store.QrCode qr(Req r) throws Fail {
        Store.QrCode q = r.st.qrCodes.get(r.param("sid"));
        if (q == null) {
            throw new Fail(1, "无效的二维码");
        }
        if (q.expired) {
            throw new Fail(1, "二维码已过期，请刷新后重新扫描");
        }
        return q;
    }

    static Object getQrCodeDetail(Req r) throws Fail {
        Store.QrCode q = qr(r);
        return Store.obj("confirmHint", q.confirmHint, "loginFailedHint", q.loginFailedHint, "loginOkHint", q.loginOkHint,
                "requestUrl", CONFIRM_URL, "sid", q.sid);
    }

    /** Marks the sid as confirmed by the signed-in person; a sid is confirmed once. */
    static Object confirmLogin(Req r) throws Fail {
        Store.QrCode q = qr(r);
        if (q.confirmedBy != 0) {
            throw new Fail(1, "该二维码已使用");
        }
        q.confirmedBy = r.me;
        q.confirmedAt = r.st.now();
        return null;
    }

    /** seed = DES(device key, Base32 TOTP secret), timestamp = server time in ms; refused while no secret is set. */
    static Object initPwdSeed(Req r) throws Exception {
        if (r.st.dynamicPwdSecret == null || r.st.dynamicPwdSecret.isEmpty()) {
            throw new Fail(1, "动态密码未开通");
        }
        String key = r.st.devices.get(r.ticket.deviceId).desKey;
        return Store.obj("seed", Crypto.desEncrypt(key, r.st.dynamicPwdSecret), "timestamp", r.st.now());
    }

    static Object chkUpdate(Req r) throws Fail {
        JSONObject v = r.st.latestVersion;
        int current = r.param("versionCode").isEmpty() ? 0 : r.intParam("versionCode");
        return Store.obj("updateFlag", v.optInt("versionCode") > current ? 1 : 0, "updateTitle", v.optString("updateTitle"),
                "updateContent", v.optString("updateContent"), "newVersionCode", v.optInt("versionCode"),
                "newVersionName", v.optString("versionName"), "downloadUrl", v.optString("downloadUrl"));
    }

    /** Stores the multipart `file` part; it is then served by GET on the returned fileUrl. */
    static Object upload(Req r) throws Fail {
        if (r.fileBytes == null || r.fileBytes.length == 0) {
            throw new Fail(1, "文件为空");
        }
        Store.Upload u = new Store.Upload();
        u.id = "f" + (++r.st.uploadSeq);
        u.ext = ext(r.fileBytes);
        u.bytes = r.fileBytes;
        u.uploaderId = r.me;
        u.url = "http://m.appserver.example/upload/" + u.id + "." + u.ext;
        r.st.uploads.put(u.id, u);
        return Store.obj("fileUrl", u.url);
    }

    private static String ext(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "png";
        }
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            return "jpg";
        }
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return "gif";
        }
        if (b.length > 4 && b[0] == '#' && b[1] == '!' && b[2] == 'A' && b[3] == 'M' && b[4] == 'R') {
            return "amr";
        }
        return "bin";
    }

    /** One row of LogUploadTask: every param is kept, with the account's login. */
    static Object sendLog(Req r) {
        Map<String, String> row = new LinkedHashMap<>(r.params);
        row.put("login", r.acc.login);
        r.st.logRows.add(row);
        return null;
    }
}
