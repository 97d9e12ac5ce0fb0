/*
 * Stand-in server (see StubServer): a user's posts — moods (the seed table talks), blogs (blogs)
 * and the guestbook (guestbook) — in the V3 client API and the old API the app calls, and the
 * comments and praises of a record that Home's comment routes don't serve: the two-level comments,
 * replies and the praise list of the V3 client API and the old comment API (/api/v3/comment.*).
 * Comments and praises are Home's tables comments and praises, one store for every record, named
 * by appid (9002 a mood or growing-up record, 1010 a blog, 1022 a photo) and record id.
 */
package stubserver;

import static stubserver.StubServer.result2;
import static stubserver.StubServer.nextId;
import static stubserver.StubServer.now;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

class Posts {

    private static final String API = "/api/";
    private static final String V3 = "/api/v3/";
    private static final String CLIENT = "/api/v3/client/";

    /** A mood; a growing-up record is one too (Home.GROWING_APPID), shown by the same detail screens. */
    static final long MOOD_APPID = 9002;
    static final long BLOG_APPID = 1010;
    static final long PHOTO_APPID = 1022;

    static void register(StubServer s) {
        // moods
        s.routes.put(CLIENT + "talk.add", call -> addTalk(s, call));
        s.routes.put(CLIENT + "talk.getTalks", call -> talks(s, call));
        s.routes.put(CLIENT + "talk.getTalkDetail", call -> talkDetail(s, call));
        s.routes.put(V3 + "talk.getTalk", call -> talk(s, call));
        s.routes.put(API + "mood.add", call -> addMood(s, call, "发表成功"));
        s.routes.put(API + "mood.forward", call -> addMood(s, call, "转发成功"));
        s.routes.put(API + "mood.delete", call -> deleteMood(s, call));
        s.routes.put(API + "mood.addComment", call -> addMoodComment(s, call));
        // blogs
        s.routes.put(CLIENT + "blog.getBlogs", call -> blogs(s, call));
        s.routes.put(CLIENT + "blog.getBlogDetail", call -> blogDetail(s, call));
        s.routes.put(CLIENT + "blog.deleteBlog", call -> deleteBlog(s, call));
        s.routes.put(API + "blog.delete", call -> deleteBlog(s, call));
        s.routes.put(API + "blog.get", call -> blog(s, call));
        s.routes.put(API + "blog.addComment", call -> addBlogComment(s, call));
        s.routes.put(API + "blog.forward", call -> forwardBlog(s, call));
        s.routes.put(API + "blog.share", call -> shareBlog(s, call));
        // guestbook
        s.routes.put(CLIENT + "guestbook.getParentMessageLeaves", call -> threads(s, call));
        s.routes.put(CLIENT + "guestbook.getAllMessageLeaves", call -> thread(s, call));
        s.routes.put(CLIENT + "guestbook.add", call -> addMessage(s, call));
        s.routes.put(CLIENT + "guestbook.delete", call -> deleteMessage(s, call));
        // comments and praises of a record (Home serves comment.addComment, deleteComment, addPraise, updatePraise)
        s.routes.put(CLIENT + "comment.getLevelComments", call -> levelComments(s, call));
        s.routes.put(CLIENT + "comment.replyComment", call -> replyV2(s, call));
        s.routes.put(CLIENT + "comment.getPraiseList", call -> praiseList(s, call));
        s.routes.put(V3 + "comment.getParentComments", call -> parentComments(s, call));
        s.routes.put(V3 + "comment.addComment", call -> addOldComment(s, call));
        s.routes.put(V3 + "comment.replyComment", call -> replyOld(s, call));
        s.routes.put(V3 + "comment.delComment", call -> deleteOldComment(s, call));
    }

    // ---- moods ----

