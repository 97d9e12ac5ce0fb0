/*
 * Stand-in server (see StubServer): the one-to-one chat routes — a session per pair of users, its
 * messages sent and listed. Pictures and voice clips sent with a message are kept in the files
 * served under /files/chat/. Each message is also pushed to the receiver over XMPP, from the
 * account chatserver, when the setting mobile72.xmpp.port names an XMPP server (stubs/xmpp/).
 */
package stubserver;

import static stubserver.StubServer.nextId;
import static stubserver.StubServer.now;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

import java.util.Base64;

class Chat {

    private static final String CLIENT = "/api/v3/client/";

    private static XMPPConnection pusher;

    static void register(StubServer s) {
        s.routes.put(CLIENT + "ol.createUserSession", call -> session(s, call.user(), call.getLong("touserid")));
        s.routes.put(CLIENT + "ol.sendMessage", call -> send(s, call));
        s.routes.put(CLIENT + "ol.getSendMessageList", call -> history(s, call));
    }

    /** The session of the two users, made on first use, as the client's V2Cluster. */
    private static JsonObject session(StubServer s, JsonObject user, long toUserId) throws StubServer.Fail {
        if (s.byId("users", toUserId) == null) {
            throw new StubServer.Fail(404, "{\"error\":\"no_user\"}");
        }
        long me = user.get("id").getAsLong();
        JsonObject session = null;
        for (JsonElement row : s.table("chatSessions")) {
            if (member(row.getAsJsonObject(), me) && member(row.getAsJsonObject(), toUserId)) {
                session = row.getAsJsonObject();
            }
        }
        if (session == null) {
            session = new JsonObject();
            session.addProperty("id", nextId(s.table("chatSessions"), "id"));
            JsonArray ids = new JsonArray();
            ids.add(me);
            ids.add(toUserId);
            session.add("userIds", ids);
            s.table("chatSessions").add(session);
        }
        JsonObject cluster = new JsonObject();
        cluster.addProperty("result", "1");
        cluster.addProperty("taskId", session.get("id").getAsString());
        cluster.addProperty("position", "0");
        return cluster;
    }

    /**
     * Stores a message of the caller in the session: a text's content as sent; a picture as
     * "<path>#<path>" (small and big are the one file), a clip as "<path>#<seconds>".
     */
    private static JsonObject send(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject user = call.user();
        JsonObject session = memberSession(s, user, call.get("taskid"));
        int type = Integer.parseInt(call.get("type"));
        long id = nextId(s.table("chatMessages"), "id");
        String content = call.get("content");
        if (type == 2 || type == 3) {
            if (call.get("file") == null) {
                throw new StubServer.Fail(400, "{\"error\":\"no_file\"}");
            }
            String name = "chat/" + id + (type == 2 ? ".jpg" : ".amr");
            s.files.put(name, Base64.getDecoder().decode(call.get("file")));
            content = type == 2 ? "/files/" + name + "#/files/" + name : "/files/" + name + "#" + call.get("voicelength");
        }
        JsonObject message = new JsonObject();
        message.addProperty("id", id);
        message.add("taskId", session.get("id"));
        message.add("fromUserId", user.get("id"));
        message.addProperty("type", type);
        message.addProperty("content", content);
        if (call.get("voicelength") != null) {
            message.addProperty("voiceLength", call.get("voicelength"));
        }
        message.addProperty("sendTime", now());
        s.table("chatMessages").add(message);
        JsonObject reply = v2Message(s, message);
        push(session, user.get("id").getAsLong(), reply);
        return reply;
    }

    /** Sends the message, as the app's getReceiveMessage reads it, to the session's other user. */
    private static synchronized void push(JsonObject session, long from, JsonObject message) {
        if (System.getProperty("mobile72.xmpp.port") == null) {
            return;
        }
        try {
            if (pusher == null || !pusher.isAuthenticated()) {
                pusher = new XMPPConnection(new ConnectionConfiguration(System.getProperty("mobile72.xmpp.host", "127.0.0.1"),
                        Integer.getInteger("mobile72.xmpp.port"), "192.168.1.6"));
                pusher.connect();
                pusher.login("chatserver", "XMPP_PASSWORD_PLACEHOLDER");
            }
            for (JsonElement id : session.getAsJsonArray("userIds")) {
                if (id.getAsLong() != from) {
                    pusher.getChatManager().createChat(id.getAsLong() + "@192.168.1.6", null).sendMessage(message.toString());
                }
            }
        } catch (XMPPException e) {
            System.err.println("stub server: no XMPP push: " + e);
            pusher = null;
        }
    }

    /** The session's messages oldest first; page 1 is the latest pagesize of them, page 2 those before. */
    private static JsonArray history(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject session = memberSession(s, call.user(), call.get("taskid"));
        JsonArray all = new JsonArray();
        for (JsonElement row : s.table("chatMessages")) {
            if (row.getAsJsonObject().get("taskId").getAsLong() == session.get("id").getAsLong()) {
                all.add(row);
            }
        }
        int page = Math.max(1, (int) call.getLong("page"));
        int size = call.get("pagesize") == null ? 20 : (int) call.getLong("pagesize");
        int end = Math.max(0, all.size() - (page - 1) * size);
        JsonArray reply = new JsonArray();
        for (int i = Math.max(0, end - size); i < end; i++) {
            reply.add(v2Message(s, all.get(i).getAsJsonObject()));
        }
        return reply;
    }

    private static JsonObject memberSession(StubServer s, JsonObject user, String taskId) throws StubServer.Fail {
        JsonObject session = taskId == null || !taskId.matches("\\d+") ? null : s.byId("chatSessions", Long.parseLong(taskId));
        if (session == null || !member(session, user.get("id").getAsLong())) {
            throw new StubServer.Fail(403, "{\"error\":\"not_in_session\"}");
        }
        return session;
    }

    private static boolean member(JsonObject session, long userId) {
        for (JsonElement id : session.getAsJsonArray("userIds")) {
            if (id.getAsLong() == userId) {
                return true;
            }
        }
        return false;
    }

    /** A stored message as the client's V2Message (ids and type as text). */
    private static JsonObject v2Message(StubServer s, JsonObject message) {
        JsonObject from = s.byId("users", message.get("fromUserId").getAsLong());
        JsonObject m = new JsonObject();
        m.addProperty("fromUserId", message.get("fromUserId").getAsString());
        m.addProperty("fromUserName", from.get("nickname").getAsString());
        m.addProperty("sendContents", message.get("content").getAsString());
        m.addProperty("type", message.get("type").getAsString());
        m.addProperty("sendTime", message.get("sendTime").getAsString());
        if (message.has("voiceLength")) {
            m.addProperty("voiceLength", message.get("voiceLength").getAsString());
        }
        return m;
    }

}
