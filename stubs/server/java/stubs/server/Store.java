// Part of the stand-in backend server for tests (stubs/server); tests start it with StubServer.startShared().
// Start command: java -cp <build.dir>/test-classes:<android-all jar> -Dstub.dir=stubs/server stubs.server.StubServer
package stubs.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All server state, loaded from seed.json. Tests read it through StubServer.store(); every
 * collection is public. Ids: people are role targetIds, groups and public accounts are Target ids.
 */
public final class Store {

    public static class Account {
        public String login, password, nickName, headImgUrl, mobile, pushAlias;
        public int openForParent, openForWorkmate, openForStudent, smsReceive;
        public final List<Role> roles = new ArrayList<>();
    }

    /** One role of an account; its targetId is the person as the others see them. */
    public static class Role {
        public int roleType, targetId, auditBy;
        public String roleName;
        public Account account;
    }

    /** A group (targetType 2 mass, 3 discussion, 4 parent, 5 student) or a public account (11/12/20). */
    public static class Target {
        public int targetId, targetType, creatorId, classId, auditBy, status;
        public String name, headImgUrl;
        public final List<Integer> members = new ArrayList<>();
        public final Set<Integer> removed = new LinkedHashSet<>();
        public final List<Integer> children = new ArrayList<>();
        public JSONArray menu = new JSONArray();
    }

    public static class SchoolClass {
        public int classId, schoolId;
        public String className, schoolName;
        public final List<Integer> teachers = new ArrayList<>();
        public final List<Integer> parents = new ArrayList<>();
        public final List<Integer> students = new ArrayList<>();
        public final Map<Integer, String> studentNo = new HashMap<>();

        public boolean has(int id) {
            return teachers.contains(id) || parents.contains(id) || students.contains(id);
        }
    }

    public static class Device {
        public String deviceId, desKey;
        public long startSequence;
    }

    public static class Ticket {
        public String ticket, deviceId;
        public Account account;
        public int targetId;
        public boolean loggedOut;
    }

    /** msgStatus: 2 delivered, 3 refused by audit, 4 cancelled, 101 waiting. smsStatus: 3 sent, 4 none. */
    public static class Receiver {
        public int targetId, sessionId, msgStatus = 101, smsStatus = 4;
    }

    /** timerStatus: 0 pending, 1 sent, 2 cancelled. auditStatus: 0 none, 1 pending, 2 passed, 3 rejected. */
    public static class Msg {
        public long msgId, timestamp, willSendTimestamp, voiceDuration;
        public int senderId, targetId, targetType, timerStatus, auditStatus;
        public String title = "", content = "", imgUrl = "", linkUrl = "", voiceUrl = "";
        public final List<Receiver> receivers = new ArrayList<>();
    }

    /** One row of a person's session list; msgIds are the messages they see in it. */
    public static class Session {
        public int ownerId, targetId, unread;
        public long lastMsgTimestamp, changedAt;
        public String lastMsgSimpleContent = "";
        public boolean hidden;
        public final List<Long> msgIds = new ArrayList<>();
    }

    public static class Audit {
        public long msgId, timestamp;
        public int auditorId, auditStatus = 1;
    }

    public static class Feed {
        public long feedId, timestamp;
        public int classId, senderId, type = 1;
        public String title = "", content = "", imgUrl = "", linkUrl = "";
        public final List<Integer> favours = new ArrayList<>();
        public final List<Comment> comments = new ArrayList<>();
    }

    public static class Comment {
        public long id, feedId, timestamp;
        public int senderId, receiverId;
        public String content = "";
    }

    public static class Upload {
        public String id, ext, url;
        public int uploaderId;
        public byte[] bytes;
    }

    /** type 1 chat message, 2 audit request. */
    public static class Push {
        public String pushId, alias;
        public int type, receiverId, receiverRoleType, sessionId;
        public long msgId;
    }

