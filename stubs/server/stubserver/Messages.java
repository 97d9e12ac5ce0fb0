/*
 * Stand-in server (see StubServer): the message centre — a user's messages with their read state,
 * marking one read, and one message by id (as a push names it). The messages and their deliveries
 * are the xxzxMessages and xxzxPacks tables.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class Messages {

    private static final String PUSH = "/api_v2/message/";

    static void register(StubServer s) {
        s.routes.put(PUSH + "pushcenter.findMessage", call -> messages(s, call.user()));
        s.routes.put(PUSH + "pushcenter.messageReaded", call -> markRead(s, call));
        s.routes.put(PUSH + "pushcenter.findmessagebyid", call -> message(s, call));
    }

    /** The user's deliveries, newest message first, each with its message (XxzxMsgPack). */
    private static JsonArray messages(StubServer s, JsonObject user) {
        JsonArray packs = new JsonArray();
        for (JsonObject pack : packsOf(s, user)) {
            JsonObject p = pack.deepCopy();
            p.add("message", s.byId("xxzxMessages", p.remove("messageId").getAsLong()));
            packs.add(p);
        }
        packs.asList().sort((a, b) -> b.getAsJsonObject().getAsJsonObject("message").get("sendTime").getAsString()
                .compareTo(a.getAsJsonObject().getAsJsonObject("message").get("sendTime").getAsString()));
        return packs;
    }

    private static JsonObject markRead(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject pack = packOf(s, call.user(), call.getLong("messageid"));
        pack.addProperty("readFlag", 1);
        return Account.result(1, "ok");
    }

    /** A message the user received; its time as the push screen parses it (yyyy/MM/dd HH:mm:ss). */
    private static JsonObject message(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject pack = packOf(s, call.user(), call.getLong("messageid"));
        JsonObject message = s.byId("xxzxMessages", pack.get("messageId").getAsLong()).deepCopy();
        message.addProperty("sendTime", message.get("sendTime").getAsString().replace('-', '/'));
        return message;
    }

    private static JsonObject packOf(StubServer s, JsonObject user, long messageId) throws StubServer.Fail {
        for (JsonObject pack : packsOf(s, user)) {
            if (pack.get("messageId").getAsLong() == messageId) {
                return pack;
            }
        }
        throw new StubServer.Fail(404, "{\"error\":\"no_message\"}");
    }

    private static List<JsonObject> packsOf(StubServer s, JsonObject user) {
        List<JsonObject> packs = new ArrayList<JsonObject>();
        for (JsonElement row : s.table("xxzxPacks")) {
            if (row.getAsJsonObject().get("receiverId").getAsLong() == user.get("id").getAsLong()) {
                packs.add(row.getAsJsonObject());
            }
        }
        return packs;
    }
}
