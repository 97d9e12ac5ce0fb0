/*
 * Stand-in server (see StubServer): the contacts routes — any user's profile, finding users by
 * name, and adding or deleting a friend. Friendships are the rows of the `friends` table that
 * Home's address book (addressbook.friendGroup) lists: one row per owner and friend, in one of the
 * owner's friend groups. Profile details beyond the user row live in the `profiles` table.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Contacts {

    private static final String API = "/api/";
    private static final String CLIENT = "/api/v3/client/";

    /** The group a friend goes to when the owner has no friend group yet. */
    private static final String DEFAULT_GROUP = "我的好友";

    static void register(StubServer s) {
        s.routes.put(CLIENT + "account.getUserInfo2", call -> userInfo(s, call));
        s.routes.put(API + "user.searchuser", call -> search(s, call));
        s.routes.put(CLIENT + "addressbook.addFriend", call -> addFriend(s, call));
        s.routes.put(CLIENT + "addressbook.deleteFriend", call -> deleteFriend(s, call));
    }

    /** A user ("uid") as the client's V2User: the account fields, the profile, and whether a friend of the caller. */
    private static JsonObject userInfo(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        JsonObject u = s.byId("users", call.getLong("uid"));
        if (u == null) {
            throw new StubServer.Fail(404, "{\"error\":\"no_user\"}");
        }
        JsonObject user = Account.v2User(s, u);
        JsonObject profile = s.find("profiles", "userId", u.get("id").getAsString());
        if (profile != null) {
            for (Map.Entry<String, JsonElement> field : profile.entrySet()) {
                if (!field.getKey().equals("userId")) {
                    user.add(field.getKey(), field.getValue());
                }
            }
        }
        user.addProperty("is_friend", friendship(s, me, u) != null);
        return user;
    }

    /** Users other than the caller whose name or nickname holds "keyword", by id, one page ("page" from 1, "pagesize"). */
    private static JsonArray search(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        String keyword = call.get("keyword");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement row : s.table("users")) {
            JsonObject u = row.getAsJsonObject();
            if (u.get("id").getAsLong() != me.get("id").getAsLong()
                    && (u.get("name").getAsString().contains(keyword) || u.get("nickname").getAsString().contains(keyword))) {
                found.add(u);
            }
        }
        found.sort((a, b) -> Long.compare(a.get("id").getAsLong(), b.get("id").getAsLong()));
        int size = (int) call.getLong("pagesize");
        int from = (int) Math.max(0, (call.getLong("page") - 1) * size);
        JsonArray page = new JsonArray();
        for (int i = from; i < found.size() && i < from + size; i++) {
            page.add(singleUser(s, me, found.get(i)));
        }
        return page;
    }

    /** A user as the client's singleUser: a stranger's phone number is masked unless its owner opened it. */
    private static JsonObject singleUser(StubServer s, JsonObject me, JsonObject u) {
        JsonObject user = new JsonObject();
        user.add("id", u.get("id"));
        user.add("remote_id", u.get("id"));
        user.add("name", u.get("name"));
        user.add("nickname", u.get("nickname"));
        user.add("type", u.get("type"));
        user.addProperty("is_friend", friendship(s, me, u) != null);
        user.addProperty("profile_url", s.link(StubServer.AVATAR + u.get("id").getAsLong() + "/middle"));
        String dn = u.get("dn").getAsString();
        user.addProperty("dn", Account.dnState(u) == 0 ? dn : dn.substring(0, 3) + "*****" + dn.substring(dn.length() - 3));
        JsonArray clazz = new JsonArray();
        for (JsonElement id : u.getAsJsonArray("classIds")) {
            JsonObject c = s.byId("classes", id.getAsLong());
            JsonObject school = s.byId("schools", c.get("school").getAsLong());
            JsonObject uc = new JsonObject();
            uc.add("class_id", c.get("id"));
            uc.add("class_name", c.get("name"));
            uc.add("grade_name", c.get("grade_name"));
            uc.add("school_id", school.get("id"));
            uc.add("school_name", school.get("name"));
            uc.add("city_name", school.get("city_name"));
            clazz.add(uc);
        }
        user.add("clazz", clazz);
        return user;
    }

    /** Makes "friendid" the caller's friend, in the caller's first friend group; the old API's Result, 1 = added. */
    private static JsonObject addFriend(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        JsonObject friend = s.byId("users", call.getLong("friendid"));
        if (friend == null) {
            return Account.result(0, "该用户不存在");
        }
        if (friend.get("id").getAsLong() == me.get("id").getAsLong()) {
            return Account.result(0, "不能添加自己为好友");
        }
        if (friendship(s, me, friend) != null) {
            return Account.result(0, "你们已经是好友了");
        }
        JsonObject row = new JsonObject();
        row.add("userId", me.get("id"));
        row.add("friendId", friend.get("id"));
        row.addProperty("groupId", firstGroup(s, me));
        row.addProperty("message", call.get("message"));
        s.table("friends").add(row);
        return Account.result(1, "已添加" + friend.get("nickname").getAsString() + "为好友");
    }

    /** Ends the caller's friendship with "friendid"; the V3 envelope, code 0 = deleted. */
    private static JsonObject deleteFriend(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        JsonObject friend = s.byId("users", call.getLong("friendid"));
        JsonObject row = friend == null ? null : friendship(s, me, friend);
        JsonObject r = new JsonObject();
        if (row == null) {
            r.addProperty("code", 1);
            r.addProperty("desc", "对方不是你的好友");
            return r;
        }
        s.table("friends").remove(row);
        r.addProperty("code", 0);
        r.addProperty("desc", "删除好友成功");
        return r;
    }

    /** The row of `friends` that makes u a friend of owner, or null. */
    static JsonObject friendship(StubServer s, JsonObject owner, JsonObject u) {
        for (JsonElement row : s.table("friends")) {
            JsonObject f = row.getAsJsonObject();
            if (f.get("userId").getAsLong() == owner.get("id").getAsLong()
                    && f.get("friendId").getAsLong() == u.get("id").getAsLong()) {
                return f;
            }
        }
        return null;
    }

    /** The id of the owner's first friend group; one named DEFAULT_GROUP is made when there is none. */
    private static long firstGroup(StubServer s, JsonObject owner) {
        long first = 0;
        long max = 0;
        for (JsonElement row : s.table("friendGroups")) {
            JsonObject g = row.getAsJsonObject();
            long id = g.get("id").getAsLong();
            max = Math.max(max, id);
            if (g.get("userId").getAsLong() == owner.get("id").getAsLong() && (first == 0 || id < first)) {
                first = id;
            }
        }
        if (first == 0) {
            first = max + 1;
            JsonObject g = new JsonObject();
            g.addProperty("id", first);
            g.add("userId", owner.get("id"));
            g.addProperty("name", DEFAULT_GROUP);
            s.table("friendGroups").add(g);
        }
        return first;
    }
}