    public static class QrCode {
        public String sid, confirmHint, loginOkHint, loginFailedHint;
        public boolean expired;
        public int confirmedBy;
        public long confirmedAt;
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<Integer, Role> roles = new LinkedHashMap<>();
    public final Map<Integer, Target> targets = new LinkedHashMap<>();
    public final Map<Integer, SchoolClass> classes = new LinkedHashMap<>();
    public final List<int[]> friends = new ArrayList<>();
    /** key "ownerId:targetId" */
    public final Map<String, String> aliases = new HashMap<>();
    public final Map<String, Device> devices = new HashMap<>();
    public final Map<String, Ticket> tickets = new HashMap<>();
    public final Map<Long, Msg> messages = new LinkedHashMap<>();
    /** key "ownerId:targetId" */
    public final Map<String, Session> sessions = new LinkedHashMap<>();
    public final List<Audit> audits = new ArrayList<>();
    public final Map<Long, Feed> feeds = new LinkedHashMap<>();
    public final Map<String, Upload> uploads = new LinkedHashMap<>();
    public final List<Push> pushes = new ArrayList<>();
    public final Map<String, List<Push>> pendingPushes = new HashMap<>();
    public final Map<String, QrCode> qrCodes = new LinkedHashMap<>();
    public final List<JSONObject> tools = new ArrayList<>();
    public final Map<String, String> configs = new HashMap<>();
    public final Map<Integer, String> reportReasons = new LinkedHashMap<>();
    /** {kind "contact"|"msg", reporterId, targetId|msgId, reasonType} */
    public final List<JSONObject> reports = new ArrayList<>();
    /** {inviterId, mobile, classId} */
    public final List<JSONObject> invites = new ArrayList<>();
    /** Every param of each log/sendLog row, plus "login". */
    public final List<Map<String, String>> logRows = new ArrayList<>();
    public JSONObject latestVersion = new JSONObject();
    public String dynamicPwdSecret = "";
    /** Added to the wall clock: a test moves server time forward to make timed messages due. */
    public long clockShift;

    private long lastNow;
    long msgSeq = 100000, feedSeq = 200000, commentSeq = 300000, uploadSeq = 0;
    int groupSeq = 9000;

    // ---- lookups for tests ----

    public Account account(String login) {
        return accounts.get(login);
    }

    public Role role(int targetId) {
        return roles.get(targetId);
    }

    public Target target(int targetId) {
        return targets.get(targetId);
    }

    public Msg message(long msgId) {
        return messages.get(msgId);
    }

    public Session session(int ownerId, int targetId) {
        return sessions.get(ownerId + ":" + targetId);
    }

    /** The messages ownerId sees in the session with targetId, oldest first. */
    public List<Msg> messagesIn(int ownerId, int targetId) {
        List<Msg> out = new ArrayList<>();
        Session s = session(ownerId, targetId);
        if (s != null) {
            for (long id : s.msgIds) {
                out.add(messages.get(id));
            }
        }
        out.sort(Comparator.comparingLong((Msg m) -> m.timestamp).thenComparingLong(m -> m.msgId));
        return out;
    }

    public List<Feed> feedsOf(int classId) {
        List<Feed> out = new ArrayList<>();
        for (Feed f : feeds.values()) {
            if (f.classId == classId) {
                out.add(f);
            }
        }
        return out;
    }

    public List<Push> pushesFor(String alias) {
        List<Push> out = new ArrayList<>();
        for (Push p : pushes) {
            if (p.alias.equals(alias)) {
                out.add(p);
            }
        }
        return out;
    }

    public List<Audit> auditsFor(int auditorId) {
        List<Audit> out = new ArrayList<>();
        for (Audit a : audits) {
            if (a.auditorId == auditorId) {
                out.add(a);
            }
        }
        return out;
    }

    // ---- clock and names ----

    /** Server time in ms: strictly increasing, so message timestamps are unique cursors. */
    public synchronized long now() {
        lastNow = Math.max(System.currentTimeMillis() + clockShift, lastNow + 1);
        return lastNow;
    }

    String name(int id) {
        Role r = roles.get(id);
        if (r != null) {
            return r.account.nickName;
        }
        Target t = targets.get(id);
        return t == null ? "" : t.name;
    }

