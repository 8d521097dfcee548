// Part of the stand-in backend server for tests (stubs/server); tests start it with StubServer.startShared().
// Start command: java -cp <build.dir>/test-classes:<android-all jar> -Dstub.dir=stubs/server stubs.server.StubServer
package stubs.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.server.StubServer.Fail;
import stubs.server.StubServer.Req;

/** Sessions, messages, audits, groups and pushes (appserver, school-chat, service and campus hosts). */
final class ChatApi {

    private ChatApi() {
    }

    static void register(StubServer s) {
        s.on("/api/msgSession/getSessionList", ChatApi::getSessionList);
        s.on("/api/msgSession/getInfo", ChatApi::getInfo);
        s.on("/api/msgSession/getAuditMsgStat", ChatApi::getAuditMsgStat);
        s.on("/api/msgSession/getOtherRoleSessionStat", ChatApi::getOtherRoleSessionStat);
        s.on("/api/msgSession/getOtherRoleSessionList", ChatApi::getOtherRoleSessionList);
        s.on("/api/msgSession/getMsgList", ChatApi::getMsgList);
        s.on("/api/msgSession/sendMsg", ChatApi::sendMsg);
        s.on("/api/msg/cancelSend", ChatApi::cancelSend);
        s.on("/api/msg/getMsgDetail", ChatApi::getMsgDetail);
        s.on("/api/msgSession/setRead", ChatApi::setRead);
        s.on("/api/msgSession/removeSession", ChatApi::removeSession);
        s.on("/api/msgSession/getUserList", ChatApi::getUserList);
        s.on("/api/msgSession/reportMsg", ChatApi::reportMsg);
        s.on("/api/msgSession/getAuditMsgList", ChatApi::getAuditMsgList);
        s.on("/api/msgSession/auditMsg", ChatApi::auditMsg);
        s.on("/api/push/getPushMsgDetail", ChatApi::getPushMsgDetail);
        s.on("/api/msgSession/createMsgGroup", r -> createGroup(r, 2));
        s.on("/api/chatGroup/create", r -> createGroup(r, 3));
        s.on("/api/msgSession/updMsgGroupName", ChatApi::updGroupName);
        s.on("/api/chatGroup/updName", ChatApi::updGroupName);
        s.on("/api/chatGroup/invite", ChatApi::invite);
        s.on("/api/chatGroup/remove", ChatApi::remove);
        s.on("/api/promote/invite", ChatApi::promoteInvite);
        s.open("/stub/push/fetch", ChatApi::fetchPushes);
    }

    private static List<Store.Session> sessionsOf(Store st, int owner) {
        List<Store.Session> out = new ArrayList<>();
        for (Store.Session s : st.sessions.values()) {
            if (s.ownerId == owner && !s.hidden) {
                out.add(s);
            }
        }
        out.sort(Comparator.comparingLong((Store.Session s) -> -s.lastMsgTimestamp));
        return out;
    }

    /** The sessions that changed after minTimestamp, newest first. */
    static Object getSessionList(Req r) throws Fail {
        long min = r.param("minTimestamp").isEmpty() ? 0 : r.longParam("minTimestamp");
        JSONArray out = new JSONArray();
        for (Store.Session s : sessionsOf(r.st, r.me)) {
            if (s.changedAt > min) {
                out.put(r.st.sessionJson(s));
            }
        }
        return out;
    }

    /** The viewer's row for a target; a target without messages yet gets an empty row. */
    static Object getInfo(Req r) throws Fail {
        int id = r.intParam("targetId");
        Store.Session s = r.st.session(r.me, id);
        if (s != null) {
            return r.st.sessionJson(s);
        }
        if (r.st.role(id) == null && r.st.target(id) == null) {
            throw new Fail(1, "会话不存在");
        }
        return Store.obj("lastMsgSimpleContent", "", "lastMsgTimestamp", 0, "unreadMsgCount", 0,
                "target", r.st.sessionTargetJson(r.me, id));
    }

