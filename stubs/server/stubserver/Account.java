/*
 * Stand-in server (see StubServer): the account routes — the logged-in user, another user's info,
 * the version check, the start picture, the password reset and whether the phone number is open.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Account {

    private static final String API = "/api/";
    private static final String CLIENT = "/api/v3/client/";
    private static final String V3 = "/api/v3/";

    static void register(StubServer s) {
        s.routes.put(API + "account.getLoggedInUser", call -> user(s, call.user()));
        s.routes.put(CLIENT + "account.getLoggedInUser", call -> v2User(s, call.user()));
        s.routes.put(API + "queryclientinfo", call -> version(s, call.get("clientInfo")));
        s.routes.put(API + "user.getuserinfo", call -> userInfo(s, call));
        s.routes.put(API + "push.startphoto", call -> {
            JsonObject pic = s.db.getAsJsonObject("startPic").deepCopy();
            pic.addProperty("pic_url", s.link("/files/" + pic.remove("file").getAsString()));
            return pic;
        });
        s.routes.put(CLIENT + "account.updateSex", call -> update(call.user(), "sex", call.get("sex")));
        s.routes.put(CLIENT + "account.updateBirthday", call -> update(call.user(), "year", call.get("year"))
                && update(call.user(), "monthday", call.get("monthday")));
        s.routes.put(CLIENT + "pass.sendCode", call -> sendCode(s, call));
        s.routes.put(CLIENT + "pass.resetPWD", call -> resetPassword(s, call));
        s.routes.put(V3 + "user.queryOpenDn", call -> result(dnState(call.user()), "成功"));
        s.routes.put(V3 + "user.openDn", call -> {
            call.user().addProperty("dnState", call.getLong("state"));
            return result(0, "设置成功"); // the settings tab takes result 0 as success
        });
    }

    /** Changes one of the user's own fields; the client reads the reply as a boolean. */
    private static boolean update(JsonObject user, String field, String value) {
        user.addProperty(field, value);
        return true;
    }

    /** The user's phone number state as the settings tab reads it: 0 open to all, 1 not (the default). */
    static int dnState(JsonObject u) {
        return u.has("dnState") ? u.get("dnState").getAsInt() : 1;
    }

    /** A user as the client's User model: its fields and its classes with their schools. */
    static JsonObject user(StubServer s, JsonObject u) {
        JsonObject user = publicFields(u);
        JsonArray clazz = new JsonArray();
        for (JsonElement id : u.getAsJsonArray("classIds")) {
            JsonObject c = s.byId("classes", id.getAsLong()).deepCopy();
            JsonObject school = s.byId("schools", c.get("school").getAsLong());
            c.add("school", school);
            clazz.add(c);
            if (!user.has("school")) {
                user.addProperty("school", school.get("name").getAsString());
                user.addProperty("classname", c.get("name").getAsString());
                user.addProperty("province_add", school.get("province_add").getAsString());
            }
        }
        user.add("clazz", clazz);
        user.addProperty("tel", u.get("dn").getAsString());
        // The client makes the big picture's URL by replacing the last six characters ("middle").
        if (!user.has("profile_url")) {
            user.addProperty("profile_url", s.link(StubServer.AVATAR + u.get("id").getAsLong() + "/middle"));
        }
        return user;
    }

    /** Another user ("uid") as the client's UserInfo: the user and whether the caller counts them as a friend. */
    private static JsonObject userInfo(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        JsonObject u = s.byId("users", call.getLong("uid"));
        if (u == null) {
            throw new StubServer.Fail(404, "{\"error\":\"no_user\"}");
        }
        boolean friend = false;
        for (JsonElement row : s.table("friends")) {
            JsonObject f = row.getAsJsonObject();
            friend |= f.get("userId").equals(me.get("id")) && f.get("friendId").equals(u.get("id"));
        }
        JsonObject info = new JsonObject();
        info.add("user", user(s, u));
        info.addProperty("isfriend", friend);
        return info;
    }

    /** A user as the client's V2User model. */
    static JsonObject v2User(StubServer s, JsonObject u) {
        JsonObject user = publicFields(u);
        user.addProperty("year", u.get("year").getAsString());
        user.addProperty("monthday", u.get("monthday").getAsString());
        JsonArray clazzes = new JsonArray();
        for (JsonElement id : u.getAsJsonArray("classIds")) {
            JsonObject c = s.byId("classes", id.getAsLong());
            JsonObject school = s.byId("schools", c.get("school").getAsLong());
            JsonObject v2School = new JsonObject();
            v2School.add("school_id", school.get("id"));
            v2School.add("school_remote_id", school.get("remote_id"));
            v2School.add("school_name", school.get("name"));
            v2School.add("city_name", school.get("city_name"));
            JsonObject v2Clazz = new JsonObject();
            v2Clazz.add("class_id", c.get("id"));
            v2Clazz.add("class_name", c.get("name"));
            v2Clazz.add("class_remote_id", c.get("remote_id"));
            v2Clazz.add("grade_name", c.get("grade_name"));
            v2Clazz.add("school", v2School);
            clazzes.add(v2Clazz);
        }
        user.add("clazzes", clazzes);
        return user;
    }

    private static JsonObject publicFields(JsonObject u) {
        JsonObject user = new JsonObject();
        for (String key : new String[] {"id", "name", "nickname", "type", "sex", "dn", "profile_url"}) {
            if (u.has(key)) {
                user.add(key, u.get(key));
            }
        }
        user.add("remote_id", u.get("id"));
        return user;
    }

    /** clientInfo = "JS-<versionCode>-<app key>": an update is pending when the server has a newer one. */
    private static JsonObject version(StubServer s, String clientInfo) {
        JsonObject app = s.db.getAsJsonObject("app").deepCopy();
        int clientVersion = Integer.parseInt(clientInfo.split("-")[1]);
        app.addProperty("update", app.remove("versionCode").getAsInt() > clientVersion);
        app.addProperty("url", s.link(app.get("url").getAsString()));
        return app;
    }

    /** Sends a reset code to the phone of a user of that type; the reply carries the code. */
    private static JsonObject sendCode(StubServer s, StubServer.Call call) {
        JsonObject user = userByPhone(s, call.get("user_type"), call.get("tel"));
        if (user == null) {
            return result(0, "该手机号未注册");
        }
        String code = String.format("%06d", s.random.nextInt(1000000));
        user.addProperty("resetCode", code);
        s.sms.put(call.get("tel"), "您的验证码是" + code);
        return result(1, code);
    }

    private static JsonObject resetPassword(StubServer s, StubServer.Call call) {
        JsonObject user = userByPhone(s, call.get("user_type"), call.get("tel"));
        if (user == null || !user.has("resetCode") || !user.get("resetCode").getAsString().equals(call.get("code"))) {
            return result(0, "验证码错误");
        }
        user.remove("resetCode");
        user.addProperty("password", call.get("password"));
        return result(1, "密码重置成功");
    }

    private static JsonObject userByPhone(StubServer s, String type, String tel) {
        for (JsonElement row : s.table("users")) {
            JsonObject u = row.getAsJsonObject();
            if (u.get("dn").getAsString().equals(tel) && u.get("type").getAsString().equals(type)) {
                return u;
            }
        }
        return null;
    }

    /** The old API's envelope (the client's Result): result 1 is success. */
    static JsonObject result(int result, String desc) {
        JsonObject r = new JsonObject();
        r.addProperty("result", result);
        r.addProperty("desc", desc);
        return r;
    }
}
