/*
 * Stand-in server (see StubServer): albums and photos — a user's albums, a new album, an album's
 * photos, one photo, the upload of a photo (its picture kept among the served files), the deletion
 * of a photo and a comment on it. Praises and the comment list of a photo go through Home's
 * comment routes (application id 1022).
 */
package stubserver;

import static stubserver.StubServer.result2;
import static stubserver.StubServer.nextId;
import static stubserver.StubServer.now;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

class Albums {

    private static final String API = "/api/";
    private static final String CLIENT = "/api/v3/client/";

    /** The application id of a photo, as comments and praises name it. */
    static final int PHOTO_APPID = 1022;

    /** Photos per page of /api/photo.get, which names no page size (ScrollPicsActivity counts 10). */
    private static final int OLD_PAGE_SIZE = 10;

    private static final String DEFAULT_ALBUM = "默认相册";

    static void register(StubServer s) {
        s.routes.put(CLIENT + "album.getAlbumsList", call -> albums(s, call));
        s.routes.put(CLIENT + "album.createAlbum", call -> createAlbum(s, call));
        s.routes.put(CLIENT + "album.getPhotoList", call -> albumPhotos(s, call));
        s.routes.put(CLIENT + "album.getPhoto", call -> photo(s, call));
        s.routes.put(CLIENT + "album.photoUpload", call -> upload(s, call));
        s.routes.put(API + "photo.get", call -> oldAlbumPhotos(s, call));
        s.routes.put(API + "photo.delete", call -> delete(s, call));
        s.routes.put(API + "photo.addComment", call -> addComment(s, call));
    }

    // ---- albums ----