    /** Audit requests addressed to the viewer: the newest one and the number still pending; null if none. */
    static Object getAuditMsgStat(Req r) {
        List<Store.Audit> list = r.st.auditsFor(r.me);
        if (list.isEmpty()) {
            return null;
        }
        Store.Audit last = list.get(list.size() - 1);
        int pending = 0;
        for (Store.Audit a : list) {
            if (a.auditStatus == 1) {
                pending++;
            }
        }
        Store.Msg m = r.st.message(last.msgId);
        return Store.obj("lastMsgSimpleContent", Store.simpleContent(m), "lastMsgTimestamp", last.timestamp,
                "unreadMsgCount", pending, "target", Store.obj("headImgUrl", r.st.head(m.senderId), "alias", ""));
    }

    /** Unread sessions of the account's other roles, newest first. */
    private static List<Store.Session> otherRoleSessions(Req r) {
        List<Store.Session> out = new ArrayList<>();
        for (Store.Role role : r.acc.roles) {
            if (role.targetId != r.me) {
                for (Store.Session s : sessionsOf(r.st, role.targetId)) {
                    if (s.unread > 0) {
                        out.add(s);
                    }
                }
            }
        }
        out.sort(Comparator.comparingLong((Store.Session s) -> -s.lastMsgTimestamp));
        return out;
    }

    static Object getOtherRoleSessionStat(Req r) {
        List<Store.Session> list = otherRoleSessions(r);
        if (list.isEmpty()) {
            return null;
        }
        Store.Session last = list.get(0);
        int unread = 0;
        for (Store.Session s : list) {
            unread += s.unread;
        }
        return Store.obj("lastMsgSimpleContent", last.lastMsgSimpleContent, "lastMsgTimestamp", last.lastMsgTimestamp,
                "unreadMsgCount", unread, "target", Store.obj("headImgUrl", r.st.head(last.targetId), "alias", ""));
    }

    static Object getOtherRoleSessionList(Req r) {
        JSONArray out = new JSONArray();
        for (Store.Session s : otherRoleSessions(r)) {
            out.put(Store.obj("lastMsgSimpleContent", s.lastMsgSimpleContent, "lastMsgTimestamp", s.lastMsgTimestamp,
                    "unreadMsgCount", s.unread, "roleType", r.st.role(s.ownerId).roleType,
                    "target", r.st.targetJson(s.ownerId, s.targetId)));
        }
        return out;
    }

    /**
     * Messages of one session, ascending. getNew=1: after timestamp (timestamp 0: the newest
     * `size`); getNew=0: the newest `size` before timestamp.
     */
    static Object getMsgList(Req r) throws Fail {
        List<Store.Msg> all = r.st.messagesIn(r.me, r.intParam("targetId"));
        long ts = r.longParam("timestamp");
        int size = Math.max(1, r.intParam("size"));
        boolean newer = r.intParam("getNew") == 1;
        List<Store.Msg> picked = new ArrayList<>();
        for (Store.Msg m : all) {
            if (newer ? m.timestamp > ts : m.timestamp < ts) {
                picked.add(m);
            }
        }
        if (newer && ts > 0) {
            picked = picked.subList(0, Math.min(size, picked.size()));
        } else {
            picked = picked.subList(Math.max(0, picked.size() - size), picked.size());
        }
        JSONArray out = new JSONArray();
        for (Store.Msg m : picked) {
            out.put(r.st.msgJson(r.me, m));
        }
        return out;
    }

