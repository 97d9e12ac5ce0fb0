/*
 * Stand-in server (see StubServer): the picture upload of the WebSocket chat (ChatService, through
 * Mobile72Client.uploadPhoto). The picture is kept among the served files (/files/chatpic/<n>.jpg)
 * and the reply's description is its URL, which the chat then sends as the message (ChatSocket).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.Base64;

class ChatPhotos {

    static void register(StubServer s) {
        s.routes.put("/api/photo.upload", call -> upload(s, call));
    }

    /** The client's Result: result 1 and the picture's URL in description. */
    private static JsonObject upload(StubServer s, StubServer.Call call) throws StubServer.Fail {
        call.user();
        if (call.get("file") == null) {
            throw new StubServer.Fail(400, "{\"error\":\"no_file\"}");
        }
        int n = 1;
        while (s.files.containsKey("chatpic/" + n + ".jpg")) {
            n++;
        }
        String name = "chatpic/" + n + ".jpg";
        s.files.put(name, Base64.getDecoder().decode(call.get("file")));
        JsonObject result = new JsonObject();
        result.addProperty("result", 1);
        result.addProperty("description", s.link("/files/" + name));
        return result;
    }
}
