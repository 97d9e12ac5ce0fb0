/*
 * Stand-in server (see StubServer): a user's space — its owner and the counts of the owner's
 * moods, blogs, photos and guestbook messages — and the upload of a user's own picture.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;

class Space {

    private static final String API = "/api/";
    private static final String CLIENT = "/api/v3/client/";

    static void register(StubServer s) {
        s.routes.put(API + "user.spaceinfo", call -> spaceInfo(s, call));
        s.routes.put(CLIENT + "account.updateHeadImage", call -> updateHeadImage(s, call));
    }

    /** The client's SpaceInfo for the user "uid": the owner as a User, the counts, school, class, sex. */
    private static JsonObject spaceInfo(StubServer s, StubServer.Call call) throws StubServer.Fail {
        call.user();
        long id = call.getLong("uid");
        JsonObject owner = s.byId("users", id);
        if (owner == null) {
            throw new StubServer.Fail(404, "{\"error\":\"no_user\"}");
        }
        JsonObject user = Account.user(s, owner);
        JsonObject info = new JsonObject();
        info.add("user", user);
        info.addProperty("count_mood", count(s, "talks", "uid", id, false));
        info.addProperty("count_blog", count(s, "blogs", "uid", id, false));
        info.addProperty("count_photo", count(s, "photos", "uid", id, false));
        // The guestbook counts the messages left for the owner, not the replies in their threads.
        info.addProperty("count_guestbook", count(s, "guestbook", "sendtoid", id, true));
        info.add("school", user.get("school"));
        info.add("clazz", user.get("classname"));
        info.add("sex", owner.get("sex"));
        return info;
    }

    private static int count(StubServer s, String table, String owner, long id, boolean threadsOnly) {
        int n = 0;
        for (JsonElement row : s.table(table)) {
            JsonObject r = row.getAsJsonObject();
            if (r.get(owner).getAsLong() == id && (!threadsOnly || r.get("parentid").getAsLong() == 0)) {
                n++;
            }
        }
        return n;
    }

    /**
     * The caller's new picture (Base64 in "file", its name in "filename"): kept among the served
     * files and named in the user's row, so /avatar/<id>/<size> serves it from now on.
     */
    private static JsonObject updateHeadImage(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        if (call.get("file") == null) {
            return Account.result(0, "没有收到图片");
        }
        String name = "avatar_" + me.get("id").getAsLong() + "_" + call.get("filename");
        s.files.put(name, Base64.getDecoder().decode(call.get("file")));
        me.addProperty("avatar", name);
        return Account.result(1, "头像修改成功");
    }
}