    /** One page of the albums of "uid" the caller may see, newest first, as the client's GetAlbumsRet. */
    private static JsonObject albums(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        long uid = call.getLong("uid");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement row : s.table("albums")) {
            if (row.getAsJsonObject().get("uid").getAsLong() == uid && visible(s, row.getAsJsonObject(), me)) {
                rows.add(row.getAsJsonObject());
            }
        }
        rows.sort((a, b) -> b.get("create_time").getAsString().compareTo(a.get("create_time").getAsString()));
        JsonArray data = new JsonArray();
        for (JsonObject row : page(rows, call.getLong("page"), call.getLong("pagesize"))) {
            data.add(album(s, row));
        }
        JsonObject ret = result2(0, "成功");
        ret.add("data", data);
        return ret;
    }

    /** Whether the caller sees the album: seetype 3 only its owner, 2 its owner and the owner's friends. */
    private static boolean visible(StubServer s, JsonObject album, JsonObject me) {
        long see = album.get("seetype").getAsLong();
        return album.get("uid").equals(me.get("id")) || see != 3
                && (see != 2 || Contacts.friendship(s, s.byId("users", album.get("uid").getAsLong()), me) != null);
    }

    /** An album row as the client's Album: its number of photos, and its newest photo as cover. */
    private static JsonObject album(StubServer s, JsonObject row) {
        JsonObject a = new JsonObject();
        for (String key : new String[] {"albumid", "uid", "albumname", "description", "create_time", "update_time"}) {
            a.add(key, row.get(key));
        }
        List<JsonObject> photos = photosOf(s, row.get("albumid").getAsLong());
        a.addProperty("size", photos.size());
        if (!photos.isEmpty()) {
            a.addProperty("cover", s.link("/files/" + photos.get(0).get("file").getAsString()));
        }
        return a;
    }

    /**
     * A new album of the caller. type: index of the album's kind; seetype: 0 everybody, 1 who
     * answers "question" with "answer", 2 friends, 3 only the owner; allowcomment, allowreprint,
     * hideinfo: 1 or 0. Code 0 is success.
     */
    private static JsonObject createAlbum(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        String name = call.get("name");
        if (name == null || name.trim().isEmpty()) {
            return result2(1, "相册名称不能为空");
        }
        JsonObject a = newAlbum(s, me, name, call.get("description"));
        a.addProperty("type", call.getLong("type"));
        a.addProperty("seetype", call.getLong("seetype"));
        a.addProperty("allowcomment", call.getLong("allowcomment"));
        a.addProperty("allowreprint", call.getLong("allowreprint"));
        a.addProperty("hideinfo", call.getLong("hideinfo"));
        if (call.getLong("seetype") == 1) {
            a.addProperty("question", call.get("question"));
            a.addProperty("answer", call.get("answer"));
        }
        return result2(0, "创建成功");
    }

    private static JsonObject newAlbum(StubServer s, JsonObject me, String name, String description) {
        String now = now();
        JsonObject a = new JsonObject();
        a.addProperty("albumid", nextId(s.table("albums"), "albumid"));
        a.add("uid", me.get("id"));
        a.addProperty("albumname", name);
        a.addProperty("description", description == null ? "" : description);
        a.addProperty("type", 0);
        a.addProperty("seetype", 0);
        a.addProperty("create_time", now);
        a.addProperty("update_time", now);
        s.table("albums").add(a);
        return a;
    }

    // ---- photos ----

    /** One page of an album's photos, newest first, as the client's GetAlbumPhotosRet. */
    private static JsonObject albumPhotos(StubServer s, StubServer.Call call) throws StubServer.Fail {
        call.user();
        if (s.find("albums", "albumid", call.get("albumid")) == null) {
            return result2(1, "相册不存在");
        }
        JsonArray data = new JsonArray();
        for (JsonObject row : page(photosOf(s, call.getLong("albumid")), call.getLong("page"), call.getLong("pagesize"))) {
            data.add(photoBean(s, row));
        }
        JsonObject ret = result2(0, "成功");
        ret.add("data", data);
        return ret;
    }

    /** The old API's page of the album "albumid" of the user "uid": a bare PhotoBean list. */
    private static JsonArray oldAlbumPhotos(StubServer s, StubServer.Call call) throws StubServer.Fail {
        call.user();
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : photosOf(s, call.getLong("albumid"))) {
            if (row.get("uid").getAsLong() == call.getLong("uid")) {
                rows.add(row);
            }
        }
        JsonArray data = new JsonArray();
        for (JsonObject row : page(rows, call.getLong("page"), OLD_PAGE_SIZE)) {
            data.add(photoBean(s, row));
        }
        return data;
    }

    /** One photo as the client's GetPhotoDetailRet. */
    private static JsonObject photo(StubServer s, StubServer.Call call) throws StubServer.Fail {
        call.user();
        JsonObject row = s.find("photos", "photoid", call.get("photoid"));
        if (row == null) {
            return result2(1, "照片不存在");
        }
        JsonObject ret = result2(0, "成功");
        ret.add("data", photoBean(s, row));
        return ret;
    }

    /**
     * A photo row as the client's PhotoBean. The stand-in keeps one picture per photo and serves
     * it for every size; url_tiny names the small one, which the client turns into the screen-size
     * one by replacing its last 9 characters ("small.jpg") with "web" (GalleryAdapter).
     */
    private static JsonObject photoBean(StubServer s, JsonObject row) {
        long id = row.get("photoid").getAsLong();
        String picture = s.link("/files/" + row.get("file").getAsString());
        JsonObject p = new JsonObject();
        p.add("photoid", row.get("photoid"));
        p.add("aid", row.get("aid"));
        p.add("uid", row.get("uid"));
        p.add("caption", row.get("caption"));
        p.add("time", row.get("time"));
        p.addProperty("url_tiny", picture + "?size=small.jpg");
        p.addProperty("url_head", picture);
        p.addProperty("url_large", picture);
        int comments = 0;
        for (JsonElement c : s.table("comments")) {
            if (isOfPhoto(c.getAsJsonObject(), id)) {
                comments++;
            }
        }
        p.addProperty("comment_count", comments);
        p.add("view_count", row.get("view_count"));
        return p;
    }

    /**
     * A photo of the caller (Base64 picture in "file", its name in "filename", the text in
     * "description") into the caller's album "albumid", or into the caller's default album when
     * it is -1 (made on first use). Code 0 is success.
     */
    private static JsonObject upload(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        if (call.get("file") == null) {
            return result2(1, "没有收到照片");
        }
        JsonObject album;
        if (call.getLong("albumid") <= 0) {
            album = null;
            for (JsonElement row : s.table("albums")) {
                JsonObject a = row.getAsJsonObject();
                if (a.get("uid").equals(me.get("id")) && DEFAULT_ALBUM.equals(a.get("albumname").getAsString())) {
                    album = a;
                }
            }
            if (album == null) {
                album = newAlbum(s, me, DEFAULT_ALBUM, "");
            }
        } else {
            album = s.find("albums", "albumid", call.get("albumid"));
            if (album == null || !album.get("uid").equals(me.get("id"))) {
                return result2(1, "相册不存在");
            }
        }
        long id = nextId(s.table("photos"), "photoid");
        String file = "photo_" + id + "_" + call.get("filename");
        s.files.put(file, Base64.getDecoder().decode(call.get("file")));
        String now = now();
        JsonObject p = new JsonObject();
        p.addProperty("photoid", id);
        p.add("aid", album.get("albumid"));
        p.add("uid", me.get("id"));
        p.addProperty("caption", call.get("description") == null ? "" : call.get("description"));
        p.addProperty("file", file);
        p.addProperty("time", now);
        p.addProperty("view_count", 0);
        s.table("photos").add(p);
        album.addProperty("update_time", now);
        return result2(0, "上传成功");
    }

    /** Deletes one of the caller's photos with its picture, comments and praises; result 1 is success. */
    private static JsonObject delete(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        JsonObject row = s.find("photos", "photoid", call.get("photoid"));
        if (row == null) {
            return Posts.result(0, "照片不存在");
        }
        if (!row.get("uid").equals(me.get("id"))) {
            return Posts.result(0, "只能删除自己的照片");
        }
        long id = row.get("photoid").getAsLong();
        s.table("photos").remove(row);
        s.files.remove(row.get("file").getAsString());
        for (String table : new String[] {"comments", "praises"}) {
            for (Iterator<JsonElement> it = s.table(table).iterator(); it.hasNext(); ) {
                if (isOfPhoto(it.next().getAsJsonObject(), id)) {
                    it.remove();
                }
            }
        }
        return Posts.result(1, "删除成功");
    }

    /** The caller's comment on the photo "photoid" (the old API); result 1 is success. */
    private static JsonObject addComment(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        String content = call.get("content");
        if (content == null || content.trim().isEmpty()) {
            return Posts.result(0, "评论内容不能为空");
        }
        JsonObject photo = s.find("photos", "photoid", call.get("photoid"));
        if (photo == null) {
            return Posts.result(0, "照片不存在");
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId(s.table("comments"), "id"));
        c.addProperty("appid", PHOTO_APPID);
        c.add("recordid", photo.get("photoid"));
        c.add("userId", me.get("id"));
        c.addProperty("toUserId", 0);
        c.add("recordUserId", photo.get("uid"));
        c.addProperty("content", content);
        c.addProperty("time", now());
        s.table("comments").add(c);
        return Posts.result(1, "评论成功");
    }

    /** The album's photos, newest first. */
    private static List<JsonObject> photosOf(StubServer s, long albumId) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement row : s.table("photos")) {
            if (row.getAsJsonObject().get("aid").getAsLong() == albumId) {
                rows.add(row.getAsJsonObject());
            }
        }
        rows.sort((a, b) -> b.get("time").getAsString().compareTo(a.get("time").getAsString()));
        return rows;
    }

    private static boolean isOfPhoto(JsonObject commentOrPraise, long photoId) {
        return commentOrPraise.get("appid").getAsInt() == PHOTO_APPID
                && commentOrPraise.get("recordid").getAsLong() == photoId;
    }

    /** Page "page" (1-based) of "size" rows. */
    private static List<JsonObject> page(List<JsonObject> rows, long page, long size) {
        int from = (int) Math.max(0, (page - 1) * size);
        return rows.subList(Math.min(from, rows.size()), (int) Math.min(rows.size(), from + size));
    }

}