    /** A new mood of the caller: the text and the picture (Base64 in "file", its name in "filename"), if any. */
    private static JsonObject addTalk(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        String content = call.get("content") == null ? "" : call.get("content");
        if (content.trim().isEmpty() && call.get("file") == null) {
            return result2(1, "发送内容不能为空");
        }
        JsonObject talk = newTalk(s, me, content);
        if (call.get("file") != null) {
            String name = "talk_" + talk.get("id").getAsLong() + "_" + call.get("filename");
            s.files.put(name, Base64.getDecoder().decode(call.get("file")));
            talk.addProperty("file", name);
        }
        return result2(0, "发送成功");
    }

    private static JsonObject newTalk(StubServer s, JsonObject me, String message) {
        JsonObject talk = new JsonObject();
        talk.addProperty("id", nextId(s.table("talks"), "id"));
        talk.add("uid", me.get("id"));
        talk.addProperty("message", message);
        talk.addProperty("time", now());
        s.table("talks").add(talk);
        return talk;
    }

    /** One page of the moods of the user "uid", newest first, as the client's GetTalksRet. */
    private static JsonObject talks(StubServer s, StubServer.Call call) throws StubServer.Fail {
        call.user();
        List<JsonObject> rows = rows(s.table("talks"), "uid", call.getLong("uid"));
        rows.sort(newestFirst("time", "id"));
        JsonArray data = new JsonArray();
        for (JsonObject talk : page(rows, call)) {
            data.add(talkBean(s, talk));
        }
        JsonObject ret = result2(0, "成功");
        ret.add("data", data);
        return ret;
    }

    private static JsonObject talkDetail(StubServer s, StubServer.Call call) throws StubServer.Fail {
        call.user();
        JsonObject mood = mood(s, call.getLong("talkid"));
        if (mood == null) {
            return result2(1, "该说说已被删除");
        }
        JsonObject ret = result2(0, "成功");
        ret.add("data", talkBean(s, mood));
        return ret;
    }

    /** The old API's detail: the bare ShuoShuoBeanNew. */
    private static JsonObject talk(StubServer s, StubServer.Call call) throws StubServer.Fail {
        call.user();
        JsonObject mood = mood(s, call.getLong("talkid"));
        if (mood == null) {
            throw new StubServer.Fail(404, "{\"error\":\"no_talk\"}");
        }
        return talkBean(s, mood);
    }

    /** A mood: one of the talks, or a growing-up record (the growing-up lists open their records as moods). */
    private static JsonObject mood(StubServer s, long id) {
        JsonObject talk = s.byId("talks", id);
        return talk != null ? talk : s.byId("growing", id);
    }

    /** A mood as the client's ShuoShuoBeanNew; its picture in every size is the one file. */
    private static JsonObject talkBean(StubServer s, JsonObject mood) {
        long id = mood.get("id").getAsLong();
        JsonObject bean = new JsonObject();
        bean.addProperty("id", id);
        bean.add("message", mood.has("message") ? mood.get("message") : mood.get("description"));
        bean.add("time", mood.get("time"));
        bean.addProperty("comment_count", countComments(s, MOOD_APPID, id));
        String file = null;
        if (mood.has("file")) {
            file = mood.get("file").getAsString();
        } else if (mood.has("files") && mood.getAsJsonArray("files").size() > 0) {
            file = mood.getAsJsonArray("files").get(0).getAsString();
        }
        if (file != null) {
            String url = s.link("/files/" + file);
            bean.addProperty("image_url_web", url);
            bean.addProperty("image_url_slider", url);
            bean.addProperty("image_url_thumbnail", url);
        }
        return bean;
    }

    /** mood.add and mood.forward: a text mood of the caller (a forward carries the quoted mood in its text). */
    private static JsonObject addMood(StubServer s, StubServer.Call call, String done) throws StubServer.Fail {
        JsonObject me = call.user();
        String content = call.get("content");
        if (content == null || content.trim().isEmpty()) {
            return result(0, "内容不能为空");
        }
        newTalk(s, me, content);
        return result(1, done);
    }

