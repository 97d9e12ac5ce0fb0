/*
 * Stand-in for the school platform's server, which can't be had: a small HTTP server on 127.0.0.1
 * that answers the app's client (Mobile72Client) with replies shaped as its model classes. Its
 * tables live in memory, seeded from seed.json beside this file; files (pictures, downloads) are
 * served under /files/, users' pictures under /avatar/<id>/<size>. Beside it, on its own port, runs
 * the chat's WebSocket endpoint (ChatSocket, ws://127.0.0.1:<port>/im). Run alone:
 *   mvn -q test-compile exec:java -Dexec.mainClass=stubserver.StubServer -Dexec.classpathScope=test [-Dstub.port=8089]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class StubServer {

    /** Token lifetime handed to the client (the app compares it with milliseconds). */
    static final long EXPIRES_IN = 2592000000L;

    /** The one route for every path under it: /avatar/<user id>/<big|middle|small>. */
    static final String AVATAR = "/avatar/";

    /** A refused call: the HTTP status and the body sent back. */
    static class Fail extends Exception {
        final int status;

        Fail(int status, String body) {
            super(body);
            this.status = status;
        }
    }

    /** One request: its path, its form and query parameters, and the user its access token names. */
    class Call {
        final String path;
        final Map<String, String> params;

        Call(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }

        String get(String key) {
            return params.get(key);
        }

        long getLong(String key) {
            String v = params.get(key);
            return v == null || v.isEmpty() ? 0 : Long.parseLong(v);
        }

        JsonObject user() throws Fail {
            Long id = tokens.get(params.get("access_token"));
            if (id == null) {
                throw new Fail(401, "{\"error\":\"invalid_token\"}");
            }
            return byId("users", id);
        }
    }

    interface Route {
        Object handle(Call call) throws Fail;
    }

    private static StubServer shared;

    final Gson gson = new Gson();
    final Map<String, Route> routes = new HashMap<String, Route>();
    final Map<String, Long> tokens = new HashMap<String, Long>();
    final Map<String, Long> refreshTokens = new HashMap<String, Long>();
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** The last text message sent to each phone number (the SMS gateway). */
    public final Map<String, String> sms = new HashMap<String, String>();
    final Random random = new Random();
    JsonObject db;
    HttpServer http;
    public String url;
    ChatSocket chat;
    /** The chat endpoint's URL, the app's setting mobile72.chat. */
    public String chatUrl;

    public StubServer() {
        reset();
        routes.put("/oauth/token", this::token);
        routes.put(AVATAR, this::avatar);
        Account.register(this);
        Space.register(this);
        Chat.register(this);
        Hub.register(this);
        Home.register(this);
        Messages.register(this);
        Contacts.register(this);
        Albums.register(this);
        School.register(this);
        Sms.register(this);
        Cloud.register(this);
        Posts.register(this);
        ChatPhotos.register(this);
        Contests.register(this);
    }

    /**
     * Starts the server on 127.0.0.1 (port 0 = any free port) and the chat endpoint on a free port;
     * returns the server's base URL.
     */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        chat = new ChatSocket(this);
        try {
            chatUrl = chat.begin();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return url;
    }

    public void stop() throws IOException, InterruptedException {
        http.stop(0);
        chat.stop();
    }

    /** Back to the seed data; all tokens are forgotten. */
    public synchronized void reset() {
        db = gson.fromJson(new InputStreamReader(resource("seed.json"), StandardCharsets.UTF_8),
                JsonObject.class);
        tokens.clear();
        refreshTokens.clear();
        files.clear();
        sms.clear();
    }

    /** The operator publishes a newer version of the app; a forced one must be installed. */
    public synchronized void publishVersion(int versionCode, boolean forced) {
        JsonObject app = db.getAsJsonObject("app");
        app.addProperty("versionCode", versionCode);
        app.addProperty("forceupdate", forced ? "1" : "0");
    }

    /** The server shared by a whole test run, on a free port, started on first use. */
    public static synchronized StubServer shared() throws IOException {
        if (shared == null) {
            shared = new StubServer();
            shared.start(0);
        }
        return shared;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer();
        System.out.println("stand-in server: " + server.start(Integer.getInteger("stub.port", 8089)));
        System.out.println("chat endpoint: " + server.chatUrl);
    }

    // ---- tables ----

    public JsonArray table(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    public JsonObject byId(String table, long id) {
        return find(table, "id", String.valueOf(id));
    }

    public JsonObject find(String table, String key, String value) {
        for (JsonElement row : table(table)) {
            JsonElement v = row.getAsJsonObject().get(key);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** The V3 API's envelope (the client's Result2). */
    static JsonObject result2(int code, String desc) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("desc", desc);
        return r;
    }

    /** The time now as the server writes it in rows: yyyy-MM-dd HH:mm:ss. */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** One more than the largest number in a column of the table. */
    static long nextId(JsonArray table, String key) {
        long max = 0;
        for (JsonElement row : table) {
            max = Math.max(max, row.getAsJsonObject().get(key).getAsLong());
        }
        return max + 1;
    }

    /** A base-URL-relative path ("/files/x") as the full URL the client fetches. */
    public String link(String path) {
        return url + path;
    }

    // ---- OAuth ----

    private Object token(Call call) throws Fail {
        JsonObject user = null;
        if ("password".equals(call.get("grant_type"))) {
            String name = call.get("username");
            for (JsonElement row : table("users")) {
                JsonObject u = row.getAsJsonObject();
                if ((name.equals(u.get("username").getAsString()) || name.equals(u.get("dn").getAsString()))
                        && u.get("password").getAsString().equals(call.get("password"))) {
                    user = u;
                }
            }
        } else if ("refresh_token".equals(call.get("grant_type"))) {
            Long id = refreshTokens.remove(call.get("refresh_token"));
            user = id == null ? null : byId("users", id);
        }
        if (user == null) {
            throw new Fail(400, "{\"error\":\"invalid_grant\"}");
        }
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        tokens.put(access, user.get("id").getAsLong());
        refreshTokens.put(refresh, user.get("id").getAsLong());
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", access);
        reply.addProperty("refresh_token", refresh);
        reply.addProperty("expires_in", EXPIRES_IN);
        return reply;
    }

    // ---- users' pictures ----

    /** The user's picture in every size: the one the user uploaded (Space), else one placeholder. */
    private Object avatar(Call call) throws Fail {
        String[] part = call.path.substring(AVATAR.length()).split("/");
        JsonObject user = part.length != 2 || !part[0].matches("\\d+") ? null : byId("users", Long.parseLong(part[0]));
        if (user == null) {
            throw new Fail(404, "{\"error\":\"no_user\"}");
        }
        try {
            return file(user.has("avatar") ? user.get("avatar").getAsString() : "avatar.png");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            if (path.startsWith("/files/")) {
                body = file(path.substring("/files/".length()));
            } else {
                String key = path.startsWith(AVATAR) ? AVATAR : path;
                Route route = routes.get(key);
                if (route == null) {
                    throw new Fail(404, "{\"error\":\"not_found\"}");
                }
                Map<String, String> params = new LinkedHashMap<String, String>();
                parse(exchange.getRequestURI().getRawQuery(), params);
                parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
                Object reply;
                synchronized (this) {
                    reply = route.handle(new Call(path, params));
                }
                body = reply instanceof byte[] ? (byte[]) reply
                        : (reply instanceof String ? (String) reply : gson.toJson(reply))
                                .getBytes(StandardCharsets.UTF_8);
                if (key.equals(AVATAR)) {
                    type = "image/png";
                }
            }
        } catch (Fail fail) {
            status = fail.status;
            body = fail.getMessage().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private byte[] file(String name) throws Fail, IOException {
        if (files.containsKey(name)) {
            return files.get(name);
        }
        InputStream in = name.contains("..") ? null : resource("files/" + name);
        if (in == null) {
            throw new Fail(404, "{\"error\":\"no_file\"}");
        }
        return readAll(in);
    }

    private static InputStream resource(String name) {
        return StubServer.class.getResourceAsStream(name);
    }

    private static void parse(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
