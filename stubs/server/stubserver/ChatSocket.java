/*
 * Stand-in server (see StubServer): the chat's WebSocket endpoint ws://127.0.0.1:<port>/im, the one
 * ChatService talks to (Java-WebSocket, Draft_17). A frame is one JSON object:
 *   app → server  {"action":"login","token":"<access token>"}
 *                 {"action":"send","to":{"id":7} or {"id":11,"name":"","type":"group"},
 *                  "content":"…","content_type":"txt|picture|audio","msg_type":""}
 *                 {"action":"hb"} (ignored)
 *   server → app  {"type":"friends","friends":[F],"class_members":[F]}, the reply to a good login,
 *                 F = {id,name,dn,avatar,type,group_id,group_name} (friends by friend group, class
 *                 members by class); {"type":"status","status":"online","friend_id","friend_name"}
 *                 to the contacts online when a user logs in; {"type":"message","from":{"id","name"},
 *                 "msg_type","timestamp":"<ms>","content","content_type","group_id":<class id or 0>};
 *                 {"type":"error","code":403,"msg":"…"} for a token the server does not know.
 * The token is looked up in StubServer's token store. A message goes to the user it names, or to
 * every other member of the class a group message names; for a user who is not connected it waits
 * in the table chatQueue (the only history kept) and goes out at that user's next login.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

class ChatSocket extends WebSocketServer {

    private final StubServer s;
    /** Each logged-in user's newest connection; an older one stays open but gets nothing more. */
    private final Map<Long, WebSocket> online = new HashMap<Long, WebSocket>();
    private final Map<WebSocket, Long> users = new HashMap<WebSocket, Long>();

    ChatSocket(StubServer s) {
        super(new InetSocketAddress("127.0.0.1", 0), Collections.<Draft>singletonList(new Draft_17()));
        this.s = s;
    }

    /** Starts listening on a free port and returns the endpoint's URL. */
    String begin() throws InterruptedException {
        start();
        while (getPort() <= 0) {
            Thread.sleep(10);
        }
        return "ws://127.0.0.1:" + getPort() + "/im";
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (!"/im".equals(handshake.getResourceDescriptor())) {
            conn.close(CloseFrame.REFUSE, "no such endpoint");
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject frame = s.gson.fromJson(message, JsonObject.class);
        String action = frame.get("action").getAsString();
        synchronized (s) {
            if ("login".equals(action)) {
                login(conn, frame.get("token").getAsString());
            } else if ("send".equals(action) && users.containsKey(conn)) {
                send(users.get(conn), frame);
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (s) {
            Long uid = users.remove(conn);
            if (uid != null && online.get(uid) == conn) {
                online.remove(uid);
            }
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    private void login(WebSocket conn, String token) {
        Long uid = s.tokens.get(token);
        if (uid == null) {
            JsonObject error = new JsonObject();
            error.addProperty("type", "error");
            error.addProperty("code", 403);
            error.addProperty("msg", "invalid token");
            conn.send(error.toString());
            return;
        }
        users.put(conn, uid);
        online.put(uid, conn);
        JsonObject me = s.byId("users", uid);

        JsonArray friends = new JsonArray();
        for (JsonElement row : s.table("friends")) {
            JsonObject friendship = row.getAsJsonObject();
            if (friendship.get("userId").getAsLong() == uid) {
                JsonObject group = s.byId("friendGroups", friendship.get("groupId").getAsLong());
                friends.add(member(s.byId("users", friendship.get("friendId").getAsLong()), group));
            }
        }
        JsonArray classMembers = new JsonArray();
        for (JsonElement classId : me.getAsJsonArray("classIds")) {
            JsonObject c = s.byId("classes", classId.getAsLong());
            for (JsonElement row : s.table("users")) {
                JsonObject u = row.getAsJsonObject();
                if (u.get("id").getAsLong() != uid && inClass(u, c.get("id").getAsLong())) {
                    classMembers.add(member(u, c));
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("type", "friends");
        reply.add("friends", friends);
        reply.add("class_members", classMembers);
        conn.send(reply.toString());

        JsonObject status = new JsonObject();
        status.addProperty("type", "status");
        status.addProperty("status", "online");
        status.addProperty("friend_id", String.valueOf(uid));
        status.addProperty("friend_name", me.get("name").getAsString());
        Set<Long> contacts = new LinkedHashSet<Long>();
        for (JsonElement f : friends) {
            contacts.add(f.getAsJsonObject().get("id").getAsLong());
        }
        for (JsonElement f : classMembers) {
            contacts.add(f.getAsJsonObject().get("id").getAsLong());
        }
        for (long id : contacts) {
            if (online.containsKey(id)) {
                online.get(id).send(status.toString());
            }
        }

        for (Iterator<JsonElement> it = s.table("chatQueue").iterator(); it.hasNext(); ) {
            JsonObject queued = it.next().getAsJsonObject();
            if (queued.get("to").getAsLong() == uid) {
                conn.send(frame(queued));
                it.remove();
            }
        }
    }

    private void send(long from, JsonObject frame) {
        JsonObject to = frame.getAsJsonObject("to");
        long toId = to.get("id").getAsLong();
        boolean group = to.has("type") && "group".equals(to.get("type").getAsString());
        JsonObject message = new JsonObject();
        message.addProperty("from", from);
        message.add("msg_type", frame.get("msg_type"));
        message.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        message.add("content", frame.get("content"));
        message.add("content_type", frame.get("content_type"));
        message.addProperty("group_id", group ? toId : 0);
        if (group) {
            for (JsonElement row : s.table("users")) {
                long id = row.getAsJsonObject().get("id").getAsLong();
                if (id != from && inClass(row.getAsJsonObject(), toId)) {
                    deliver(id, message);
                }
            }
        } else {
            deliver(toId, message);
        }
    }

    /** Sends the message to the user now, or queues it (a chatQueue row: the message plus "to"). */
    private void deliver(long uid, JsonObject message) {
        WebSocket conn = online.get(uid);
        if (conn != null && conn.isOpen()) {
            conn.send(frame(message));
        } else {
            JsonObject queued = message.deepCopy();
            queued.addProperty("to", uid);
            s.table("chatQueue").add(queued);
        }
    }

    /** The message frame of a stored message, "from" being the sender's id. */
    private String frame(JsonObject message) {
        JsonObject sender = s.byId("users", message.get("from").getAsLong());
        JsonObject from = new JsonObject();
        from.add("id", sender.get("id"));
        from.add("name", sender.get("name"));
        JsonObject frame = new JsonObject();
        frame.addProperty("type", "message");
        frame.add("from", from);
        frame.add("msg_type", message.get("msg_type"));
        frame.add("timestamp", message.get("timestamp"));
        frame.add("content", message.get("content"));
        frame.add("content_type", message.get("content_type"));
        frame.add("group_id", message.get("group_id"));
        return frame.toString();
    }

    private static boolean inClass(JsonObject user, long classId) {
        for (JsonElement id : user.getAsJsonArray("classIds")) {
            if (id.getAsLong() == classId) {
                return true;
            }
        }
        return false;
    }

    /** A user as a contact F of the friends frame, in the group (a class or a friend group). */
    private JsonObject member(JsonObject u, JsonObject group) {
        JsonObject m = new JsonObject();
        m.add("id", u.get("id"));
        m.add("name", u.get("name"));
        m.add("dn", u.get("dn"));
        m.addProperty("avatar", s.link(StubServer.AVATAR + u.get("id").getAsLong() + "/small"));
        m.add("type", u.get("type"));
        m.add("group_id", group.get("id"));
        m.add("group_name", group.get("name"));
        return m;
    }
}