    /** Deletes one of the caller's moods with its comments and praises. */
    private static JsonObject deleteMood(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        JsonObject talk = s.byId("talks", call.getLong("talkid"));
        if (talk == null) {
            return result(0, "该说说已被删除");
        }
        if (talk.get("uid").getAsLong() != me.get("id").getAsLong()) {
            return result(0, "只能删除自己的说说");
        }
        s.table("talks").remove(talk);
        removeOfRecord(s, MOOD_APPID, talk.get("id").getAsLong());
        return result(1, "删除成功");
    }

    /** A comment on a mood of the user "touserid"; cmttype is the mood's appid. */
    private static JsonObject addMoodComment(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        if (blank(call.get("content"))) {
            return result(0, "评论内容不能为空");
        }
        addComment(s, me, call.getLong("cmttype"), call.getLong("talkid"), call.getLong("touserid"), 0, 0, call.get("content"));
        return result(1, "评论成功");
    }

    // ---- blogs ----

    /** One page of the blogs of the user "uid", newest first, as the client's GetBlogListRet. */
    private static JsonObject blogs(StubServer s, StubServer.Call call) throws StubServer.Fail {
        call.user();
        List<JsonObject> rows = rows(s.table("blogs"), "uid", call.getLong("uid"));
        rows.sort(newestFirst("blogtime", "blogid"));
        JsonArray data = new JsonArray();
        for (JsonObject b : page(rows, call)) {
            JsonObject blog = new JsonObject();
            blog.add("blogid", b.get("blogid"));
            blog.add("blogtitle", b.get("blogtitle"));
            blog.addProperty("blogtime", blogTime(b));
            blog.add("viewcount", b.get("viewcount"));
            blog.addProperty("commentcount", countComments(s, BLOG_APPID, b.get("blogid").getAsLong()));
            data.add(blog);
        }
        JsonObject ret = result2(0, "成功");
        ret.add("data", data);
        return ret;
    }

    /** A blog read: its view count goes up, and it is sent as the client's GetBlogDetailRet. */
    private static JsonObject blogDetail(StubServer s, StubServer.Call call) throws StubServer.Fail {
        call.user();
        JsonObject blog = s.find("blogs", "blogid", String.valueOf(call.getLong("blogid")));
        if (blog == null) {
            return result2(1, "日志不存在");
        }
        JsonObject ret = result2(0, "成功");
        ret.add("data", read(s, blog));
        return ret;
    }

    /** The old API's blog.get: the bare BlogBean. */
    private static JsonObject blog(StubServer s, StubServer.Call call) throws StubServer.Fail {
        call.user();
        JsonObject blog = s.find("blogs", "blogid", String.valueOf(call.getLong("blogid")));
        if (blog == null) {
            throw new StubServer.Fail(404, "{\"error\":\"no_blog\"}");
        }
        return read(s, blog);
    }

    /** Counts one more view of the blog and returns it as the client's BlogBean. */
    private static JsonObject read(StubServer s, JsonObject b) {
        b.addProperty("viewcount", b.get("viewcount").getAsInt() + 1);
        JsonObject bean = new JsonObject();
        bean.add("blogid", b.get("blogid"));
        bean.add("blogtitle", b.get("blogtitle"));
        bean.add("blogcontent", b.get("content"));
        bean.addProperty("blogtime", blogTime(b));
        bean.add("view_count", b.get("viewcount"));
        bean.addProperty("share_count", b.has("share_count") ? b.get("share_count").getAsInt() : 0);
        bean.addProperty("commentcount", countComments(s, BLOG_APPID, b.get("blogid").getAsLong()));
        bean.add("blogusername", s.byId("users", b.get("uid").getAsLong()).get("nickname"));
        return bean;
    }

    /** The screens read blog times as "yyyyMMdd HH:mm:ss". */
    private static String blogTime(JsonObject b) {
        return b.get("blogtime").getAsString().replace("-", "");
    }

