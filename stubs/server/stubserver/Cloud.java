/*
 * Stand-in server (see StubServer): the cloud drive (mcloud.*) — each user's file tree (catalogs
 * and contents, a root catalog made on first use), the files themselves (uploads kept among the
 * served files, downloads answered with the bytes), copy/move/rename/delete, shares with other
 * users, public links and comments on files.
 */
package stubserver;

import static stubserver.StubServer.nextId;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

class Cloud {

    private static final String V3 = "/api/v3/";

    /** Rows per page of a folder, of friends' shares and of a search. */
    private static final int PAGE_SIZE = 20;
    /** Every user's drive holds 2 GB. */
    private static final long QUOTA = 2L * 1024 * 1024 * 1024;
    /** shareRscID.objType of a shared file and of a shared folder. */
    private static final int OBJ_FILE = 1;
    private static final int OBJ_FOLDER = 2;
    /** shareType of an item shared with friends (the list shows it as "已分享"). */
    private static final int SHARED_WITH_FRIENDS = 2;

    static void register(StubServer s) {
        s.routes.put(V3 + "mcloud.index", call -> folder(s, call, root(s, call.user()).get("catalogID").getAsString()));
        s.routes.put(V3 + "mcloud.catalog", call -> folder(s, call, call.get("catalogid")));
        s.routes.put(V3 + "mcloud.getDiskInfo", call -> diskInfo(s, call.user()));
        s.routes.put(V3 + "mcloud.search", call -> search(s, call));
        s.routes.put(V3 + "mcloud.friend", call -> friendShares(s, call));
        s.routes.put(V3 + "mcloud.detail", call -> detail(s, call));
        s.routes.put(V3 + "mcloud.download", call -> download(s, call));
        s.routes.put(V3 + "mcloud.upload", call -> upload(s, call));
        s.routes.put(V3 + "mcloud.createCatalog", call -> createCatalog(s, call));
        s.routes.put(V3 + "mcloud.contentRename", call -> renameContent(s, call));
        s.routes.put(V3 + "mcloud.catalogRename", call -> renameCatalog(s, call));
        s.routes.put(V3 + "mcloud.copy", call -> copy(s, call));
        s.routes.put(V3 + "mcloud.move", call -> move(s, call));
        s.routes.put(V3 + "mcloud.delete", call -> delete(s, call));
        s.routes.put(V3 + "mcloud.share", call -> share(s, call));
        s.routes.put(V3 + "mcloud.getOutLink", call -> outLink(s, call));
        s.routes.put(V3 + "mcloud.comments", call -> comments(s, call));
        s.routes.put(V3 + "mcloud.addComment", call -> addComment(s, call));
        s.routes.put(V3 + "mcloud.delComment", call -> deleteComment(s, call));
    }

    // ---- browsing ----

