/*
 * Stand-in server (see StubServer): the routes of the home shell — the push alias and tags, the
 * message centre's unread count, the share text, the address book (class members and friend
 * groups), a parent's children, the growing-up records of a class or a child and the comments and
 * praises on them.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

class Home {

    private static final String CLIENT = "/api/v3/client/";
    private static final String PUSH = "/api_v2/message/";

    /** The application id of a growing-up record (a mood, feed type 2), as comments and praises name it. */
    static final int GROWING_APPID = 9002;
    private static final int GROWING_FEED_TYPE = 2;

    static void register(StubServer s) {
        s.routes.put(PUSH + "pushcenter.setAlias", call -> alias(s, call.user()));
        s.routes.put(PUSH + "pushcenter.setTags", call -> tags(s, call.user()));
        s.routes.put(PUSH + "pushcenter.findUnreadCount", call -> unreadCount(s, call.user()));
        s.routes.put(CLIENT + "share.getShareContent", call -> shareContent(s, call));
        s.routes.put(CLIENT + "addressbook.friendGroup", call -> friendGroup(s, call));
        s.routes.put(CLIENT + "account.getParentStudentInfo", call -> children(s, call));
        s.routes.put(CLIENT + "dynamic.getClassGrowing", call -> classGrowing(s, call));
        s.routes.put(CLIENT + "dynamic.getUserGrowing", call -> userGrowing(s, call));
        s.routes.put(CLIENT + "dynamic.delDynamic", call -> deleteGrowing(s, call));
        s.routes.put(CLIENT + "comment.addComment", call -> addComment(s, call));
        s.routes.put(CLIENT + "comment.deleteComment", call -> deleteComment(s, call));
        s.routes.put(CLIENT + "comment.addPraise", call -> praise(s, call, true));
        s.routes.put(CLIENT + "comment.updatePraise", call -> praise(s, call, false));
    }

    // ---- push centre ----

    /** The user's push alias; the client is told to set it when it is new or has changed. */
    private static JsonObject alias(StubServer s, JsonObject user) {
        String alias = "gxchild_" + user.get("id").getAsLong();
        JsonObject binding = binding(s, user);
        boolean changed = !binding.has("alias") || !binding.get("alias").getAsString().equals(alias);
        binding.addProperty("alias", alias);
        JsonObject ret = new JsonObject();
        ret.addProperty("alais", alias);
        ret.addProperty("need_update_alais", changed);
        return ret;
    }

    /** The user's push tags (school, classes, user type), comma-separated; set when new or changed. */
    private static JsonObject tags(StubServer s, JsonObject user) {
        List<String> tags = new ArrayList<String>();
        for (JsonElement id : user.getAsJsonArray("classIds")) {
            JsonObject c = s.byId("classes", id.getAsLong());
            String school = "school_" + c.get("school").getAsLong();
            if (!tags.contains(school)) {
                tags.add(school);
            }
            tags.add("class_" + c.get("id").getAsLong());
        }
        tags.add("type_" + user.get("type").getAsInt());
        String joined = String.join(",", tags);
        JsonObject binding = binding(s, user);
        boolean changed = !binding.has("tags") || !binding.get("tags").getAsString().equals(joined);
        binding.addProperty("tags", joined);
        JsonObject ret = new JsonObject();
        ret.addProperty("tags", joined);
        ret.addProperty("need_update_tags", changed);
        return ret;
    }

    private static JsonObject binding(StubServer s, JsonObject user) {
        JsonObject binding = s.find("pushBindings", "userId", user.get("id").getAsString());
        if (binding == null) {
            binding = new JsonObject();
            binding.add("userId", user.get("id"));
            s.table("pushBindings").add(binding);
        }
        return binding;
    }

    /** Unread deliveries of Android messages to the user. */
    private static JsonObject unreadCount(StubServer s, JsonObject user) {
        int count = 0;
        for (JsonElement row : s.table("xxzxPacks")) {
            JsonObject pack = row.getAsJsonObject();
            if (pack.get("receiverId").getAsLong() == user.get("id").getAsLong()
                    && pack.get("readFlag").getAsInt() == 0) {
                JsonObject message = s.byId("xxzxMessages", pack.get("messageId").getAsLong());
                if (message != null && message.get("platform").getAsString().contains("android")) {
                    count++;
                }
            }
        }
        JsonObject ret = new JsonObject();
        ret.addProperty("unread_count", count);
        return ret;
    }

    private static JsonObject shareContent(StubServer s, StubServer.Call call) throws StubServer.Fail {
        call.user();
        JsonObject text = s.find("shareTexts", "channel", call.get("channel"));
        if (text == null) {
            throw new StubServer.Fail(404, "{\"error\":\"no_share_text\"}");
        }
        JsonObject ret = new JsonObject();
        ret.add("content", text.get("content"));
        return ret;
    }

    // ---- address book ----

    /**
     * The user's address book as the client's Friends: the members of each of the user's classes
     * (grouped by class) and the user's friends (grouped by the user's friend groups; a group with
     * nobody in it is sent with one placeholder member of id -1).
     */
    private static JsonObject friendGroup(StubServer s, StubServer.Call call) throws StubServer.Fail {
        call.user();
        JsonObject owner = s.byId("users", call.getLong("uid"));
        if (owner == null) {
            throw new StubServer.Fail(404, "{\"error\":\"no_user\"}");
        }
        long ownerId = owner.get("id").getAsLong();
        JsonArray classMembers = new JsonArray();
        for (JsonElement classId : owner.getAsJsonArray("classIds")) {
            JsonObject c = s.byId("classes", classId.getAsLong());
            for (JsonElement row : s.table("users")) {
                JsonObject u = row.getAsJsonObject();
                if (u.get("id").getAsLong() != ownerId && u.getAsJsonArray("classIds").contains(classId)) {
                    classMembers.add(member(s, u, c.get("id").getAsLong(), c.get("name").getAsString()));
                }
            }
        }
        JsonArray friends = new JsonArray();
        for (JsonElement row : s.table("friendGroups")) {
            JsonObject group = row.getAsJsonObject();
            if (group.get("userId").getAsLong() != ownerId) {
                continue;
            }
            long groupId = group.get("id").getAsLong();
            String groupName = group.get("name").getAsString();
            int inGroup = 0;
            for (JsonElement f : s.table("friends")) {
                JsonObject friendship = f.getAsJsonObject();
                if (friendship.get("userId").getAsLong() == ownerId && friendship.get("groupId").getAsLong() == groupId) {
                    friends.add(member(s, s.byId("users", friendship.get("friendId").getAsLong()), groupId, groupName));
                    inGroup++;
                }
            }
            if (inGroup == 0) {
                JsonObject placeholder = new JsonObject();
                placeholder.addProperty("id", -1);
                placeholder.addProperty("groupid", groupId);
                placeholder.addProperty("groupname", groupName);
                friends.add(placeholder);
            }
        }
        JsonObject ret = new JsonObject();
        ret.add("friend", friends);
        ret.add("class_members", classMembers);
        return ret;
    }

    /** A user as the client's FriendMem, in the given group. */
    private static JsonObject member(StubServer s, JsonObject u, long groupId, String groupName) {
        JsonObject m = new JsonObject();
        m.add("id", u.get("id"));
        m.add("name", u.get("name"));
        m.add("dn", u.get("dn"));
        m.addProperty("avatar", s.link(StubServer.AVATAR + u.get("id").getAsLong() + "/small"));
        m.add("type", u.get("type"));
        m.addProperty("groupid", groupId);
        m.addProperty("groupname", groupName);
        return m;
    }

    /** The children of a parent, as the client's V2User list. */
    private static JsonArray children(StubServer s, StubServer.Call call) throws StubServer.Fail {
        call.user();
        JsonObject parent = s.byId("users", call.getLong("uid"));
        if (parent == null) {
            throw new StubServer.Fail(404, "{\"error\":\"no_user\"}");
        }
        JsonArray children = new JsonArray();
        for (JsonElement id : parent.getAsJsonArray("childIds")) {
            children.add(Account.v2User(s, s.byId("users", id.getAsLong())));
        }
        return children;
    }

    // ---- growing-up records ----

    /** The records of a class: those written for the class and those of its pupils, newest first. */
    private static JsonObject classGrowing(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        JsonObject c = s.byId("classes", call.getLong("classid"));
        if (c == null) {
            return result2(1, "没有该班级");
        }
        JsonElement classId = c.get("id");
        List<JsonObject> records = new ArrayList<JsonObject>();
        for (JsonElement row : s.table("growing")) {
            JsonObject r = row.getAsJsonObject();
            JsonObject student = r.has("studentId") ? s.byId("users", r.get("studentId").getAsLong()) : null;
            if ((r.has("classId") && r.get("classId").equals(classId))
                    || (student != null && student.getAsJsonArray("classIds").contains(classId))) {
                records.add(r);
            }
        }
        return page(s, me, records, call);
    }

    /** The records of one pupil, newest first. */
    private static JsonObject userGrowing(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        long studentId = call.getLong("studentid");
        if (s.byId("users", studentId) == null) {
            return result2(1, "没有该学生");
        }
        List<JsonObject> records = new ArrayList<JsonObject>();
        for (JsonElement row : s.table("growing")) {
            JsonObject r = row.getAsJsonObject();
            if (r.has("studentId") && r.get("studentId").getAsLong() == studentId) {
                records.add(r);
            }
        }
        return page(s, me, records, call);
    }

    /** One page (1-based "page", "pagesize" rows) of the records as the client's GetDyncamicRet. */
    private static JsonObject page(StubServer s, JsonObject me, List<JsonObject> records, StubServer.Call call) {
        records.sort((a, b) -> b.get("time").getAsString().compareTo(a.get("time").getAsString()));
        int size = (int) call.getLong("pagesize");
        int from = (int) Math.max(0, (call.getLong("page") - 1) * size);
        JsonArray data = new JsonArray();
        for (int i = from; i < records.size() && i < from + size; i++) {
            data.add(dynamic(s, me, records.get(i)));
        }
        JsonObject ret = result2(0, "成功");
        ret.add("data", data);
        return ret;
    }

    /** A record as the client's Dynamic: author, text, pictures, comments and praises. */
    private static JsonObject dynamic(StubServer s, JsonObject me, JsonObject r) {
        long id = r.get("id").getAsLong();
        JsonObject d = new JsonObject();
        d.addProperty("post_id", id);
        d.addProperty("recordid", id);
        d.addProperty("source_id", id);
        d.addProperty("appid", GROWING_APPID);
        d.addProperty("feed_type", GROWING_FEED_TYPE);
        d.add("user", Account.user(s, s.byId("users", r.get("userId").getAsLong())));
        d.add("description", r.get("description"));
        d.add("update_time", r.get("time"));
        JsonArray attachment = new JsonArray();
        int media = 0;
        for (JsonElement file : r.getAsJsonArray("files")) {
            JsonObject a = new JsonObject();
            a.addProperty("owner_id", id);
            a.addProperty("media_id", ++media);
            a.addProperty("media_type", "image");
            a.addProperty("scr", s.link("/files/" + file.getAsString()));
            a.addProperty("href", s.link("/files/" + file.getAsString()));
            attachment.add(a);
        }
        d.add("attachment", attachment);
        JsonArray comments = new JsonArray();
        for (JsonElement row : s.table("comments")) {
            JsonObject c = row.getAsJsonObject();
            if (c.get("appid").getAsInt() == GROWING_APPID && c.get("recordid").getAsLong() == id) {
                comments.add(comment(s, c));
            }
        }
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty("count", comments.size());
        wrapper.add("comment", comments);
        d.add("comments", wrapper);
        JsonArray praises = new JsonArray();
        boolean mine = false;
        for (JsonElement row : s.table("praises")) {
            JsonObject p = row.getAsJsonObject();
            if (p.get("appid").getAsInt() == GROWING_APPID && p.get("recordid").getAsLong() == id) {
                JsonObject who = s.byId("users", p.get("userId").getAsLong());
                JsonObject praise = new JsonObject();
                praise.add("user_id", who.get("id"));
                praise.add("nickname", who.get("nickname"));
                praises.add(praise);
                mine |= p.get("userId").getAsLong() == me.get("id").getAsLong();
            }
        }
        d.add("praises", praises);
        d.addProperty("isPraisedByMe", mine);
        return d;
    }

    /** A comment row as the client's Comment (toUserId 0 = not a reply). */
    private static JsonObject comment(StubServer s, JsonObject c) {
        JsonObject ret = new JsonObject();
        ret.add("comment_id", c.get("id"));
        ret.add("user", Account.user(s, s.byId("users", c.get("userId").getAsLong())));
        ret.add("text", c.get("content"));
        ret.add("time", c.get("time"));
        long to = c.get("toUserId").getAsLong();
        ret.addProperty("toUserId", to);
        if (to != 0) {
            ret.add("toUserName", s.byId("users", to).get("nickname"));
        }
        return ret;
    }

    /** Deletes one of the user's own records with its comments and praises; code 0 is success. */
    private static JsonObject deleteGrowing(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        JsonObject r = s.byId("growing", call.getLong("postid"));
        if (r == null) {
            return result2(1, "信息已被删除");
        }
        if (r.get("userId").getAsLong() != me.get("id").getAsLong()) {
            return result2(1, "只能删除自己发表的内容");
        }
        s.table("growing").remove(r);
        removeAll(s.table("comments"), r.get("id").getAsLong());
        removeAll(s.table("praises"), r.get("id").getAsLong());
        return result2(0, "删除成功");
    }

    private static void removeAll(JsonArray table, long recordId) {
        for (Iterator<JsonElement> it = table.iterator(); it.hasNext(); ) {
            JsonObject row = it.next().getAsJsonObject();
            if (row.get("appid").getAsInt() == GROWING_APPID && row.get("recordid").getAsLong() == recordId) {
                it.remove();
            }
        }
    }

    // ---- comments and praises of any record, named by appid and recordid (code 1 is success) ----

    private static JsonObject addComment(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        String content = call.get("content");
        if (content == null || content.trim().isEmpty()) {
            return result2(0, "评论内容不能为空");
        }
        JsonObject record = record(s, call);
        if (record == null) {
            return result2(0, "信息已被删除");
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId(s.table("comments")));
        c.addProperty("appid", call.getLong("appid"));
        c.addProperty("recordid", call.getLong("recordid"));
        c.add("userId", me.get("id"));
        c.addProperty("toUserId", 0);
        c.addProperty("recordUserId", call.getLong("touserid"));
        c.addProperty("content", content);
        c.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        s.table("comments").add(c);
        return result2(1, "评论成功");
    }

    private static JsonObject deleteComment(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        JsonObject c = s.byId("comments", call.getLong("commentid"));
        if (c == null) {
            return result2(0, "信息已被删除");
        }
        if (c.get("userId").getAsLong() != me.get("id").getAsLong()) {
            return result2(0, "只能删除自己的评论");
        }
        s.table("comments").remove(c);
        return result2(1, "删除成功");
    }

    /** Adds (add=true) or withdraws the user's praise of a record. */
    private static JsonObject praise(StubServer s, StubServer.Call call, boolean add) throws StubServer.Fail {
        JsonObject me = call.user();
        JsonObject record = record(s, call);
        if (record == null) {
            return result2(0, "信息已被删除");
        }
        JsonObject existing = null;
        for (JsonElement row : s.table("praises")) {
            JsonObject p = row.getAsJsonObject();
            if (p.get("appid").getAsLong() == call.getLong("appid") && p.get("recordid").getAsLong() == call.getLong("recordid")
                    && p.get("userId").equals(me.get("id"))) {
                existing = p;
            }
        }
        if (add && existing == null) {
            JsonObject p = new JsonObject();
            p.addProperty("appid", call.getLong("appid"));
            p.addProperty("recordid", call.getLong("recordid"));
            p.add("userId", me.get("id"));
            s.table("praises").add(p);
        } else if (!add && existing != null) {
            s.table("praises").remove(existing);
        }
        return result2(1, add ? "已赞" : "已取消");
    }

    /** The record the call's "appid" and "recordid" name (a growing-up record, else a post: Posts.record), or null. */
    private static JsonObject record(StubServer s, StubServer.Call call) {
        JsonObject growing = call.getLong("appid") == GROWING_APPID ? s.byId("growing", call.getLong("recordid")) : null;
        return growing != null ? growing : Posts.record(s, call.getLong("appid"), call.getLong("recordid"));
    }

    /** The V3 API's envelope (the client's Result2). */
    private static JsonObject result2(int code, String desc) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("desc", desc);
        return r;
    }

    private static long nextId(JsonArray table) {
        long max = 0;
        for (JsonElement row : table) {
            max = Math.max(max, row.getAsJsonObject().get("id").getAsLong());
        }
        return max + 1;
    }
}