    /** Deletes one of the caller's blogs with its comments and praises (Result2, code 0 is success). */
    private static JsonObject deleteBlog(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        JsonObject blog = s.find("blogs", "blogid", String.valueOf(call.getLong("blogid")));
        if (blog == null) {
            return result2(1, "日志不存在");
        }
        if (blog.get("uid").getAsLong() != me.get("id").getAsLong()) {
            return result2(1, "只能删除自己的日志");
        }
        s.table("blogs").remove(blog);
        removeOfRecord(s, BLOG_APPID, blog.get("blogid").getAsLong());
        return result2(0, "删除成功");
    }

    private static JsonObject addBlogComment(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        if (blank(call.get("content"))) {
            return result(0, "评论内容不能为空");
        }
        if (s.find("blogs", "blogid", String.valueOf(call.getLong("blogid"))) == null) {
            return result(0, "日志不存在");
        }
        addComment(s, me, BLOG_APPID, call.getLong("blogid"), call.getLong("uid"), 0, 0, call.get("content"));
        return result(1, "评论成功");
    }

    /** Copies another user's blog into the caller's blogs. */
    private static JsonObject forwardBlog(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        JsonObject blog = s.find("blogs", "blogid", String.valueOf(call.getLong("blogid")));
        if (blog == null) {
            return result(0, "日志不存在");
        }
        if (blog.get("uid").getAsLong() == me.get("id").getAsLong()) {
            return result(0, "不能转载自己的日志");
        }
        JsonObject copy = new JsonObject();
        copy.addProperty("blogid", nextId(s.table("blogs"), "blogid"));
        copy.add("uid", me.get("id"));
        copy.add("blogtitle", blog.get("blogtitle"));
        copy.add("content", blog.get("content"));
        copy.addProperty("blogtime", now());
        copy.addProperty("viewcount", 0);
        copy.addProperty("commentcount", 0);
        s.table("blogs").add(copy);
        return result(1, "转载成功");
    }

    /** Shares a blog: a mood of the caller with the text and the blog's title; the blog's share count goes up. */
    private static JsonObject shareBlog(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        JsonObject blog = s.find("blogs", "blogid", String.valueOf(call.getLong("blogid")));
        if (blog == null) {
            return result(0, "日志不存在");
        }
        String text = call.get("description") == null ? "" : call.get("description").trim();
        newTalk(s, me, (text.isEmpty() ? "" : text + " ") + "分享日志《" + blog.get("blogtitle").getAsString() + "》");
        blog.addProperty("share_count", (blog.has("share_count") ? blog.get("share_count").getAsInt() : 0) + 1);
        return result(1, "分享成功");
    }

    // ---- guestbook ----