    /**
     * One page (1-based "page", folders before files) of a folder the caller owns or that is
     * shared with the caller, as the client's WpDirRet; resultCode 404 when it can't be read.
     */
    private static JsonObject folder(StubServer s, StubServer.Call call, String catalogId) throws StubServer.Fail {
        JsonObject me = call.user();
        JsonObject catalog = catalog(s, catalogId);
        JsonObject ret = new JsonObject();
        if (catalog == null || !canRead(s, me, catalog, OBJ_FOLDER)) {
            ret.addProperty("resultCode", 404);
            return ret;
        }
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonElement row : s.table("wpCatalogs")) {
            if (row.getAsJsonObject().get("parentCatalogId").getAsString().equals(catalogId)) {
                items.add(catalogInfo(s, row.getAsJsonObject()));
            }
        }
        int folders = items.size();
        for (JsonElement row : s.table("wpContents")) {
            if (row.getAsJsonObject().get("parentCatalogId").getAsString().equals(catalogId)) {
                items.add(contentInfo(s, row.getAsJsonObject()));
            }
        }
        int page = Math.max(1, (int) call.getLong("page"));
        JsonArray catalogList = new JsonArray();
        JsonArray contentList = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < items.size() && i < page * PAGE_SIZE; i++) {
            (i < folders ? catalogList : contentList).add(items.get(i));
        }
        JsonObject catalogs = new JsonObject();
        catalogs.add("catalogList", catalogList);
        catalogs.addProperty("length", catalogList.size());
        JsonObject contents = new JsonObject();
        contents.add("contentList", contentList);
        contents.addProperty("length", contentList.size());
        JsonObject list = new JsonObject();
        list.add("catalogList", catalogs);
        list.add("contentList", contents);
        list.add("parentCatalogID", catalog.get("parentCatalogId"));
        list.addProperty("nodeCount", items.size());
        ret.add("result", list);
        ret.addProperty("resultCode", 200);
        ret.addProperty("catalogId", catalogId);
        return ret;
    }

    /** The caller's used and total space (as text) and the used part, as the client's CaiyunUseSize. */
    private static JsonObject diskInfo(StubServer s, JsonObject me) {
        long used = 0;
        for (JsonElement row : s.table("wpContents")) {
            JsonObject c = row.getAsJsonObject();
            if (c.get("owner").getAsLong() == me.get("id").getAsLong()) {
                used += c.get("contentSize").getAsLong();
            }
        }
        JsonObject ret = new JsonObject();
        ret.addProperty("total_size", size(QUOTA));
        ret.addProperty("used_size", size(used));
        ret.addProperty("percent", (float) used / QUOTA);
        return ret;
    }

    /** The caller's files under a folder (at any depth) whose names hold "name", as the client's WpSearchFileRet. */
    private static JsonObject search(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        JsonObject catalog = catalog(s, call.get("catalogid"));
        JsonObject ret = new JsonObject();
        if (catalog == null || !owns(me, catalog)) {
            ret.addProperty("resultCode", 404);
            return ret;
        }
        String name = call.get("name") == null ? "" : call.get("name");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement row : s.table("wpContents")) {
            JsonObject c = row.getAsJsonObject();
            if (c.get("contentName").getAsString().contains(name)
                    && isUnder(s, c.get("parentCatalogId").getAsString(), catalog.get("catalogID").getAsString())) {
                found.add(c);
            }
        }
        int page = Math.max(1, (int) call.getLong("page"));
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < found.size() && i < page * PAGE_SIZE; i++) {
            JsonObject pack = new JsonObject();
            pack.add("contentInfo", contentInfo(s, found.get(i)));
            result.add(pack);
        }
        ret.add("result", result);
        ret.addProperty("resultCode", 200);
        return ret;
    }

    /** What others shared with the caller, newest first, and the sharers, as the client's WpShareDataRet. */
    private static JsonObject friendShares(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonElement row : s.table("wpShares")) {
            if (row.getAsJsonObject().get("sharee").getAsLong() == me.get("id").getAsLong()) {
                mine.add(row.getAsJsonObject());
            }
        }
        mine.sort((a, b) -> b.get("shareTime").getAsString().compareTo(a.get("shareTime").getAsString()));
        int page = Math.max(1, (int) call.getLong("page"));
        JsonArray result = new JsonArray();
        JsonObject users = new JsonObject();
        for (int i = (page - 1) * PAGE_SIZE; i < mine.size() && i < page * PAGE_SIZE; i++) {
            JsonObject share = mine.get(i);
            String objId = share.get("objID").getAsString();
            JsonObject data = new JsonObject();
            if (share.get("objType").getAsInt() == OBJ_FOLDER) {
                data.add("catalogInfo", catalogInfo(s, catalog(s, objId)));
            } else {
                data.add("contentInfo", contentInfo(s, content(s, objId)));
            }
            data.add("shareInfo", shareInfo(s, share));
            data.add("shareTime", share.get("shareTime"));
            result.add(data);
        }
        // Everyone who shared with the caller, not only this page's sharers: the client keeps
        // the last page's map for all rows it shows.
        for (JsonObject share : mine) {
            users.add(share.get("sharer").getAsString(), publicUser(s.byId("users", share.get("sharer").getAsLong())));
        }
        JsonObject ret = new JsonObject();
        ret.add("users", users);
        ret.add("result", result);
        return ret;
    }

    /** A file the caller can read and its owner, as the client's WpFileDetail. */
    private static JsonObject detail(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        JsonObject c = readable(s, me, call.get("contentid"));
        JsonObject ret = new JsonObject();
        ret.add("contentInfo", contentInfo(s, c));
        ret.add("owner", publicUser(s.byId("users", c.get("owner").getAsLong())));
        return ret;
    }

    /** The bytes of a file the caller can read. */
    private static byte[] download(StubServer s, StubServer.Call call) throws StubServer.Fail {
        return bytes(s, readable(s, call.user(), call.get("contentid")));
    }

    // ---- changes to the caller's tree ----

    /** A file ("file" in Base64, "filename") put into one of the caller's folders, named "name". */
    private static JsonObject upload(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        JsonObject folder = catalog(s, call.get("catalogid"));
        if (folder == null || !owns(me, folder)) {
            return result(false, "目录不存在");
        }
        if (call.get("file") == null) {
            return result(false, "没有收到文件");
        }
        byte[] bytes = Base64.getDecoder().decode(call.get("file"));
        String name = call.get("name") == null || call.get("name").trim().isEmpty() ? call.get("filename") : call.get("name");
        String id = nextTextId(s, "wpContents", "contentID");
        String file = "wp_" + id + "_" + call.get("filename");
        s.files.put(file, bytes);
        JsonObject c = new JsonObject();
        c.addProperty("contentID", id);
        c.addProperty("contentName", name);
        c.add("parentCatalogId", folder.get("catalogID"));
        c.add("owner", me.get("id"));
        c.addProperty("contentSize", bytes.length);
        c.addProperty("contentDesc", call.get("description") == null ? "" : call.get("description"));
        c.addProperty("contentTAGList", call.get("tag") == null ? "" : call.get("tag"));
        c.addProperty("file", file);
        c.addProperty("uploadTime", now());
        c.addProperty("updateTime", now());
        s.table("wpContents").add(c);
        return result(true, "上传成功");
    }

    /** A new folder "name" in one of the caller's folders ("catalogid"). */
    private static JsonObject createCatalog(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        JsonObject parent = catalog(s, call.get("catalogid"));
        if (parent == null || !owns(me, parent)) {
            return result(false, "目录不存在");
        }
        JsonObject c = new JsonObject();
        c.addProperty("catalogID", nextTextId(s, "wpCatalogs", "catalogID"));
        c.addProperty("catalogName", call.get("name"));
        c.add("parentCatalogId", parent.get("catalogID"));
        c.add("owner", me.get("id"));
        c.addProperty("createTime", now());
        c.addProperty("updateTime", now());
        s.table("wpCatalogs").add(c);
        return result(true, "创建成功");
    }

    /** A new name and, when sent, a new description for one of the caller's files. */
    private static JsonObject renameContent(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject c = content(s, call.get("contentid"));
        if (c == null || !owns(call.user(), c)) {
            return result(false, "文件不存在");
        }
        c.addProperty("contentName", call.get("name"));
        if (call.get("description") != null) {
            c.addProperty("contentDesc", call.get("description"));
        }
        c.addProperty("updateTime", now());
        return result(true, "修改成功");
    }

    private static JsonObject renameCatalog(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject c = catalog(s, call.get("catalogid"));
        if (c == null || !owns(call.user(), c)) {
            return result(false, "目录不存在");
        }
        c.addProperty("catalogName", call.get("name"));
        c.addProperty("updateTime", now());
        return result(true, "修改成功");
    }

    /**
     * A copy, owned by the caller, of a file the caller can read (the caller's own or a shared one;
     * "contentid" may be "path/contentId") in one of the caller's folders.
     */
    private static JsonObject copy(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        String id = call.get("contentid");
        JsonObject c = content(s, id.substring(id.lastIndexOf('/') + 1));
        JsonObject to = catalog(s, call.get("tocatalogid"));
        if (c == null || !canRead(s, me, c, OBJ_FILE)) {
            return result(false, "文件不存在");
        }
        if (to == null || !owns(me, to)) {
            return result(false, "目录不存在");
        }
        JsonObject copy = new JsonObject();
        copy.addProperty("contentID", nextTextId(s, "wpContents", "contentID"));
        for (String key : new String[] {"contentName", "contentSize", "contentDesc", "contentTAGList", "file"}) {
            copy.add(key, c.get(key));
        }
        copy.add("parentCatalogId", to.get("catalogID"));
        copy.add("owner", me.get("id"));
        copy.addProperty("uploadTime", now());
        copy.addProperty("updateTime", now());
        s.table("wpContents").add(copy);
        return result(true, "复制成功");
    }

    private static JsonObject move(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        JsonObject c = content(s, call.get("contentid"));
        JsonObject to = catalog(s, call.get("tocatalogid"));
        if (c == null || !owns(me, c)) {
            return result(false, "文件不存在");
        }
        if (to == null || !owns(me, to)) {
            return result(false, "目录不存在");
        }
        c.add("parentCatalogId", to.get("catalogID"));
        return result(true, "移动成功");
    }

    /** One of the caller's files, with its shares and comments (its bytes too, when no copy uses them). */
    private static JsonObject delete(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject c = content(s, call.get("contentid"));
        if (c == null || !owns(call.user(), c)) {
            return result(false, "文件不存在");
        }
        s.table("wpContents").remove(c);
        String id = c.get("contentID").getAsString();
        for (Iterator<JsonElement> it = s.table("wpShares").iterator(); it.hasNext(); ) {
            if (isShareOf(it.next().getAsJsonObject(), OBJ_FILE, id)) {
                it.remove();
            }
        }
        removeWhere(s.table("wpComments"), "contentID", id);
        if (s.find("wpContents", "file", c.get("file").getAsString()) == null) {
            s.files.remove(c.get("file").getAsString());
        }
        return result(true, "删除成功");
    }

    /** One of the caller's files ("contentid") or folders ("catalogid") shared with the users "userids" ("1, 2"). */
    private static JsonObject share(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        boolean folder = call.get("catalogid") != null;
        JsonObject item = folder ? catalog(s, call.get("catalogid")) : content(s, call.get("contentid"));
        if (item == null || !owns(me, item)) {
            return result(false, "文件不存在");
        }
        String objId = item.get(folder ? "catalogID" : "contentID").getAsString();
        for (String sharee : call.get("userids").split(",")) {
            long shareeId = Long.parseLong(sharee.trim());
            if (s.byId("users", shareeId) == null || sharedWith(s, folder ? OBJ_FOLDER : OBJ_FILE, objId, shareeId)) {
                continue;
            }
            JsonObject share = new JsonObject();
            share.addProperty("id", nextId(s.table("wpShares"), "id"));
            share.add("sharer", me.get("id"));
            share.addProperty("sharee", shareeId);
            share.addProperty("objType", folder ? OBJ_FOLDER : OBJ_FILE);
            share.addProperty("objID", objId);
            share.addProperty("shareTime", StubServer.now());
            s.table("wpShares").add(share);
        }
        return result(true, "分享成功");
    }

    /** The public link of a file the caller can read: its address among the served files. */
    private static JsonObject outLink(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject c = content(s, call.get("contentid"));
        if (c == null || !canRead(s, call.user(), c, OBJ_FILE)) {
            return result(false, "文件不存在");
        }
        JsonObject ret = result(true, "获取外链成功");
        ret.addProperty("url", s.link("/files/" + c.get("file").getAsString()));
        return ret;
    }

    // ---- comments on files ----

    /** The comments on a file the caller can read, oldest first, as the client's WpComment list. */
    private static JsonArray comments(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject c = readable(s, call.user(), call.get("contentid"));
        JsonArray list = new JsonArray();
        for (JsonElement row : s.table("wpComments")) {
            JsonObject comment = row.getAsJsonObject();
            if (comment.get("contentID").equals(c.get("contentID"))) {
                JsonObject wc = new JsonObject();
                for (String key : new String[] {"id", "content", "toUserId", "toUserName", "createdAt", "parentId",
                        "srcUserId", "srcUserName"}) {
                    wc.add(key, comment.get(key));
                }
                wc.add("recordId", comment.get("contentID"));
                wc.addProperty("del", 0);
                list.add(wc);
            }
        }
        return list;
    }

    /** A comment on a file, or ("parentid" not 0) a reply to one of its comments. */
    private static JsonObject addComment(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        JsonObject c = content(s, call.get("contentid"));
        if (c == null || !canRead(s, me, c, OBJ_FILE)) {
            return result(false, "文件不存在");
        }
        String text = call.get("content");
        if (text == null || text.trim().isEmpty()) {
            return result(false, "评论内容不能为空");
        }
        long parentId = call.getLong("parentid");
        JsonObject parent = parentId == 0 ? null : s.find("wpComments", "id", String.valueOf(parentId));
        JsonObject comment = new JsonObject();
        comment.addProperty("id", nextId(s.table("wpComments"), "id"));
        comment.add("contentID", c.get("contentID"));
        comment.addProperty("content", text);
        comment.addProperty("parentId", parent == null ? "0" : String.valueOf(parentId));
        comment.add("srcUserId", me.get("id"));
        comment.add("srcUserName", me.get("nickname"));
        comment.add("toUserId", parent == null ? new JsonPrimitive(0) : parent.get("srcUserId"));
        comment.addProperty("toUserName", parent == null ? "" : parent.get("srcUserName").getAsString());
        comment.addProperty("createdAt", StubServer.now());
        s.table("wpComments").add(comment);
        return result(true, "评论成功");
    }

    /** One of the caller's comments. */
    private static JsonObject deleteComment(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        JsonObject comment = s.find("wpComments", "id", call.get("commentid"));
        if (comment == null) {
            return result(false, "评论已被删除");
        }
        if (comment.get("srcUserId").getAsLong() != me.get("id").getAsLong()) {
            return result(false, "只能删除自己的评论");
        }
        s.table("wpComments").remove(comment);
        return result(true, "删除成功");
    }

    // ---- the tree ----

    /** The caller's root folder, made on the first use of the drive. */
    private static JsonObject root(StubServer s, JsonObject me) {
        for (JsonElement row : s.table("wpCatalogs")) {
            JsonObject c = row.getAsJsonObject();
            if (c.get("owner").getAsLong() == me.get("id").getAsLong() && c.get("parentCatalogId").getAsString().isEmpty()) {
                return c;
            }
        }
        JsonObject c = new JsonObject();
        c.addProperty("catalogID", nextTextId(s, "wpCatalogs", "catalogID"));
        c.addProperty("catalogName", "我的网盘");
        c.addProperty("parentCatalogId", "");
        c.add("owner", me.get("id"));
        c.addProperty("createTime", now());
        c.addProperty("updateTime", now());
        s.table("wpCatalogs").add(c);
        return c;
    }

    private static JsonObject catalog(StubServer s, String id) {
        return id == null ? null : s.find("wpCatalogs", "catalogID", id);
    }

    private static JsonObject content(StubServer s, String id) {
        return id == null ? null : s.find("wpContents", "contentID", id);
    }

    private static boolean owns(JsonObject me, JsonObject item) {
        return item.get("owner").getAsLong() == me.get("id").getAsLong();
    }

    /** The caller owns the item, or it or a folder above it is shared with the caller. */
    private static boolean canRead(StubServer s, JsonObject me, JsonObject item, int objType) {
        if (owns(me, item)) {
            return true;
        }
        long myId = me.get("id").getAsLong();
        if (sharedWith(s, objType, item.get(objType == OBJ_FOLDER ? "catalogID" : "contentID").getAsString(), myId)) {
            return true;
        }
        for (JsonObject c = catalog(s, item.get("parentCatalogId").getAsString()); c != null;
                c = catalog(s, c.get("parentCatalogId").getAsString())) {
            if (sharedWith(s, OBJ_FOLDER, c.get("catalogID").getAsString(), myId)) {
                return true;
            }
        }
        return false;
    }

    /** The file "contentid" names when the caller can read it; 404 otherwise. */
    private static JsonObject readable(StubServer s, JsonObject me, String contentId) throws StubServer.Fail {
        JsonObject c = content(s, contentId);
        if (c == null || !canRead(s, me, c, OBJ_FILE)) {
            throw new StubServer.Fail(404, "{\"error\":\"no_file\"}");
        }
        return c;
    }

    private static boolean sharedWith(StubServer s, int objType, String objId, long userId) {
        for (JsonElement row : s.table("wpShares")) {
            JsonObject share = row.getAsJsonObject();
            if (isShareOf(share, objType, objId) && share.get("sharee").getAsLong() == userId) {
                return true;
            }
        }
        return false;
    }

    private static boolean isUnder(StubServer s, String catalogId, String ancestorId) {
        for (JsonObject c = catalog(s, catalogId); c != null; c = catalog(s, c.get("parentCatalogId").getAsString())) {
            if (c.get("catalogID").getAsString().equals(ancestorId)) {
                return true;
            }
        }
        return false;
    }

    /** The catalog ids from the root down to this folder, joined by "/". */
    private static String path(StubServer s, JsonObject catalog) {
        String path = catalog.get("catalogID").getAsString();
        for (JsonObject c = catalog(s, catalog.get("parentCatalogId").getAsString()); c != null;
                c = catalog(s, c.get("parentCatalogId").getAsString())) {
            path = c.get("catalogID").getAsString() + "/" + path;
        }
        return path;
    }

    private static byte[] bytes(StubServer s, JsonObject c) throws StubServer.Fail {
        String file = c.get("file").getAsString();
        if (s.files.containsKey(file)) {
            return s.files.get(file);
        }
        try (InputStream in = StubServer.class.getResourceAsStream("files/" + file)) {
            if (in == null) {
                throw new StubServer.Fail(404, "{\"error\":\"no_file\"}");
            }
            return in.readAllBytes();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // ---- replies ----

    /** A folder as the client's WpCataLog. */
    private static JsonObject catalogInfo(StubServer s, JsonObject c) {
        JsonObject info = new JsonObject();
        String id = c.get("catalogID").getAsString();
        String path = path(s, c);
        int sharees = sharees(s, OBJ_FOLDER, id);
        info.addProperty("catalogID", id);
        info.add("catalogName", c.get("catalogName"));
        info.add("parentCatalogId", c.get("parentCatalogId"));
        info.addProperty("catalogType", 0);
        info.addProperty("catalogLevel", path.split("/").length - 1);
        info.addProperty("path", path);
        info.addProperty("owner", c.get("owner").getAsString());
        info.add("createTime", c.get("createTime"));
        info.add("updateTime", c.get("updateTime"));
        info.addProperty("shareType", sharees > 0 ? SHARED_WITH_FRIENDS : 0);
        info.addProperty("isShared", sharees > 0);
        info.addProperty("shareDoneeCount", sharees);
        return info;
    }

    /** A file as the client's WpContent (contentSize in bytes, times as yyyyMMddHHmmss). */
    private static JsonObject contentInfo(StubServer s, JsonObject c) {
        JsonObject info = new JsonObject();
        String id = c.get("contentID").getAsString();
        String name = c.get("contentName").getAsString();
        String suffix = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        boolean picture = suffix.matches("jpg|jpeg|png|gif|bmp");
        String url = s.link("/files/" + c.get("file").getAsString());
        int sharees = sharees(s, OBJ_FILE, id);
        int comments = 0;
        for (JsonElement row : s.table("wpComments")) {
            if (row.getAsJsonObject().get("contentID").getAsString().equals(id)) {
                comments++;
            }
        }
        info.addProperty("contentID", id);
        info.addProperty("contentName", name);
        info.addProperty("contentType", picture ? 1 : 5);
        info.add("contentSize", c.get("contentSize"));
        info.addProperty("contentSuffix", suffix);
        info.add("parentCatalogId", c.get("parentCatalogId"));
        info.addProperty("owner", c.get("owner").getAsString());
        info.addProperty("isShared", sharees > 0);
        info.addProperty("shareType", sharees > 0 ? SHARED_WITH_FRIENDS : 0);
        info.addProperty("shareDoneeCount", sharees);
        info.add("contentDesc", c.get("contentDesc"));
        info.add("contentTAGList", c.get("contentTAGList"));
        info.addProperty("commentCount", comments);
        info.addProperty("presentURL", url);
        if (picture) {
            info.addProperty("thumbnailURL", url);
            info.addProperty("midthumbnailURL", url);
            info.addProperty("bigthumbnailURL", url);
        }
        info.add("uploadTime", c.get("uploadTime"));
        info.add("updateTime", c.get("updateTime"));
        return info;
    }

    private static int sharees(StubServer s, int objType, String objId) {
        int n = 0;
        for (JsonElement row : s.table("wpShares")) {
            if (isShareOf(row.getAsJsonObject(), objType, objId)) {
                n++;
            }
        }
        return n;
    }

    private static boolean isShareOf(JsonObject share, int objType, String objId) {
        return share.get("objType").getAsInt() == objType && share.get("objID").getAsString().equals(objId);
    }

    /** A share row as the client's ShareInfo. */
    private static JsonObject shareInfo(StubServer s, JsonObject share) {
        JsonObject rsc = new JsonObject();
        rsc.add("objID", share.get("objID"));
        rsc.add("objType", share.get("objType"));
        JsonObject sharee = new JsonObject();
        sharee.addProperty("status", 1);
        sharee.addProperty("readStus", 1);
        sharee.addProperty("role", 1);
        sharee.addProperty("oprType", 1);
        sharee.addProperty("sharee", share.get("sharee").getAsString());
        sharee.add("shareTime", share.get("shareTime"));
        JsonArray sharees = new JsonArray();
        sharees.add(sharee);
        JsonObject list = new JsonObject();
        list.addProperty("length", 1);
        list.add("shareeInfoList", sharees);
        JsonObject info = new JsonObject();
        info.add("shareRscID", rsc);
        info.addProperty("sharer", share.get("sharer").getAsString());
        info.addProperty("shareType", SHARED_WITH_FRIENDS);
        info.add("shareeInfoList", list);
        return info;
    }

    /** A user as the client's PublicUsers. */
    private static JsonObject publicUser(JsonObject u) {
        JsonObject p = new JsonObject();
        for (String key : new String[] {"id", "name", "nickname", "type", "sex", "dn"}) {
            p.add(key, u.get(key));
        }
        return p;
    }

    /** The cloud drive's envelope (the client's Result): success, with the text as message and desc. */
    private static JsonObject result(boolean success, String text) {
        JsonObject r = new JsonObject();
        r.addProperty("success", success);
        r.addProperty("message", text);
        r.addProperty("desc", text);
        return r;
    }

    private static String size(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024 * 1024) {
            return bytes / 1024 + "KB";
        } else if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.ROOT, "%.2fMB", bytes / 1024.0 / 1024);
        }
        return String.format(Locale.ROOT, "%.2fGB", bytes / 1024.0 / 1024 / 1024);
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }

    /** One more than the largest id (a number kept as text) in the table's column. */
    private static String nextTextId(StubServer s, String table, String key) {
        long max = 0;
        for (JsonElement row : s.table(table)) {
            max = Math.max(max, Long.parseLong(row.getAsJsonObject().get(key).getAsString()));
        }
        return String.valueOf(max + 1);
    }

    private static void removeWhere(JsonArray table, String key, String value) {
        for (Iterator<JsonElement> it = table.iterator(); it.hasNext(); ) {
            if (it.next().getAsJsonObject().get(key).getAsString().equals(value)) {
                it.remove();
            }
        }
    }
}