    String head(int id) {
        Role r = roles.get(id);
        if (r != null) {
            return r.account.headImgUrl;
        }
        Target t = targets.get(id);
        return t == null ? "" : t.headImgUrl;
    }

    String alias(int ownerId, int targetId) {
        String a = aliases.get(ownerId + ":" + targetId);
        return a == null ? "" : a;
    }

    List<SchoolClass> classesOf(int id) {
        List<SchoolClass> out = new ArrayList<>();
        for (SchoolClass c : classes.values()) {
            if (c.has(id)) {
                out.add(c);
            }
        }
        return out;
    }

    /** The viewer's contact list: targetId to targetType, computed from classes. */
    Map<Integer, Integer> contactsOf(int viewer) {
        Map<Integer, Integer> c = new LinkedHashMap<>();
        for (SchoolClass k : classesOf(viewer)) {
            if (k.teachers.contains(viewer)) {
                put(c, k.teachers, 6, viewer);
                for (Target g : targets.values()) {
                    if (g.classId == k.classId && (g.targetType == 4 || g.targetType == 5)) {
                        c.putIfAbsent(g.targetId, g.targetType);
                    }
                }
            }
            if (k.parents.contains(viewer)) {
                put(c, k.teachers, 7, viewer);
                put(c, k.parents, 9, viewer);
            }
            if (k.students.contains(viewer)) {
                put(c, k.teachers, 7, viewer);
                put(c, k.students, 8, viewer);
                for (Target g : targets.values()) {
                    if (g.classId == k.classId && g.targetType == 5) {
                        c.putIfAbsent(g.targetId, 5);
                    }
                }
            }
        }
        for (int[] f : friends) {
            if (f[0] == viewer) {
                c.putIfAbsent(f[1], 1);
            } else if (f[1] == viewer) {
                c.putIfAbsent(f[0], 1);
            }
        }
        for (Target t : targets.values()) {
            if (t.targetType == 11 && roles.containsKey(viewer)) {
                c.putIfAbsent(t.targetId, t.targetType);
            }
        }
        return c;
    }

    private static void put(Map<Integer, Integer> c, List<Integer> ids, int type, int viewer) {
        for (int id : ids) {
            if (id != viewer) {
                c.putIfAbsent(id, type);
            }
        }
    }

    /** How the viewer sees another target: its group type, the contact type, or 1 (friend). */
    int typeOf(int viewer, int id) {
        Target t = targets.get(id);
        if (t != null) {
            return t.targetType;
        }
        Integer type = contactsOf(viewer).get(id);
        return type == null ? 1 : type;
    }

    /** Feed people are typed by role in the class: teacher 7, student 8, parent 9. */
    int classTypeOf(int id) {
        Role r = roles.get(id);
        if (r == null) {
            return 1;
        }
        return r.roleType == 2 ? 7 : r.roleType == 3 ? 8 : 9;
    }

    /** The five target fields every list uses. */
    JSONObject targetJson(int viewer, int id) {
        return obj("headImgUrl", head(id), "name", name(id), "targetType", typeOf(viewer, id), "targetId", id,
                "alias", alias(viewer, id));
    }

    /** Session target: five fields plus status (group state for this viewer) and creatorId. */
    JSONObject sessionTargetJson(int viewer, int id) {
        JSONObject o = targetJson(viewer, id);
        Target t = targets.get(id);
        int status = 0;
        if (t != null) {
            status = t.status != 0 ? t.status : t.removed.contains(viewer) ? 3 : 0;
        }
        put(o, "status", status);
        put(o, "creatorId", t == null ? 0 : t.creatorId);
        return o;
    }

    JSONObject feedUserJson(int id) {
        return obj("headImgUrl", head(id), "name", name(id), "targetType", classTypeOf(id), "targetId", id);
    }

    // ---- sessions and messages ----

