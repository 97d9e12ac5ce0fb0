/*
 * Stand-in server (see StubServer): the routes of the home shell — the push alias and tags, the
 * message centre's unread count, the share text, the address book (class members and friend
 * groups), a parent's children — and the feeds: the class circle and the friends' posts (built
 * from the moods, blogs, guestbook messages, albums and growing-up records), the growing-up
 * records of a class or a child, writing a record, deleting a post, and the comments and praises
 * on any record.
 */
package stubserver;

import static stubserver.StubServer.result2;
import static stubserver.StubServer.nextId;
import static stubserver.StubServer.now;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

class Home {

    private static final String CLIENT = "/api/v3/client/";
    private static final String PUSH = "/api_v2/message/";

    /** The application id of a growing-up record (a mood, feed type 2), as comments and praises name it. */
    static final int GROWING_APPID = 9002;

    static void register(StubServer s) {
        s.routes.put(PUSH + "pushcenter.setAlias", call -> alias(s, call.user()));
        s.routes.put(PUSH + "pushcenter.setTags", call -> tags(s, call.user()));
        s.routes.put(PUSH + "pushcenter.findUnreadCount", call -> unreadCount(s, call.user()));
        s.routes.put(CLIENT + "share.getShareContent", call -> shareContent(s, call));
        s.routes.put(CLIENT + "addressbook.friendGroup", call -> friendGroup(s, call));
        s.routes.put(CLIENT + "account.getParentStudentInfo", call -> children(s, call));
        s.routes.put(CLIENT + "dynamic.getClassGrowing", call -> classGrowing(s, call));
        s.routes.put(CLIENT + "dynamic.getUserGrowing", call -> userGrowing(s, call));
        s.routes.put(CLIENT + "dynamic.getClassDyncamic", call -> classDynamic(s, call));
        s.routes.put(CLIENT + "dynamic.getFriendDyncamic", call -> friendDynamic(s, call));
        s.routes.put(CLIENT + "growing.add", call -> addGrowing(s, call));
        s.routes.put(CLIENT + "dynamic.delDynamic", call -> deleteDynamic(s, call));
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

    // ---- the feeds: class circle, friends' posts, growing-up records ----

    /**
     * A kind of record the feeds show, by its table's columns: its id, its writer, its time, its
     * text and title (null: none); the client's feed type and application id (comments and praises
     * name a record by the application id and the record's id); and the base added to a record's
     * id to make its post id, which is unique over all kinds (-1: never a post of its own).
     */
    static class Kind {
        final String table, id, owner, time, text, title;
        final int feedType, appid;
        final long base;

        Kind(String table, String id, String owner, String time, String text, String title,
                int feedType, int appid, long base) {
            this.table = table;
            this.id = id;
            this.owner = owner;
            this.time = time;
            this.text = text;
            this.title = title;
            this.feedType = feedType;
            this.appid = appid;
            this.base = base;
        }
    }

    /** A growing-up record: a mood (feed type 2) written for a class or a pupil. */
    static final Kind GROWING = new Kind("growing", "id", "userId", "time", "description", null, 2, GROWING_APPID, 0);
    static final Kind TALK = new Kind("talks", "id", "uid", "time", "message", null, 2, 9002, 10000000L);
    static final Kind BLOG = new Kind("blogs", "blogid", "uid", "blogtime", "content", "blogtitle", 1, 1010, 20000000L);
    /** A guestbook message (its thread's first one; replies are not posts). */
    static final Kind GUESTBOOK = new Kind("guestbook", "guestbookid", "senderid", "sendtime", "content", null, 3, 0, 30000000L);
    /** An album: its newest photos are one post, timed by the newest one. */
    static final Kind ALBUM = new Kind("albums", "albumid", "uid", "update_time", "description", "albumname", 4, 1020, 40000000L);
    /** One photo: not a post of its own, but comments and praises may name it. */
    static final Kind PHOTO = new Kind("photos", "photoid", "uid", "time", "caption", null, 4, 1022, -1);
    private static final Kind[] KINDS = {GROWING, TALK, BLOG, GUESTBOOK, ALBUM, PHOTO};

    /** The feeds ask for page size 0: a page of 30, the size the class circle takes as full. */
    private static final int FEED_PAGE_SIZE = 30;
    /** An album post shows at most this many of its photos (the feed row has three). */
    private static final int ALBUM_POST_PHOTOS = 3;

    /** The class circle: the posts of the class's members and the class's growing-up records. */
    private static JsonObject classDynamic(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        JsonObject c = s.byId("classes", call.getLong("classid"));
        if (c == null) {
            return result2(1, "没有该班级");
        }
        List<Long> members = new ArrayList<Long>();
        for (JsonElement row : s.table("users")) {
            JsonObject u = row.getAsJsonObject();
            if (u.getAsJsonArray("classIds").contains(c.get("id"))) {
                members.add(u.get("id").getAsLong());
            }
        }
        List<JsonObject> posts = posts(s, me, members);
        for (JsonObject r : classRecords(s, c)) {
            posts.add(dynamic(s, me, GROWING, r));
        }
        return page(posts, call);
    }

    /** The friends' feed: the posts and growing-up records of the user and the user's friends. */
    private static JsonObject friendDynamic(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        List<Long> authors = new ArrayList<Long>();
        authors.add(me.get("id").getAsLong());
        for (JsonElement row : s.table("friends")) {
            JsonObject f = row.getAsJsonObject();
            if (f.get("userId").getAsLong() == me.get("id").getAsLong()) {
                authors.add(f.get("friendId").getAsLong());
            }
        }
        List<JsonObject> posts = posts(s, me, authors);
        for (JsonElement row : s.table("growing")) {
            JsonObject r = row.getAsJsonObject();
            if (authors.contains(r.get("userId").getAsLong())) {
                posts.add(dynamic(s, me, GROWING, r));
            }
        }
        return page(posts, call);
    }

    /** The moods, blogs, guestbook threads and albums with photos written by the authors. */
    private static List<JsonObject> posts(StubServer s, JsonObject me, List<Long> authors) {
        List<JsonObject> posts = new ArrayList<JsonObject>();
        for (Kind kind : new Kind[] {TALK, BLOG, GUESTBOOK, ALBUM}) {
            for (JsonElement row : s.table(kind.table)) {
                JsonObject r = row.getAsJsonObject();
                if (authors.contains(r.get(kind.owner).getAsLong())
                        && (kind != GUESTBOOK || r.get("parentid").getAsLong() == 0)
                        && (kind != ALBUM || !photos(s, r.get("albumid").getAsLong()).isEmpty())) {
                    posts.add(dynamic(s, me, kind, r));
                }
            }
        }
        return posts;
    }

    /** The photos of an album, newest first. */
    private static List<JsonObject> photos(StubServer s, long albumId) {
        List<JsonObject> photos = new ArrayList<JsonObject>();
        for (JsonElement row : s.table("photos")) {
            if (row.getAsJsonObject().get("aid").getAsLong() == albumId) {
                photos.add(row.getAsJsonObject());
            }
        }
        photos.sort((a, b) -> b.get("time").getAsString().compareTo(a.get("time").getAsString()));
        return photos;
    }

    /** The records of a class: those written for the class and those of its pupils. */
    private static List<JsonObject> classRecords(StubServer s, JsonObject c) {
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
        return records;
    }

    /** The growing-up records of a class, newest first. */
    private static JsonObject classGrowing(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        JsonObject c = s.byId("classes", call.getLong("classid"));
        if (c == null) {
            return result2(1, "没有该班级");
        }
        List<JsonObject> posts = new ArrayList<JsonObject>();
        for (JsonObject r : classRecords(s, c)) {
            posts.add(dynamic(s, me, GROWING, r));
        }
        return page(posts, call);
    }

    /** The records of one pupil, newest first. */
    private static JsonObject userGrowing(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        long studentId = call.getLong("studentid");
        if (s.byId("users", studentId) == null) {
            return result2(1, "没有该学生");
        }
        List<JsonObject> posts = new ArrayList<JsonObject>();
        for (JsonElement row : s.table("growing")) {
            JsonObject r = row.getAsJsonObject();
            if (r.has("studentId") && r.get("studentId").getAsLong() == studentId) {
                posts.add(dynamic(s, me, GROWING, r));
            }
        }
        return page(posts, call);
    }

    /**
     * A new growing-up record ("content", a picture Base64 in "file" named "filename"): a
     * teacher's for one of the teacher's classes, a parent's for one of the parent's children
     * ("growingid" names which); code 0 is success.
     */
    private static JsonObject addGrowing(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        String content = call.get("content") == null ? "" : call.get("content");
        if (content.trim().isEmpty() && call.get("file") == null) {
            return result2(1, "发送内容不能为空");
        }
        JsonPrimitive growingId = new JsonPrimitive(call.getLong("growingid"));
        boolean teacher = me.get("type").getAsInt() == 1;
        if (!me.getAsJsonArray(teacher ? "classIds" : "childIds").contains(growingId)) {
            return result2(1, teacher ? "只能为自己的班级记录" : "只能为自己的孩子记录");
        }
        long id = nextId(s.table("growing"), "id");
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.add(teacher ? "classId" : "studentId", growingId);
        r.add("userId", me.get("id"));
        r.addProperty("description", content);
        JsonArray files = new JsonArray();
        if (call.get("file") != null) {
            String name = "growing_" + id + "_" + call.get("filename");
            s.files.put(name, Base64.getDecoder().decode(call.get("file")));
            files.add(name);
        }
        r.add("files", files);
        r.addProperty("time", now());
        s.table("growing").add(r);
        return result2(0, "发送成功");
    }

    /** One page (1-based "page", "pagesize" rows) of the posts, newest first, as the client's GetDyncamicRet. */
    private static JsonObject page(List<JsonObject> posts, StubServer.Call call) {
        posts.sort((a, b) -> b.get("update_time").getAsString().compareTo(a.get("update_time").getAsString()));
        int size = call.getLong("pagesize") > 0 ? (int) call.getLong("pagesize") : FEED_PAGE_SIZE;
        int from = (int) Math.max(0, (call.getLong("page") - 1) * size);
        JsonArray data = new JsonArray();
        for (int i = from; i < posts.size() && i < from + size; i++) {
            data.add(posts.get(i));
        }
        JsonObject ret = result2(0, "成功");
        ret.add("data", data);
        return ret;
    }

    /** A record as the client's Dynamic: author, title, text, pictures, comments and praises. */
    private static JsonObject dynamic(StubServer s, JsonObject me, Kind kind, JsonObject r) {
        long id = r.get(kind.id).getAsLong();
        JsonObject d = new JsonObject();
        d.addProperty("post_id", kind.base + id);
        d.addProperty("recordid", id);
        d.addProperty("source_id", id);
        d.addProperty("appid", kind.appid);
        d.addProperty("feed_type", kind.feedType);
        d.add("user", Account.user(s, s.byId("users", r.get(kind.owner).getAsLong())));
        if (kind.title != null) {
            d.add("title", r.get(kind.title));
        }
        // the text without markup (a blog's is HTML)
        d.addProperty("description", r.get(kind.text).getAsString().replaceAll("<[^>]*>", ""));
        JsonArray attachment = new JsonArray();
        List<String> files = new ArrayList<String>();
        if (kind == ALBUM) {
            List<JsonObject> photos = photos(s, id);
            d.add("update_time", photos.get(0).get("time"));
            for (int i = 0; i < photos.size() && i < ALBUM_POST_PHOTOS; i++) {
                files.add(photos.get(i).get("file").getAsString());
            }
        } else {
            d.add("update_time", r.get(kind.time));
            if (r.has("files")) {
                for (JsonElement file : r.getAsJsonArray("files")) {
                    files.add(file.getAsString());
                }
            }
        }
        int media = 0;
        for (String file : files) {
            JsonObject a = new JsonObject();
            a.addProperty("owner_id", id);
            a.addProperty("media_id", ++media);
            a.addProperty("media_type", "image");
            a.addProperty("scr", s.link("/files/" + file));
            a.addProperty("href", s.link("/files/" + file));
            attachment.add(a);
        }
        d.add("attachment", attachment);
        JsonArray comments = new JsonArray();
        for (JsonElement row : s.table("comments")) {
            JsonObject c = row.getAsJsonObject();
            if (c.get("appid").getAsInt() == kind.appid && c.get("recordid").getAsLong() == id) {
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
            if (p.get("appid").getAsInt() == kind.appid && p.get("recordid").getAsLong() == id) {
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

    /** Deletes one of the user's own posts, named by its post id; code 0 is success. */
    private static JsonObject deleteDynamic(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        long postId = call.getLong("postid");
        Kind kind = GROWING;
        for (Kind k : KINDS) {
            if (k.base > kind.base && postId >= k.base) {
                kind = k;
            }
        }
        JsonObject r = s.find(kind.table, kind.id, String.valueOf(postId - kind.base));
        if (r == null) {
            return result2(1, "信息已被删除");
        }
        if (r.get(kind.owner).getAsLong() != me.get("id").getAsLong()) {
            return result2(1, "只能删除自己发表的内容");
        }
        remove(s, kind, r);
        return result2(0, "删除成功");
    }

    /** Removes a record with its comments and praises; an album goes with its photos, a message with its replies. */
    private static void remove(StubServer s, Kind kind, JsonObject r) {
        long id = r.get(kind.id).getAsLong();
        s.table(kind.table).remove(r);
        removeAll(s.table("comments"), kind.appid, id);
        removeAll(s.table("praises"), kind.appid, id);
        if (kind == ALBUM) {
            for (JsonObject photo : photos(s, id)) {
                remove(s, PHOTO, photo);
            }
        } else if (kind == GUESTBOOK) {
            List<JsonObject> replies = new ArrayList<JsonObject>();
            for (JsonElement row : s.table("guestbook")) {
                if (row.getAsJsonObject().get("parentid").getAsLong() == id) {
                    replies.add(row.getAsJsonObject());
                }
            }
            for (JsonObject reply : replies) {
                remove(s, GUESTBOOK, reply);
            }
        }
    }

    private static void removeAll(JsonArray table, int appid, long recordId) {
        for (Iterator<JsonElement> it = table.iterator(); it.hasNext(); ) {
            JsonObject row = it.next().getAsJsonObject();
            if (row.get("appid").getAsInt() == appid && row.get("recordid").getAsLong() == recordId) {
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
        c.addProperty("id", nextId(s.table("comments"), "id"));
        c.addProperty("appid", call.getLong("appid"));
        c.addProperty("recordid", call.getLong("recordid"));
        c.add("userId", me.get("id"));
        c.addProperty("toUserId", 0);
        c.addProperty("recordUserId", call.getLong("touserid"));
        c.addProperty("content", content);
        c.addProperty("time", now());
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

    /** The record (of any kind) the call's "appid" and "recordid" name, or null. */
    private static JsonObject record(StubServer s, StubServer.Call call) {
        for (Kind kind : KINDS) {
            JsonObject r = kind.appid == call.getLong("appid")
                    ? s.find(kind.table, kind.id, String.valueOf(call.getLong("recordid"))) : null;
            if (r != null) {
                return r;
            }
        }
        return null;
    }

}