    /** One page of the messages left for the user "uid" (the threads), newest first. */
    private static JsonObject threads(StubServer s, StubServer.Call call) throws StubServer.Fail {
        call.user();
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject m : rows(s.table("guestbook"), "sendtoid", call.getLong("uid"))) {
            if (m.get("parentid").getAsLong() == 0) {
                rows.add(m);
            }
        }
        rows.sort(newestFirst("sendtime", "guestbookid"));
        return messages(page(rows, call));
    }

    /** One page of a thread on the space of "uid": its first message, then the replies, oldest first. */
    private static JsonObject thread(StubServer s, StubServer.Call call) throws StubServer.Fail {
        call.user();
        long parentId = call.getLong("parentid");
        JsonObject first = s.find("guestbook", "guestbookid", String.valueOf(parentId));
        List<JsonObject> rows = new ArrayList<JsonObject>();
        if (first != null && first.get("sendtoid").getAsLong() == call.getLong("uid")) {
            rows = rows(s.table("guestbook"), "parentid", parentId);
            rows.sort(newestFirst("sendtime", "guestbookid").reversed());
            rows.add(0, first);
        }
        return messages(page(rows, call));
    }

    /** Guestbook rows as the client's GetMessageLeavesRet; times as "yyyyMMdd,HH:mm:ss". */
    private static JsonObject messages(List<JsonObject> rows) {
        JsonArray data = new JsonArray();
        for (JsonObject m : rows) {
            JsonObject message = m.deepCopy();
            message.addProperty("sendtime", m.get("sendtime").getAsString().replace("-", "").replace(" ", ","));
            data.add(message);
        }
        JsonObject ret = result2(0, "成功");
        ret.add("data", data);
        return ret;
    }

    /** A message for the user "touserid": a new thread (parentid 0) or a reply in thread parentid. */
    private static JsonObject addMessage(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        JsonObject to = s.byId("users", call.getLong("touserid"));
        long parentId = call.getLong("parentid");
        if (blank(call.get("content"))) {
            return result2(1, "留言内容不能为空");
        }
        if (to == null) {
            return result2(1, "没有该用户");
        }
        if (parentId != 0 && s.find("guestbook", "guestbookid", String.valueOf(parentId)) == null) {
            return result2(1, "该留言已被删除");
        }
        JsonObject m = new JsonObject();
        m.addProperty("guestbookid", nextId(s.table("guestbook"), "guestbookid"));
        m.addProperty("parentid", parentId);
        m.add("senderid", me.get("id"));
        m.add("sendername", me.get("nickname"));
        m.add("sendtoid", to.get("id"));
        m.add("sendtoname", to.get("nickname"));
        m.addProperty("content", call.get("content"));
        m.addProperty("sendtime", now());
        s.table("guestbook").add(m);
        return result2(0, "留言成功");
    }

    /** Deletes one of the caller's messages; a thread's first message takes its replies with it. */
    private static JsonObject deleteMessage(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        long id = call.getLong("guestbookid");
        JsonObject m = s.find("guestbook", "guestbookid", String.valueOf(id));
        if (m == null) {
            return result2(1, "该留言已被删除");
        }
        if (m.get("senderid").getAsLong() != me.get("id").getAsLong()) {
            return result2(1, "只能删除自己的留言");
        }
        s.table("guestbook").remove(m);
        for (Iterator<JsonElement> it = s.table("guestbook").iterator(); it.hasNext(); ) {
            if (it.next().getAsJsonObject().get("parentid").getAsLong() == id) {
                it.remove();
            }
        }
        return result2(0, "删除成功");
    }

    // ---- comments and praises ----

    /**
     * A comment row of Home's table: on record (appid, recordid) of user recordUserId; a reply has
     * the id of the comment it is under (parentId) and the user it answers (toUserId).
     */
    private static JsonObject addComment(StubServer s, JsonObject me, long appid, long recordid, long recordUserId,
            long parentId, long toUserId, String content) {
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId(s.table("comments"), "id"));
        c.addProperty("appid", appid);
        c.addProperty("recordid", recordid);
        c.add("userId", me.get("id"));
        c.addProperty("toUserId", toUserId);
        c.addProperty("recordUserId", recordUserId);
        c.addProperty("parentId", parentId);
        c.addProperty("content", content);
        c.addProperty("time", now());
        s.table("comments").add(c);
        return c;
    }

    /** A reply to comment "commentid": under its top comment, to its writer. Null if there is no such comment. */
    private static JsonObject reply(StubServer s, JsonObject me, StubServer.Call call) {
        JsonObject to = s.byId("comments", call.getLong("commentid"));
        if (to == null) {
            return null;
        }
        long top = parentId(to) != 0 ? parentId(to) : to.get("id").getAsLong();
        return addComment(s, me, to.get("appid").getAsLong(), to.get("recordid").getAsLong(),
                to.get("recordUserId").getAsLong(), top, to.get("userId").getAsLong(), call.get("content"));
    }

    private static long parentId(JsonObject c) {
        return c.has("parentId") ? c.get("parentId").getAsLong() : 0;
    }

    /** The top comments of a record, newest first, and the replies under each, oldest first. */
    private static List<JsonObject> topComments(StubServer s, long appid, long recordid) {
        List<JsonObject> top = new ArrayList<JsonObject>();
        for (JsonElement row : s.table("comments")) {
            JsonObject c = row.getAsJsonObject();
            if (c.get("appid").getAsLong() == appid && c.get("recordid").getAsLong() == recordid && parentId(c) == 0) {
                top.add(c);
            }
        }
        top.sort(newestFirst("time", "id"));
        return top;
    }

    private static List<JsonObject> replies(StubServer s, JsonObject top) {
        List<JsonObject> replies = rows(s.table("comments"), "parentId", top.get("id").getAsLong());
        replies.sort(newestFirst("time", "id").reversed());
        return replies;
    }

    /** The comments of a record as the screens show them: its top comments and the replies under them. */
    private static int countComments(StubServer s, long appid, long recordid) {
        int n = 0;
        for (JsonObject top : topComments(s, appid, recordid)) {
            n += 1 + replies(s, top).size();
        }
        return n;
    }

    /** A comment's writer and addressee (a top comment's is the record's owner), under the client's names. */
    private static JsonObject commentFields(StubServer s, JsonObject c, String time) {
        long to = c.get("toUserId").getAsLong() != 0 ? c.get("toUserId").getAsLong() : c.get("recordUserId").getAsLong();
        JsonObject toUser = s.byId("users", to);
        JsonObject f = new JsonObject();
        f.add("id", c.get("id"));
        f.addProperty("parentId", parentId(c));
        f.add("srcuserId", c.get("userId"));
        f.add("srcUserName", s.byId("users", c.get("userId").getAsLong()).get("nickname"));
        f.addProperty("touserId", to);
        f.addProperty("toUserName", toUser == null ? "" : toUser.get("nickname").getAsString());
        f.add("content", c.get("content"));
        f.addProperty("commentDate", time);
        return f;
    }

    /** The V3 client's two-level comments (GetLevelCommentsRet, code 1); dates as "yyyy/MM/dd HH:mm:ss". */
    private static JsonObject levelComments(StubServer s, StubServer.Call call) throws StubServer.Fail {
        call.user();
        JsonArray data = new JsonArray();
        for (JsonObject c : page(topComments(s, call.getLong("appid"), call.getLong("recordid")), call)) {
            JsonObject comment = commentFields(s, c, c.get("time").getAsString().replace('-', '/'));
            JsonArray children = new JsonArray();
            for (JsonObject r : replies(s, c)) {
                children.add(commentFields(s, r, r.get("time").getAsString().replace('-', '/')));
            }
            comment.add("childComments", children);
            data.add(comment);
        }
        JsonObject ret = result2(1, "成功");
        ret.add("data", data);
        return ret;
    }

    private static JsonObject replyV2(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        if (blank(call.get("content"))) {
            return result2(0, "回复内容不能为空");
        }
        return reply(s, me, call) == null ? result2(0, "该评论已被删除") : result2(1, "回复成功");
    }

    /** Who praised the record (GetPraiseListRet, code 1). */
    private static JsonObject praiseList(StubServer s, StubServer.Call call) throws StubServer.Fail {
        call.user();
        JsonArray list = new JsonArray();
        for (JsonElement row : s.table("praises")) {
            JsonObject p = row.getAsJsonObject();
            if (p.get("appid").getAsLong() == call.getLong("appid") && p.get("recordid").getAsLong() == call.getLong("recordid")) {
                JsonObject praise = new JsonObject();
                praise.add("appid", p.get("appid"));
                praise.add("recordid", p.get("recordid"));
                praise.add("userid", p.get("userId"));
                praise.add("userNickName", s.byId("users", p.get("userId").getAsLong()).get("nickname"));
                list.add(praise);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("praiseCount", list.size());
        data.add("praiseList", list);
        JsonObject ret = result2(1, "成功");
        ret.add("data", data);
        return ret;
    }

    /** The old API's comments of a record: one page of GetCommentRet, dates as "yyyy-MM-dd HH:mm:ss". */
    private static JsonArray parentComments(StubServer s, StubServer.Call call) throws StubServer.Fail {
        call.user();
        JsonArray list = new JsonArray();
        for (JsonObject c : page(topComments(s, call.getLong("appid"), call.getLong("recordid")), call)) {
            JsonObject comment = oldComment(s, c);
            JsonArray children = new JsonArray();
            for (JsonObject r : replies(s, c)) {
                children.add(oldComment(s, r));
            }
            comment.add("childComments", children);
            list.add(comment);
        }
        return list;
    }

    private static JsonObject oldComment(StubServer s, JsonObject c) {
        JsonObject comment = commentFields(s, c, c.get("time").getAsString());
        comment.add("appid", c.get("appid"));
        comment.add("recordId", c.get("recordid"));
        comment.add("lastmodifyDate", c.get("time"));
        return comment;
    }

    private static JsonObject addOldComment(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        if (blank(call.get("content"))) {
            return oldResult(false, "评论内容不能为空");
        }
        addComment(s, me, call.getLong("appid"), call.getLong("recordid"), call.getLong("touserid"), 0, 0, call.get("content"));
        return oldResult(true, "评论成功");
    }

    private static JsonObject replyOld(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        if (blank(call.get("content"))) {
            return oldResult(false, "回复内容不能为空");
        }
        return reply(s, me, call) == null ? oldResult(false, "该评论已被删除") : oldResult(true, "回复成功");
    }

    /** Deletes one of the caller's comments; a top comment takes its replies with it. */
    private static JsonObject deleteOldComment(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        JsonObject c = s.byId("comments", call.getLong("commentid"));
        if (c == null) {
            return oldResult(false, "该评论已被删除");
        }
        if (c.get("userId").getAsLong() != me.get("id").getAsLong()) {
            return oldResult(false, "只能删除自己的评论");
        }
        s.table("comments").remove(c);
        for (Iterator<JsonElement> it = s.table("comments").iterator(); it.hasNext(); ) {
            if (parentId(it.next().getAsJsonObject()) == c.get("id").getAsLong()) {
                it.remove();
            }
        }
        return oldResult(true, "删除成功");
    }

    /** A deleted post's comments and praises go with it. */
    private static void removeOfRecord(StubServer s, long appid, long recordid) {
        for (String table : new String[] {"comments", "praises"}) {
            for (Iterator<JsonElement> it = s.table(table).iterator(); it.hasNext(); ) {
                JsonObject row = it.next().getAsJsonObject();
                if (row.get("appid").getAsLong() == appid && row.get("recordid").getAsLong() == recordid) {
                    it.remove();
                }
            }
        }
    }

    // ---- helpers ----

    private static List<JsonObject> rows(JsonArray table, String key, long value) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement row : table) {
            JsonObject r = row.getAsJsonObject();
            if (r.has(key) && r.get(key).getAsLong() == value) {
                rows.add(r);
            }
        }
        return rows;
    }

    /** By the time text ("yyyy-MM-dd HH:mm:ss"), newest first; the later id first within a second. */
    private static Comparator<JsonObject> newestFirst(String time, String id) {
        return (a, b) -> {
            int byTime = b.get(time).getAsString().compareTo(a.get(time).getAsString());
            return byTime != 0 ? byTime : Long.compare(b.get(id).getAsLong(), a.get(id).getAsLong());
        };
    }

    /** One page: "page" is 1-based, "pagesize" rows. */
    private static List<JsonObject> page(List<JsonObject> rows, StubServer.Call call) {
        int size = (int) call.getLong("pagesize");
        int from = (int) Math.max(0, (call.getLong("page") - 1) * size);
        return rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }


    /** The old API's envelope (the client's Result): result 1 is success; the mood and album screens show msg. */
    static JsonObject result(int result, String desc) {
        JsonObject r = Account.result(result, desc);
        r.addProperty("msg", desc);
        return r;
    }

    /** The old comment API's Result: result 1 and success on success. */
    private static JsonObject oldResult(boolean success, String desc) {
        JsonObject r = result(success ? 1 : 0, desc);
        r.addProperty("success", success);
        return r;
    }
}