    Session sessionFor(int ownerId, int targetId) {
        String key = ownerId + ":" + targetId;
        Session s = sessions.get(key);
        if (s == null) {
            s = new Session();
            s.ownerId = ownerId;
            s.targetId = targetId;
            sessions.put(key, s);
        }
        return s;
    }

    /** Opens (or reopens) a session row without a message, e.g. for a new group. */
    void openSession(int ownerId, int targetId, long at) {
        Session s = sessionFor(ownerId, targetId);
        s.hidden = false;
        if (s.lastMsgTimestamp == 0) {
            s.lastMsgTimestamp = at;
        }
        s.changedAt = at;
    }

    /** Marks every member's row of a group as changed, so getSessionList sends it again. */
    void touchGroup(Target g, long at) {
        for (Session s : sessions.values()) {
            if (s.targetId == g.targetId) {
                s.changedAt = at;
            }
        }
    }

    static String simpleContent(Msg m) {
        if (!m.content.isEmpty()) {
            return m.content;
        }
        if (!m.imgUrl.isEmpty()) {
            return "[图片]";
        }
        if (!m.voiceUrl.isEmpty()) {
            return "[语音]";
        }
        if (!m.linkUrl.isEmpty()) {
            return "[链接]";
        }
        return m.title;
    }

    private void place(Session s, Msg m, long at) {
        if (!s.msgIds.contains(m.msgId)) {
            s.msgIds.add(m.msgId);
        }
        s.hidden = false;
        if (m.timestamp >= s.lastMsgTimestamp) {
            s.lastMsgTimestamp = m.timestamp;
            s.lastMsgSimpleContent = simpleContent(m);
        }
        s.changedAt = Math.max(at, m.timestamp);
    }

    /** Who receives a message to targetId, and in which of their sessions it lands. */
    List<Receiver> receiversOf(int senderId, int targetId) {
        List<Receiver> out = new ArrayList<>();
        Target g = targets.get(targetId);
        if (g == null) {
            if (roles.containsKey(targetId) && targetId != senderId) {
                out.add(receiver(targetId, senderId));
            }
            return out;
        }
        if (g.targetType == 2 || g.targetType == 3 || g.targetType == 4 || g.targetType == 5) {
            for (int id : g.members) {
                if (id != senderId) {
                    out.add(receiver(id, g.targetType == 3 ? targetId : senderId));
                }
            }
        }
        return out;
    }

    private static Receiver receiver(int id, int sessionId) {
        Receiver r = new Receiver();
        r.targetId = id;
        r.sessionId = sessionId;
        return r;
    }

    /**
     * Stores a message from senderId to targetId at time `at`. It goes to the sender's session at
     * once; receivers get it now, at willSendTimestamp (timed send), or after an audit.
     */
    Msg send(int senderId, int targetId, Msg m, long at, boolean push) {
        m.msgId = ++msgSeq;
        m.senderId = senderId;
        m.targetId = targetId;
        m.targetType = typeOf(senderId, targetId);
        m.timestamp = at;
        m.receivers.addAll(receiversOf(senderId, targetId));
        boolean timed = m.willSendTimestamp > at;
        if (!timed) {
            m.willSendTimestamp = at;
        }
        m.timerStatus = 0;
        messages.put(m.msgId, m);
        place(sessionFor(senderId, targetId), m, at);
        int auditor = auditorOf(targetId);
        if (auditor != 0 && auditor != senderId) {
            m.auditStatus = 1;
            Audit a = new Audit();
            a.msgId = m.msgId;
            a.auditorId = auditor;
            a.timestamp = at;
            audits.add(a);
            if (push) {
                addPush("a" + m.msgId + "_" + auditor, auditor, 2, m.msgId, -200);
            }
            return m;
        }
        if (!timed) {
            deliver(m, at, push);
        }
        return m;
    }

    int auditorOf(int targetId) {
        Target t = targets.get(targetId);
        if (t != null) {
            return t.auditBy;
        }
        Role r = roles.get(targetId);
        return r == null ? 0 : r.auditBy;
    }

