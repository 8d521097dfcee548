// Part of the stand-in backend server for tests (stubs/server); tests start it with StubServer.startShared().
// Start command: java -cp <build.dir>/test-classes:<android-all jar> -Dstub.dir=stubs/server stubs.server.StubServer
package stubs.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

import stubs.server.StubServer.Fail;
import stubs.server.StubServer.Req;

/** The class-group feed (https://m.campus.example/api/classGroup/…); classGroupId is the classId. */
final class FeedApi {

    private FeedApi() {
    }

    static void register(StubServer s) {
        s.on("/api/classGroup/getFeedList", FeedApi::getFeedList);
        s.on("/api/classGroup/getFeedDetail", FeedApi::getFeedDetail);
        s.on("/api/classGroup/sendFeed", FeedApi::sendFeed);
        s.on("/api/classGroup/removeFeed", FeedApi::removeFeed);
        s.on("/api/classGroup/sendComment", FeedApi::sendComment);
        s.on("/api/classGroup/removeComment", FeedApi::removeComment);
        s.on("/api/classGroup/sendFavour", FeedApi::sendFavour);
    }

    private static Store.SchoolClass member(Req r, int classId) throws Fail {
        Store.SchoolClass k = r.st.classes.get(classId);
        if (k == null || !k.has(r.me)) {
            throw new Fail(1, "您不是该班级成员");
        }
        return k;
    }

    private static Store.Feed feed(Req r, long feedId) throws Fail {
        Store.Feed f = r.st.feeds.get(feedId);
        if (f == null) {
            throw new Fail(1, "该动态已删除");
        }
        member(r, f.classId);
        return f;
    }

    /** Newest first in both directions: getNew=1 after timestamp, getNew=0 before it. */
    static Object getFeedList(Req r) throws Fail {
        member(r, r.intParam("classGroupId"));
        long ts = r.longParam("timestamp");
        int size = Math.max(1, r.intParam("size"));
        boolean newer = r.intParam("getNew") == 1;
        List<Store.Feed> list = new ArrayList<>(r.st.feedsOf(r.intParam("classGroupId")));
        list.sort((a, b) -> Long.compare(b.timestamp, a.timestamp));
        JSONArray out = new JSONArray();
        for (Store.Feed f : list) {
            if ((newer ? f.timestamp > ts : f.timestamp < ts) && out.length() < size) {
                out.put(r.st.feedJson(f, false));
            }
        }
        return out;
    }

    static Object getFeedDetail(Req r) throws Fail {
        Store.Feed f = feed(r, r.longParam("feedId"));
        if (f.classId != r.intParam("classGroupId")) {
            throw new Fail(1, "该动态已删除");
        }
        return r.st.feedJson(f, r.intParam("fullContent") == 1);
    }

    static Object sendFeed(Req r) throws Fail {
        int classId = r.intParam("classGroupId");
        member(r, classId);
        Store.Feed f = new Store.Feed();
        f.title = r.text("title");
        f.imgUrl = r.text("imgUrl");
        f.linkUrl = r.text("linkUrl");
        f.content = r.text("content");
        if (f.title.isEmpty() && f.content.isEmpty() && f.imgUrl.isEmpty() && f.linkUrl.isEmpty()) {
            throw new Fail(1, "内容不能为空");
        }
        f.feedId = ++r.st.feedSeq;
        f.classId = classId;
        f.senderId = r.me;
        f.type = r.param("type").isEmpty() ? 1 : r.intParam("type");
        f.timestamp = r.st.now();
        r.st.feeds.put(f.feedId, f);
        return Store.obj("feedId", (int) f.feedId);
    }

    /** The author or a teacher of the class. */
    static Object removeFeed(Req r) throws Fail {
        Store.Feed f = feed(r, r.longParam("feedId"));
        if (f.senderId != r.me && !r.st.classes.get(f.classId).teachers.contains(r.me)) {
            throw new Fail(1, "您无权删除该动态");
        }
        r.st.feeds.remove(f.feedId);
        r.msg = "删除成功";
        return null;
    }

    static Object sendComment(Req r) throws Fail {
        Store.Feed f = feed(r, r.longParam("feedId"));
        String content = r.text("content").trim();
        if (content.isEmpty()) {
            throw new Fail(1, "评论内容不能为空");
        }
        int receiver = r.param("receiverId").isEmpty() ? 0 : r.intParam("receiverId");
        Store.Comment c = new Store.Comment();
        c.id = ++r.st.commentSeq;
        c.feedId = f.feedId;
        c.senderId = r.me;
        c.receiverId = receiver > 0 && receiver != r.me && r.st.role(receiver) != null ? receiver : 0;
        c.content = content;
        c.timestamp = r.st.now();
        f.comments.add(c);
        return null;
    }

    /** The comment's author or the feed's author. */
    static Object removeComment(Req r) throws Fail {
        long id = r.longParam("commentId");
        for (Store.Feed f : r.st.feeds.values()) {
            for (Iterator<Store.Comment> it = f.comments.iterator(); it.hasNext(); ) {
                Store.Comment c = it.next();
                if (c.id == id) {
                    if (c.senderId != r.me && f.senderId != r.me) {
                        throw new Fail(1, "您无权删除该评论");
                    }
                    it.remove();
                    return null;
                }
            }
        }
        throw new Fail(1, "评论不存在");
    }

    static Object sendFavour(Req r) throws Fail {
        Store.Feed f = feed(r, r.longParam("feedId"));
        if (r.intParam("status") == 1) {
            if (!f.favours.contains(r.me)) {
                f.favours.add(r.me);
            }
        } else {
            f.favours.remove(Integer.valueOf(r.me));
        }
        return null;
    }
}