    static Object sendMsg(Req r) throws Fail {
        int id = r.intParam("targetId");
        Store.Target g = r.st.target(id);
        if (g == null && r.st.role(id) == null) {
            throw new Fail(1, "接收者不存在");
        }
        if (id == r.me) {
            throw new Fail(1, "不能给自己发消息");
        }
        if (g != null && g.targetType == 3) {
            if (g.status == 4) {
                throw new Fail(1, "该讨论组已关闭");
            }
            if (!g.members.contains(r.me)) {
                throw new Fail(1, "您已不在该讨论组中");
            }
        }
        if ((g != null && (g.targetType == 2 || g.targetType == 4 || g.targetType == 5))
                && g.creatorId != r.me && !g.members.contains(r.me)) {
            throw new Fail(1, "您不能向该群发组发送消息");
        }
        Store.Msg m = new Store.Msg();
        m.content = r.text("msgContent");
        m.title = r.text("msgTitle");
        m.imgUrl = r.text("imgUrl");
        m.linkUrl = r.text("linkUrl");
        m.voiceUrl = r.text("voiceUrl");
        m.voiceDuration = r.text("voiceDuration").isEmpty() ? 0 : r.longParam("voiceDuration");
        m.willSendTimestamp = r.text("willSendTimestamp").isEmpty() ? 0 : r.longParam("willSendTimestamp");
        if (m.content.isEmpty() && m.title.isEmpty() && m.imgUrl.isEmpty() && m.linkUrl.isEmpty() && m.voiceUrl.isEmpty()) {
            throw new Fail(1, "消息内容不能为空");
        }
        m = r.st.send(r.me, id, m, r.st.now(), true);
        return Store.obj("msgId", m.msgId, "timestamp", m.timestamp);
    }

    /** Only the sender, and only while the timed message is still pending. */
    static Object cancelSend(Req r) throws Fail {
        Store.Msg m = r.st.message(r.longParam("msgId"));
        if (m == null || m.senderId != r.me) {
            throw new Fail(1, "消息不存在");
        }
        if (m.timerStatus != 0) {
            throw new Fail(1, m.timerStatus == 2 ? "该消息已取消发送" : "该消息已发送，无法取消");
        }
        m.timerStatus = 2;
        for (Store.Receiver x : m.receivers) {
            x.msgStatus = 4;
        }
        return null;
    }

    /** The message with every receiver's status (the sender's view; a receiver sees only itself). */
    static Object getMsgDetail(Req r) throws Fail {
        Store.Msg m = r.st.message(r.longParam("msgId"));
        if (m == null || !r.st.visible(r.me, m)) {
            throw new Fail(1, "消息不存在");
        }
        JSONObject o = r.st.msgJson(r.me, m);
        JSONArray list = new JSONArray();
        for (Store.Receiver x : m.receivers) {
            if (m.senderId == r.me || x.targetId == r.me) {
                JSONObject t = r.st.targetJson(r.me, x.targetId);
                Store.put(t, "smsStatus", x.smsStatus);
                Store.put(t, "msgStatus", x.msgStatus);
                list.put(t);
            }
        }
        Store.put(o, "receiverList", list);
        return o;
    }

    static Object setRead(Req r) throws Fail {
        Store.Session s = r.st.session(r.me, r.intParam("targetId"));
        if (s != null) {
            s.unread = 0;
        }
        return null;
    }

    /** Hides the viewer's row; the owner of a discussion group closes it for everyone. */
    static Object removeSession(Req r) throws Fail {
        int id = r.intParam("targetId");
        Store.Target g = r.st.target(id);
        long now = r.st.now();
        if (g != null && g.targetType == 3 && g.creatorId == r.me && g.status == 0) {
            g.status = 4;
            r.st.touchGroup(g, now);
        }
        Store.Session s = r.st.session(r.me, id);
        if (s != null) {
            s.hidden = true;
            s.unread = 0;
            s.changedAt = now;
        }
        return null;
    }

    static Object getUserList(Req r) throws Fail {
        int id = r.intParam("targetId");
        Store.Target g = r.st.target(id);
        JSONArray out = new JSONArray();
        if (g != null) {
            for (int m : g.members) {
                out.put(r.st.targetJson(r.me, m));
            }
        } else if (r.st.role(id) != null) {
            out.put(r.st.targetJson(r.me, r.me));
            out.put(r.st.targetJson(r.me, id));
        } else {
            throw new Fail(1, "会话不存在");
        }
        return out;
    }