    void deliver(Msg m, long at, boolean push) {
        m.timerStatus = 1;
        if (m.willSendTimestamp > m.timestamp || m.auditStatus == 2) {
            m.timestamp = at; // a timed or audited message arrives when it is let through
            place(sessionFor(m.senderId, m.targetId), m, at);
        }
        for (Receiver r : m.receivers) {
            Role role = roles.get(r.targetId);
            r.msgStatus = 2;
            r.smsStatus = role != null && role.account.smsReceive == 1 ? 3 : 4;
            Session s = sessionFor(r.targetId, r.sessionId);
            place(s, m, at);
            s.unread++;
            if (push) {
                addPush("p" + m.msgId + "_" + r.targetId, r.targetId, 1, m.msgId, r.sessionId);
            }
        }
    }

    /** Lets through every timed message whose time has come (called before each request). */
    public void deliverDue() {
        long t = System.currentTimeMillis() + clockShift;
        for (Msg m : new ArrayList<>(messages.values())) {
            if (m.timerStatus == 0 && (m.auditStatus == 0 || m.auditStatus == 2) && m.willSendTimestamp <= t) {
                deliver(m, now(), true);
            }
        }
    }

    /** Audit decision: 2 passes (delivered now or at its time), 3 rejects (never delivered). */
    void audit(Audit a, int status, long at, boolean push) {
        Msg m = messages.get(a.msgId);
        a.auditStatus = status;
        m.auditStatus = status;
        if (status == 3) {
            for (Receiver r : m.receivers) {
                r.msgStatus = 3;
            }
        } else if (m.timerStatus == 0 && m.willSendTimestamp <= at) {
            deliver(m, at, push);
        }
    }

    void addPush(String pushId, int receiverId, int type, long msgId, int sessionId) {
        Role r = roles.get(receiverId);
        if (r == null) {
            return;
        }
        Push p = new Push();
        p.pushId = pushId;
        p.alias = r.account.pushAlias;
        p.type = type;
        p.receiverId = receiverId;
        p.receiverRoleType = r.roleType;
        p.sessionId = sessionId;
        p.msgId = msgId;
        pushes.add(p);
        pendingPushes.computeIfAbsent(p.alias, k -> new ArrayList<>()).add(p);
    }

    /** Can the viewer see this message (sender, or a receiver it was delivered to)? */
    boolean visible(int viewer, Msg m) {
        if (m.senderId == viewer) {
            return true;
        }
        for (Receiver r : m.receivers) {
            if (r.targetId == viewer && r.msgStatus == 2) {
                return true;
            }
        }
        return false;
    }

    JSONObject msgJson(int viewer, Msg m) {
        int received = 0;
        for (Receiver r : m.receivers) {
            if (r.msgStatus == 2) {
                received++;
            }
        }
        return obj("msgId", m.msgId, "displayTitle", m.title.isEmpty() ? 0 : 1, "timestamp", m.timestamp,
                "title", m.title, "imgUrl", m.imgUrl, "linkUrl", m.linkUrl, "voiceUrl", m.voiceUrl,
                "voiceDuration", m.voiceDuration, "content", m.content, "willSendTimestamp", m.willSendTimestamp,
                "timerStatus", m.timerStatus, "targetReceiver", m.receivers.size(), "received", received,
                "sender", targetJson(viewer, m.senderId));
    }

    JSONObject sessionJson(Session s) {
        return obj("lastMsgSimpleContent", s.lastMsgSimpleContent, "lastMsgTimestamp", s.lastMsgTimestamp,
                "unreadMsgCount", s.unread, "target", sessionTargetJson(s.ownerId, s.targetId));
    }

    // ---- feeds ----

