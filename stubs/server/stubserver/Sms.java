/*
 * Stand-in server (see StubServer): the school messages — the groups a user may write to, sending
 * (now or at a set time), the inbox and the sent box by month, and the favourites.
 */
package stubserver;

import static stubserver.StubServer.nextId;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class Sms {

    private static final String CLIENT = "/api/v3/client/";

    /** Group types of sms.getContacts: 1 home-school (家校), 2 office (办公). */
    private static final int GROUP_HOME_SCHOOL = 1;
    private static final int GROUP_OFFICE = 2;

    /** The client's recvtype of an office message; its messages are listed under query type 2. */
    private static final int RECVTYPE_OFFICE = 1;

    static void register(StubServer s) {
        s.routes.put(CLIENT + "sms.getContacts", call -> contacts(s, call));
        s.routes.put(CLIENT + "sms.sendSMS", call -> send(s, call));
        s.routes.put(CLIENT + "sms.queryInbox", call -> inbox(s, call));
        s.routes.put(CLIENT + "sms.queryOutbox", call -> outbox(s, call));
        s.routes.put(CLIENT + "sms.addFav", call -> addFav(s, call));
        s.routes.put(CLIENT + "sms.queryFavbox", call -> favbox(s, call));
    }

    // ---- contacts ----

    /**
     * The groups the user may write to, as the client's Group list with their members. Type 1: a
     * teacher gets one group per class holding its parents, a parent one group per class holding
     * its teachers. Type 2 (teachers): one group per school holding its other teachers.
     */
    private static JsonArray contacts(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        int type = (int) call.getLong("type");
        long myId = me.get("id").getAsLong();
        boolean teacher = me.get("type").getAsInt() == 1;
        JsonArray groups = new JsonArray();
        if (type == GROUP_HOME_SCHOOL) {
            for (JsonElement classId : me.getAsJsonArray("classIds")) {
                JsonObject c = s.byId("classes", classId.getAsLong());
                JsonArray members = new JsonArray();
                for (JsonElement row : s.table("users")) {
                    JsonObject u = row.getAsJsonObject();
                    if (u.get("type").getAsInt() == (teacher ? 3 : 1) && u.getAsJsonArray("classIds").contains(classId)) {
                        members.add(member(u));
                    }
                }
                groups.add(group(c.get("id").getAsLong(), c.get("name").getAsString(), type, members));
            }
        } else if (type == GROUP_OFFICE && teacher) {
            List<Long> schools = new ArrayList<Long>();
            for (JsonElement classId : me.getAsJsonArray("classIds")) {
                long school = s.byId("classes", classId.getAsLong()).get("school").getAsLong();
                if (!schools.contains(school)) {
                    schools.add(school);
                }
            }
            for (long school : schools) {
                JsonArray members = new JsonArray();
                for (JsonElement row : s.table("users")) {
                    JsonObject u = row.getAsJsonObject();
                    if (u.get("type").getAsInt() == 1 && u.get("id").getAsLong() != myId && inSchool(s, u, school)) {
                        members.add(member(u));
                    }
                }
                groups.add(group(school, s.byId("schools", school).get("name").getAsString() + "教师", type, members));
            }
        }
        return groups;
    }

    private static boolean inSchool(StubServer s, JsonObject u, long school) {
        for (JsonElement classId : u.getAsJsonArray("classIds")) {
            if (s.byId("classes", classId.getAsLong()).get("school").getAsLong() == school) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject group(long id, String name, int type, JsonArray members) {
        JsonObject g = new JsonObject();
        g.addProperty("groupId", id);
        g.addProperty("groupName", name);
        g.addProperty("groupType", type);
        g.addProperty("groupMembersCount", members.size());
        g.add("groupMembers", members);
        return g;
    }

    /** A user as the client's User, one a teacher may send to (issend 1). */
    private static JsonObject member(JsonObject u) {
        JsonObject m = new JsonObject();
        m.add("id", u.get("id"));
        m.add("remote_id", u.get("id"));
        m.add("name", u.get("name"));
        m.add("nickname", u.get("nickname"));
        m.add("type", u.get("type"));
        m.add("sex", u.get("sex"));
        m.addProperty("issend", 1);
        return m;
    }

    // ---- sending ----

    /**
     * Stores one message with its recipients (recvids, comma-separated user ids). With a time
     * ("yyyy-MM-dd HH:mm") it is sent then: it reaches the recipients' inboxes at that time.
     */
    private static JsonObject send(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        JsonArray to = new JsonArray();
        for (String id : call.get("recvids").split(",")) {
            if (!id.trim().isEmpty() && s.byId("users", Long.parseLong(id.trim())) != null) {
                to.add(Long.parseLong(id.trim()));
            }
        }
        if (to.size() == 0) {
            return Account.result(0, "请选择联系人");
        }
        String time = call.get("time");
        boolean timed = time != null && !time.trim().isEmpty();
        int recvType = (int) call.getLong("recvtype");
        JsonObject msg = new JsonObject();
        msg.addProperty("msg_id", nextId(s.table("smsMessages"), "msg_id"));
        msg.add("senderId", me.get("id"));
        msg.add("senderName", me.get("nickname"));
        msg.add("toIds", to);
        msg.addProperty("content", call.get("content"));
        msg.addProperty("msg_type", recvType);
        msg.addProperty("query_type", queryType(recvType));
        msg.addProperty("student_id", call.getLong("studentid"));
        msg.addProperty("reply_msg_id", call.getLong("replymsgid"));
        msg.addProperty("isjm", call.getLong("isjm"));
        msg.addProperty("timestamp", timed ? time.trim() : now());
        s.table("smsMessages").add(msg);
        return Account.result(1, timed ? "已设定定时发送" : "发送成功");
    }

    /** Query type 2 lists office messages, query type 1 all the others. */
    private static int queryType(int recvType) {
        return recvType == RECVTYPE_OFFICE ? 2 : 1;
    }

    // ---- boxes ----

    /** Messages to the user in month (yyyyMM) of querytype, newest first; timed ones once their time has come. */
    private static JsonArray inbox(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        long myId = me.get("id").getAsLong();
        String now = now();
        JsonArray box = new JsonArray();
        for (JsonObject m : month(s, call)) {
            boolean toMe = false;
            for (JsonElement id : m.getAsJsonArray("toIds")) {
                toMe |= id.getAsLong() == myId;
            }
            if (toMe && m.get("timestamp").getAsString().compareTo(now) <= 0) {
                JsonObject r = new JsonObject();
                r.add("msg_id", m.get("msg_id"));
                r.add("sendername", m.get("senderName"));
                r.addProperty("senderid", m.get("senderId").getAsString());
                r.add("msg_type", m.get("msg_type"));
                r.add("timestamp", m.get("timestamp"));
                r.addProperty("content", honorific(s, me, m) + m.get("content").getAsString());
                r.add("student_id", m.get("student_id"));
                box.add(r);
            }
        }
        return box;
    }

    /** With 家长尊称 (isjm 1) a parent is addressed by the child's name: "李小明家长：". */
    private static String honorific(StubServer s, JsonObject me, JsonObject m) {
        JsonArray children = me.getAsJsonArray("childIds");
        if (m.get("isjm").getAsInt() != 1 || children.size() == 0) {
            return "";
        }
        return s.byId("users", children.get(0).getAsLong()).get("name").getAsString() + "家长：";
    }

    /** Messages the user sent in month (yyyyMM) of querytype, newest first, each with its recipients' names. */
    private static JsonArray outbox(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        long myId = me.get("id").getAsLong();
        JsonArray box = new JsonArray();
        for (JsonObject m : month(s, call)) {
            if (m.get("senderId").getAsLong() != myId) {
                continue;
            }
            StringBuilder receiver = new StringBuilder();
            for (JsonElement id : m.getAsJsonArray("toIds")) {
                receiver.append(receiver.length() == 0 ? "" : ",")
                        .append(s.byId("users", id.getAsLong()).get("nickname").getAsString());
            }
            JsonObject r = new JsonObject();
            r.add("msg_id", m.get("msg_id"));
            r.addProperty("receiver", receiver.toString());
            r.add("msg_type", m.get("msg_type"));
            r.add("timestamp", m.get("timestamp"));
            r.add("content", m.get("content"));
            box.add(r);
        }
        return box;
    }

    /** The messages of the month and query type asked for (older than maxmsgid when one is given), newest first. */
    private static List<JsonObject> month(StubServer s, StubServer.Call call) {
        String month = call.get("month");
        String prefix = month.substring(0, 4) + "-" + month.substring(4);
        long queryType = call.getLong("querytype");
        long maxMsgId = call.getLong("maxmsgid");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement row : s.table("smsMessages")) {
            JsonObject m = row.getAsJsonObject();
            if (m.get("timestamp").getAsString().startsWith(prefix) && m.get("query_type").getAsLong() == queryType
                    && (maxMsgId == 0 || m.get("msg_id").getAsLong() < maxMsgId)) {
                list.add(m);
            }
        }
        list.sort((a, b) -> b.get("timestamp").getAsString().compareTo(a.get("timestamp").getAsString()));
        return list;
    }

    // ---- favourites ----

    /** Keeps a copy of a received message among the user's favourites. */
    private static JsonObject addFav(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        long myId = me.get("id").getAsLong();
        long msgId = call.getLong("msgid");
        for (JsonElement row : s.table("smsFavs")) {
            JsonObject f = row.getAsJsonObject();
            if (f.get("userId").getAsLong() == myId && f.get("msg_id").getAsLong() == msgId) {
                return Account.result(0, "已经收藏过了");
            }
        }
        int msgType = (int) call.getLong("msgtype");
        JsonObject fav = new JsonObject();
        fav.addProperty("id", nextId(s.table("smsFavs"), "id"));
        fav.addProperty("userId", myId);
        fav.addProperty("msg_id", msgId);
        fav.addProperty("msg_type", msgType);
        fav.addProperty("query_type", queryType(msgType));
        fav.addProperty("senderid", call.get("senderid"));
        fav.addProperty("sendername", call.get("sendername"));
        fav.addProperty("content", call.get("content"));
        fav.addProperty("timestamp", call.get("time"));
        fav.addProperty("student_id", call.getLong("studentid"));
        s.table("smsFavs").add(fav);
        return Account.result(1, "收藏成功");
    }

    /**
     * A page of the user's favourites of querytype: the newest limit ones older than the cursor
     * maxmsgid (an id; 0 = from the newest), oldest first, so the first one shown is the next
     * cursor.
     */
    private static JsonArray favbox(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        long myId = me.get("id").getAsLong();
        long queryType = call.getLong("querytype");
        long cursor = call.getLong("maxmsgid");
        long limit = call.getLong("limit");
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonElement row : s.table("smsFavs")) {
            JsonObject f = row.getAsJsonObject();
            if (f.get("userId").getAsLong() == myId && f.get("query_type").getAsLong() == queryType
                    && (cursor == 0 || f.get("id").getAsLong() < cursor)) {
                mine.add(f);
            }
        }
        mine.sort((a, b) -> Long.compare(a.get("id").getAsLong(), b.get("id").getAsLong()));
        JsonArray page = new JsonArray();
        for (JsonObject f : mine.subList((int) Math.max(0, mine.size() - limit), mine.size())) {
            JsonObject r = f.deepCopy();
            r.remove("userId");
            page.add(r);
        }
        return page;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }
}