    static Object reportMsg(Req r) throws Fail {
        Store.Msg m = r.st.message(r.longParam("msgId"));
        if (m == null || !(r.st.visible(r.me, m) || isAuditor(r, m))) {
            throw new Fail(1, "消息不存在");
        }
        r.st.reports.add(Store.obj("kind", "msg", "reporterId", r.me, "msgId", m.msgId));
        r.msg = "举报成功";
        return null;
    }

    private static boolean isAuditor(Req r, Store.Msg m) {
        for (Store.Audit a : r.st.auditsFor(r.me)) {
            if (a.msgId == m.msgId) {
                return true;
            }
        }
        return false;
    }

    /** The viewer's audit requests, newest first. */
    static Object getAuditMsgList(Req r) {
        List<Store.Audit> list = r.st.auditsFor(r.me);
        JSONArray out = new JSONArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            Store.Audit a = list.get(i);
            Store.Msg m = r.st.message(a.msgId);
            JSONObject applicant = r.st.targetJson(r.me, m.senderId);
            Store.Role sender = r.st.role(m.senderId);
            Store.put(applicant, "targetMobile", sender == null ? "" : sender.account.mobile);
            out.put(Store.obj("msgId", m.msgId, "timestamp", a.timestamp, "auditStatus", a.auditStatus,
                    "title", m.title, "content", Store.simpleContent(m), "applicant", applicant));
        }
        return out;
    }

    static Object auditMsg(Req r) throws Fail {
        long msgId = r.longParam("msgId");
        int status = r.intParam("auditStatus");
        if (status != 2 && status != 3) {
            throw new Fail(1, "参数错误");
        }
        for (Store.Audit a : r.st.auditsFor(r.me)) {
            if (a.msgId == msgId) {
                if (a.auditStatus != 1) {
                    throw new Fail(1, "该消息已审核");
                }
                r.st.audit(a, status, r.st.now(), true);
                return null;
            }
        }
        throw new Fail(1, "消息不存在");
    }

    /** A push is served only to the account it was addressed to. */
    static Object getPushMsgDetail(Req r) throws Fail {
        String pushId = r.param("pushId");
        for (Store.Push p : r.st.pushes) {
            if (p.pushId.equals(pushId) && p.alias.equals(r.acc.pushAlias)) {
                Store.Msg m = r.st.message(p.msgId);
                JSONObject talk = r.st.msgJson(p.receiverId, m);
                talk.remove("voiceDuration");
                talk.remove("timerStatus");
                Store.put(talk, "targetId", p.sessionId);
                return Store.obj("type", p.type, "receiverRoleType", p.receiverRoleType, "talkMsg", talk);
            }
        }
        throw new Fail(1, "推送消息不存在");
    }

    private static List<Integer> people(Req r, String param) throws Fail {
        List<Integer> out = new ArrayList<>();
        for (String part : r.param(param).split(",")) {
            part = part.trim();
            if (part.isEmpty()) {
                continue;
            }
            int id;
            try {
                id = Integer.parseInt(part);
            } catch (NumberFormatException e) {
                throw new Fail(1, "参数错误：" + param);
            }
            if (r.st.role(id) == null) {
                throw new Fail(1, "用户不存在：" + id);
            }
            if (id != r.me && !out.contains(id)) {
                out.add(id);
            }
        }
        if (out.isEmpty()) {
            throw new Fail(1, "请选择成员");
        }
        return out;
    }

    /** type 2: a mass group of the chosen people; type 3: a discussion group with the creator in it. */
    static Object createGroup(Req r, int type) throws Fail {
        List<Integer> ids = people(r, "userIds");
        Store.Target g = new Store.Target();
        g.targetId = ++r.st.groupSeq;
        g.targetType = type;
        g.creatorId = r.me;
        g.headImgUrl = "";
        if (type == 3) {
            g.members.add(r.me);
        }
        g.members.addAll(ids);
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < ids.size() && i < 3; i++) {
            name.append(i > 0 ? "、" : "").append(r.st.name(ids.get(i)));
        }
        g.name = name + (ids.size() > 3 ? "等" : "");
        r.st.targets.put(g.targetId, g);
        long now = r.st.now();
        r.st.openSession(r.me, g.targetId, now);
        if (type == 3) {
            for (int id : ids) {
                r.st.openSession(id, g.targetId, now);
            }
        }
        return r.st.targetJson(r.me, g.targetId);
    }

    /** A mass group is renamed by its creator, a discussion group by any member. */
    static Object updGroupName(Req r) throws Fail {
        Store.Target g = r.st.target(r.intParam("targetId"));
        String name = r.text("name").trim();
        if (g == null || (g.targetType != 2 && g.targetType != 3)) {
            throw new Fail(1, "群组不存在");
        }
        if (g.targetType == 2 ? g.creatorId != r.me : !g.members.contains(r.me)) {
            throw new Fail(1, "您无权修改该群组名称");
        }
        if (name.isEmpty()) {
            throw new Fail(1, "名称不能为空");
        }
        g.name = name;
        r.st.touchGroup(g, r.st.now());
        return null;
    }

    private static Store.Target discussion(Req r) throws Fail {
        Store.Target g = r.st.target(r.intParam("targetId"));
        if (g == null || g.targetType != 3) {
            throw new Fail(1, "讨论组不存在");
        }
        if (g.status == 4) {
            throw new Fail(1, "该讨论组已关闭");
        }
        if (!g.members.contains(r.me)) {
            throw new Fail(1, "您已不在该讨论组中");
        }
        return g;
    }

    static Object invite(Req r) throws Fail {
        Store.Target g = discussion(r);
        long now = r.st.now();
        for (int id : people(r, "userIds")) {
            if (!g.members.contains(id)) {
                g.members.add(id);
                g.removed.remove(id);
                r.st.openSession(id, g.targetId, now);
            }
        }
        r.st.touchGroup(g, now);
        return null;
    }

    /** Only the owner removes members; a removed member's row shows status 3. */
    static Object remove(Req r) throws Fail {
        Store.Target g = discussion(r);
        if (g.creatorId != r.me) {
            throw new Fail(1, "只有讨论组创建者可以删除成员");
        }
        for (int id : people(r, "userIds")) {
            if (g.members.remove(Integer.valueOf(id))) {
                g.removed.add(id);
            }
        }
        r.st.touchGroup(g, r.st.now());
        return null;
    }

    static Object promoteInvite(Req r) throws Fail {
        String mobile = r.text("mobile").replaceAll("[^0-9]", "");
        int classId = r.intParam("classId");
        Store.SchoolClass k = r.st.classes.get(classId);
        if (k == null || !k.has(r.me)) {
            throw new Fail(1, "班级不存在");
        }
        if (mobile.length() != 11) {
            throw new Fail(1, "手机号码格式不正确");
        }
        for (Store.Account a : r.st.accounts.values()) {
            if (a.mobile.equals(mobile) || a.login.equals(mobile)) {
                throw new Fail(1, "该用户已经注册");
            }
        }
        r.st.invites.add(Store.obj("inviterId", r.me, "mobile", mobile, "classId", classId));
        r.msg = "邀请已发送";
        return null;
    }

    /** Push stand-in: GET /stub/push/fetch?alias=X hands over (and forgets) that alias's pending pushes. */
    static Object fetchPushes(Req r) {
        List<Store.Push> list = r.st.pendingPushes.remove(r.param("alias"));
        JSONArray out = new JSONArray();
        if (list != null) {
            for (Store.Push p : list) {
                out.put(Store.obj("pushId", p.pushId, "message", Store.obj("pushId", p.pushId).toString()));
            }
        }
        return out;
    }
}