    JSONObject feedJson(Feed f, boolean full) {
        JSONArray favours = new JSONArray();
        for (int id : f.favours) {
            favours.put(feedUserJson(id));
        }
        JSONArray comments = new JSONArray();
        for (Comment c : f.comments) {
            JSONObject o = obj("id", c.id, "content", c.content, "timestamp", c.timestamp, "sender", feedUserJson(c.senderId));
            if (c.receiverId != 0) {
                put(o, "receiver", feedUserJson(c.receiverId));
            }
            comments.put(o);
        }
        String content = full || f.content.length() <= 100 ? f.content : f.content.substring(0, 100);
        return obj("feedId", f.feedId, "displayTitle", f.title.isEmpty() ? 0 : 1, "timestamp", f.timestamp,
                "title", f.title, "imgUrl", f.imgUrl, "linkUrl", f.linkUrl, "content", content,
                "sender", feedUserJson(f.senderId), "favourUsersList", favours, "commentList", comments);
    }

    // ---- JSON helpers ----

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v == null ? JSONObject.NULL : v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // ---- seed ----

    /** Builds the state from seed.json; seeded messages and feeds go through the same paths as requests. */
    static Store load(File seedFile) throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
        Store st = new Store();
        long base = st.now();
        JSONArray accounts = seed.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            Account acc = new Account();
            acc.login = a.getString("login");
            acc.password = a.getString("password");
            acc.nickName = a.getString("nickName");
            acc.headImgUrl = a.optString("headImgUrl");
            acc.mobile = a.optString("mobile", acc.login);
            acc.openForParent = a.optInt("openForParent");
            acc.openForWorkmate = a.optInt("openForWorkmate");
            acc.openForStudent = a.optInt("openForStudent");
            acc.smsReceive = a.optInt("smsReceive", -1);
            acc.pushAlias = a.optString("pushAlias", "alias_" + acc.login);
            JSONArray rs = a.getJSONArray("roles");
            for (int j = 0; j < rs.length(); j++) {
                JSONObject r = rs.getJSONObject(j);
                Role role = new Role();
                role.roleType = r.getInt("roleType");
                role.roleName = r.getString("roleName");
                role.targetId = r.getInt("targetId");
                role.auditBy = r.optInt("auditBy");
                role.account = acc;
                acc.roles.add(role);
                st.roles.put(role.targetId, role);
            }
            st.accounts.put(acc.login, acc);
        }
        JSONArray classes = seed.getJSONArray("classes");
        for (int i = 0; i < classes.length(); i++) {
            JSONObject c = classes.getJSONObject(i);
            SchoolClass k = new SchoolClass();
            k.classId = c.getInt("classId");
            k.className = c.getString("className");
            k.schoolId = c.getInt("schoolId");
            k.schoolName = c.getString("schoolName");
            ints(c.getJSONArray("teachers"), k.teachers);
            ints(c.getJSONArray("parents"), k.parents);
            JSONArray students = c.getJSONArray("students");
            for (int j = 0; j < students.length(); j++) {
                JSONObject s = students.getJSONObject(j);
                k.students.add(s.getInt("targetId"));
                k.studentNo.put(s.getInt("targetId"), s.optString("studentNo"));
            }
            st.classes.put(k.classId, k);
        }
        JSONArray targets = seed.getJSONArray("targets");
        for (int i = 0; i < targets.length(); i++) {
            JSONObject t = targets.getJSONObject(i);
            Target g = new Target();
            g.targetId = t.getInt("targetId");
            g.targetType = t.getInt("targetType");
            g.name = t.getString("name");
            g.headImgUrl = t.optString("headImgUrl");
            g.creatorId = t.optInt("creatorId");
            g.classId = t.optInt("classId");
            g.auditBy = t.optInt("auditBy");
            if (t.has("members")) {
                ints(t.getJSONArray("members"), g.members);
            }
            if (t.has("children")) {
                ints(t.getJSONArray("children"), g.children);
            }
            if (t.has("menu")) {
                g.menu = t.getJSONArray("menu");
            }
            st.targets.put(g.targetId, g);
        }
        JSONArray friends = seed.optJSONArray("friends");
        for (int i = 0; friends != null && i < friends.length(); i++) {
            st.friends.add(new int[]{friends.getJSONArray(i).getInt(0), friends.getJSONArray(i).getInt(1)});
        }
        JSONArray aliases = seed.optJSONArray("aliases");
        for (int i = 0; aliases != null && i < aliases.length(); i++) {
            JSONObject a = aliases.getJSONObject(i);
            st.aliases.put(a.getInt("ownerId") + ":" + a.getInt("targetId"), a.getString("alias"));
        }
        // the rows of seeded mass and discussion groups exist from a week back, before any message
        for (Target g : st.targets.values()) {
            if (g.targetType == 2 || g.targetType == 3) {
                long at = base - 7L * 24 * 60 * 60000L;
                st.openSession(g.creatorId, g.targetId, at);
                for (int id : g.targetType == 3 ? g.members : new ArrayList<Integer>()) {
                    st.openSession(id, g.targetId, at);
                }
            }
        }
        List<JSONObject> msgs = list(seed.optJSONArray("messages"));
        msgs.sort(Comparator.comparingLong((JSONObject o) -> -o.optLong("minutesAgo")));
        for (JSONObject o : msgs) {
            long at = base - o.optLong("minutesAgo") * 60000L;
            Msg m = new Msg();
            m.title = o.optString("title");
            m.content = o.optString("content");
            m.imgUrl = o.optString("imgUrl");
            m.linkUrl = o.optString("linkUrl");
            Msg sent = st.send(o.getInt("from"), o.getInt("to"), m, at, false);
            int audit = o.optInt("audit");
            if (audit != 0 && sent.auditStatus == 1) {
                for (Audit a : st.audits) {
                    if (a.msgId == sent.msgId) {
                        st.audit(a, audit, at + 60000L, false);
                    }
                }
            }
            if (o.optBoolean("read")) {
                for (Receiver r : sent.receivers) {
                    st.sessionFor(r.targetId, r.sessionId).unread = 0;
                }
            }
        }
        for (JSONObject o : list(seed.optJSONArray("feeds"))) {
            Feed f = new Feed();
            f.feedId = ++st.feedSeq;
            f.classId = o.getInt("classId");
            f.senderId = o.getInt("from");
            f.title = o.optString("title");
            f.content = o.optString("content");
            f.imgUrl = o.optString("imgUrl");
            f.linkUrl = o.optString("linkUrl");
            f.timestamp = base - o.optLong("minutesAgo") * 60000L;
            if (o.has("favours")) {
                ints(o.getJSONArray("favours"), f.favours);
            }
            for (JSONObject co : list(o.optJSONArray("comments"))) {
                Comment c = new Comment();
                c.id = ++st.commentSeq;
                c.feedId = f.feedId;
                c.senderId = co.getInt("from");
                c.receiverId = co.optInt("to");
                c.content = co.getString("content");
                c.timestamp = base - co.optLong("minutesAgo") * 60000L;
                f.comments.add(c);
            }
            st.feeds.put(f.feedId, f);
        }
        st.tools.addAll(list(seed.getJSONArray("tools")));
        JSONObject configs = seed.getJSONObject("configs");
        for (Iterator<String> it = configs.keys(); it.hasNext(); ) {
            String k = it.next();
            st.configs.put(k, configs.getString(k));
        }
        st.latestVersion = seed.getJSONObject("latestVersion");
        for (JSONObject q : list(seed.getJSONArray("qrCodes"))) {
            QrCode c = new QrCode();
            c.sid = q.getString("sid");
            c.confirmHint = q.getString("confirmHint");
            c.loginOkHint = q.getString("loginOkHint");
            c.loginFailedHint = q.getString("loginFailedHint");
            c.expired = q.optBoolean("expired");
            st.qrCodes.put(c.sid, c);
        }
        st.dynamicPwdSecret = seed.getString("dynamicPwdSecret");
        JSONObject reasons = seed.getJSONObject("reportReasons");
        for (Iterator<String> it = reasons.keys(); it.hasNext(); ) {
            String k = it.next();
            st.reportReasons.put(Integer.parseInt(k), reasons.getString(k));
        }
        return st;
    }

    private static void ints(JSONArray a, List<Integer> into) throws JSONException {
        for (int i = 0; i < a.length(); i++) {
            into.add(a.getInt(i));
        }
    }

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }
}
