// Part of the stand-in backend server for tests (stubs/server); tests start it with StubServer.startShared().
// Start command: java -cp <build.dir>/test-classes:<android-all jar> -Dstub.dir=stubs/server stubs.server.StubServer
package stubs.server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.server.StubServer.Fail;
import stubs.server.StubServer.Req;

/** Contacts, classes, configs and public-account menus (https://m.campus.example, m.service.example). */
final class ContactsApi {

    private ContactsApi() {
    }

    static void register(StubServer s) {
        s.on("/api/contacts/getList", ContactsApi::getList);
        s.on("/api/contacts/getDetailUserList", ContactsApi::getDetailUserList);
        s.on("/api/contacts/getUserInfo", ContactsApi::getUserInfo);
        s.on("/api/contacts/updUserAlias", ContactsApi::updUserAlias);
        s.on("/api/contacts/reportContacts", ContactsApi::reportContacts);
        s.on("/api/contacts/updStudentNo", ContactsApi::updStudentNo);
        s.on("/api/contacts/getPublicAccountMenu", ContactsApi::getPublicAccountMenu);
        s.on("/api/profile/userClassList", ContactsApi::userClassList);
        s.on("/api/app/getConfig", ContactsApi::getConfig);
    }

    static Object getList(Req r) {
        JSONArray out = new JSONArray();
        for (Map.Entry<Integer, Integer> e : r.st.contactsOf(r.me).entrySet()) {
            out.put(r.st.targetJson(r.me, e.getKey()));
        }
        return out;
    }

    /** Members of a group (with student numbers from its class), or the children of a public account. */
    static Object getDetailUserList(Req r) throws Fail {
        Store.Target t = r.st.target(r.intParam("targetId"));
        if (t == null) {
            throw new Fail(1, "联系人不存在");
        }
        Store.SchoolClass k = r.st.classes.get(t.classId);
        JSONArray out = new JSONArray();
        for (int id : t.targetType >= 11 ? t.children : t.members) {
            JSONObject o = r.st.targetJson(r.me, id);
            String no = k == null ? null : k.studentNo.get(id);
            Store.put(o, "studentNo", no == null ? "" : no);
            out.put(o);
        }
        return out;
    }

    /** A person's card; the mobile only when the owner opened it to the viewer's role. */
    static Object getUserInfo(Req r) throws Fail {
        int id = r.intParam("targetId");
        Store.Role role = r.st.role(id);
        if (role == null) {
            return null;
        }
        Store.Account a = role.account;
        int viewerType = r.st.role(r.me).roleType;
        boolean open = id == r.me || a == r.acc
                || (viewerType == 1 ? a.openForParent : viewerType == 2 ? a.openForWorkmate : a.openForStudent) == 1;
        JSONArray classes = new JSONArray();
        for (Store.SchoolClass k : r.st.classesOf(id)) {
            String no = k.studentNo.get(id);
            classes.put(Store.obj("schoolId", k.schoolId, "schoolName", k.schoolName, "classId", k.classId,
                    "className", k.className, "studentNo", no == null ? "" : no));
        }
        return Store.obj("role", role.roleType, "headImgUrl", a.headImgUrl, "mobile", open ? a.mobile : "",
                "alias", r.st.alias(r.me, id), "nickName", a.nickName, "classList", classes);
    }

    /** An empty alias removes it. */
    static Object updUserAlias(Req r) throws Fail {
        int id = r.intParam("targetId");
        if (r.st.role(id) == null && r.st.target(id) == null) {
            throw new Fail(1, "联系人不存在");
        }
        String alias = r.text("alias").trim();
        if (alias.isEmpty()) {
            r.st.aliases.remove(r.me + ":" + id);
        } else {
            r.st.aliases.put(r.me + ":" + id, alias);
        }
        return null;
    }

    static Object reportContacts(Req r) throws Fail {
        int id = r.intParam("targetId");
        int reason = r.intParam("reasonType");
        if (!r.st.reportReasons.containsKey(reason)) {
            throw new Fail(1, "请选择举报原因");
        }
        if (r.st.role(id) == null && r.st.target(id) == null) {
            throw new Fail(1, "联系人不存在");
        }
        r.st.reports.add(Store.obj("kind", "contact", "reporterId", r.me, "targetId", id, "reasonType", reason));
        r.msg = "举报成功，我们会尽快核实处理";
        return null;
    }

    /** Only a teacher of the class may set a student's number there. */
    static Object updStudentNo(Req r) throws Fail {
        int id = r.intParam("targetId");
        Store.SchoolClass k = r.st.classes.get(r.intParam("classId"));
        if (k == null || !k.students.contains(id)) {
            throw new Fail(1, "该学生不在此班级");
        }
        if (!k.teachers.contains(r.me)) {
            throw new Fail(1, "只有本班老师可以修改学号");
        }
        k.studentNo.put(id, r.text("studentNo").trim());
        return null;
    }

    static Object getPublicAccountMenu(Req r) throws Fail {
        Store.Target t = r.st.target(r.intParam("targetId"));
        return t == null ? new JSONArray() : t.menu;
    }

    static Object userClassList(Req r) {
        JSONArray out = new JSONArray();
        for (Store.SchoolClass k : r.st.classesOf(r.me)) {
            out.put(Store.obj("id", k.classId, "name", k.className));
        }
        return out;
    }

    static Object getConfig(Req r) {
        String v = r.st.configs.get(r.param("name"));
        return v == null ? null : Store.obj("value", v);
    }
}
