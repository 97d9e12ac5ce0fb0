/*
 * Stand-in server (see StubServer): the school information routes — the school's notices, the
 * education news (the old push list of community activities and the new sectioned edu info, with
 * the blog an item links to and the comments on it), the click log, the events (by city or the
 * user's own, detail, sign-up), the classes' weekly cookbooks and the phone id for the free data
 * offer.
 */
package stubserver;

import static stubserver.StubServer.result2;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

class School {

    private static final String API = "/api/";
    private static final String V3 = "/api/v3/";
    private static final String CLIENT = "/api/v3/client/";

    /** The application id of a blog, as comments name it. */
    private static final int BLOG_APPID = 1010;

    /** The DES key shared with the operator's free data page. */
    private static final String GPRS_KEY = "js10086!";

    static void register(StubServer s) {
        s.routes.put(CLIENT + "notice.getNotices", call -> notices(s, call, null));
        s.routes.put(CLIENT + "notice.searchNotices", call -> notices(s, call, call.get("keyword")));
        s.routes.put(CLIENT + "notice.getNoticeDetail", call -> notice(s, call));
        s.routes.put(API + "push.query", call -> pushQuery(s, call));
        s.routes.put(API + "push.detail", call -> pushDetail(s, call));
        s.routes.put(CLIENT + "eduinfo.query", call -> eduQuery(s, call));
        s.routes.put(CLIENT + "eduinfo.detail", call -> eduDetail(s, call));
        s.routes.put(V3 + "logging.add", call -> log(s, call));
        s.routes.put(API + "hd.query", call -> actQuery(s, call));
        s.routes.put(API + "hd.detail", call -> actDetail(s, call));
        s.routes.put(API + "hd.join", call -> actJoin(s, call));
        s.routes.put(CLIENT + "cookbook.getCookbooks", call -> cookbook(s, call));
        s.routes.put(CLIENT + "activities/gprs.encrypt", call -> encryptPhone(s, call));
    }

    // ---- school notices (SchoolNotice rows of a school) ----

    /**
     * One page of the school's notices, oldest first (the list screen shows each page reversed,
     * newest on top); with a keyword only those whose title or text holds it.
     */
    private static JsonArray notices(StubServer s, StubServer.Call call, String keyword) throws StubServer.Fail {
        call.user();
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement row : s.table("schoolNotices")) {
            JsonObject n = row.getAsJsonObject();
            if (n.get("schoolId").getAsLong() == call.getLong("schoolid") && (keyword == null
                    || n.get("title").getAsString().contains(keyword)
                    || n.get("description").getAsString().contains(keyword))) {
                rows.add(n);
            }
        }
        rows.sort((a, b) -> a.get("created_at").getAsString().compareTo(b.get("created_at").getAsString()));
        JsonArray page = new JsonArray();
        for (JsonObject n : page(rows, call)) {
            JsonObject notice = new JsonObject();
            for (String key : new String[] {"id", "title", "description", "created_at"}) {
                notice.add(key, n.get(key));
            }
            page.add(notice);
        }
        return page;
    }

    private static JsonObject notice(StubServer s, StubServer.Call call) throws StubServer.Fail {
        call.user();
        JsonObject n = s.byId("schoolNotices", call.getLong("noticeid"));
        if (n == null) {
            throw new StubServer.Fail(404, "{\"error\":\"no_notice\"}");
        }
        JsonObject detail = new JsonObject();
        for (String key : new String[] {"title", "description", "created_at"}) {
            detail.add(key, n.get(key));
        }
        return detail;
    }

    // ---- education news, old API (EduNewsData rows by section: the community activities) ----

    /** One page of the sections' items, newest first, as the client's EduNewsRet. */
    private static JsonObject pushQuery(StubServer s, StubServer.Call call) throws StubServer.Fail {
        call.user();
        List<String> sections = Arrays.asList(call.get("sectionids").split(","));
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement row : s.table("pushContents")) {
            if (sections.contains(row.getAsJsonObject().get("sectionId").getAsString())) {
                rows.add(row.getAsJsonObject());
            }
        }
        rows.sort((a, b) -> b.get("publishAt").getAsString().compareTo(a.get("publishAt").getAsString()));
        JsonArray contents = new JsonArray();
        for (JsonObject row : page(rows, call)) {
            contents.add(pushContent(s, row));
        }
        JsonObject ret = Account.result(1, "成功");
        ret.add("push_contents", contents);
        return ret;
    }

    private static JsonObject pushDetail(StubServer s, StubServer.Call call) throws StubServer.Fail {
        call.user();
        JsonObject row = s.byId("pushContents", call.getLong("newsid"));
        if (row == null) {
            return Account.result(0, "内容不存在");
        }
        JsonObject ret = Account.result(1, "成功");
        ret.add("push_content", pushContent(s, row));
        return ret;
    }

    /** A row as the client's EduNewsData: its picture ("file") as a full URL. */
    private static JsonObject pushContent(StubServer s, JsonObject row) {
        JsonObject c = row.deepCopy();
        c.addProperty("sourceImgUrl", s.link("/files/" + c.remove("file").getAsString()));
        return c;
    }

    // ---- education news, new API (V2EduNewsData rows by section 4032..4037) ----

    /** One page of the sections' items, newest first, each marked read once the user opened it. */
    private static JsonObject eduQuery(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        List<String> sections = Arrays.asList(call.get("sectionids").split(","));
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement row : s.table("eduInfos")) {
            if (sections.contains(row.getAsJsonObject().get("section_id").getAsString())) {
                rows.add(row.getAsJsonObject());
            }
        }
        rows.sort((a, b) -> b.get("createat").getAsString().compareTo(a.get("createat").getAsString()));
        JsonArray data = new JsonArray();
        for (JsonObject row : page(rows, call)) {
            data.add(eduInfo(s, me, row));
        }
        JsonObject ret = result2(0, "成功");
        ret.add("data", data);
        return ret;
    }

    /** One item; opening it marks it read for the user. */
    private static JsonObject eduDetail(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        JsonObject row = s.find("eduInfos", "eduinfoid", String.valueOf(call.getLong("eduinfoid")));
        if (row == null) {
            return result2(1, "资讯不存在");
        }
        if (!isRead(s, me, row)) {
            JsonObject read = new JsonObject();
            read.add("userId", me.get("id"));
            read.add("eduinfoid", row.get("eduinfoid"));
            s.table("eduReads").add(read);
        }
        JsonObject ret = result2(0, "成功");
        ret.add("data", eduInfo(s, me, row));
        return ret;
    }

    private static JsonObject eduInfo(StubServer s, JsonObject me, JsonObject row) {
        JsonObject info = row.deepCopy();
        info.add("id", row.get("eduinfoid"));
        info.addProperty("sourceimg", s.link("/files/" + info.remove("file").getAsString()));
        info.addProperty("isRead", isRead(s, me, row));
        return info;
    }

    private static boolean isRead(StubServer s, JsonObject me, JsonObject row) {
        for (JsonElement r : s.table("eduReads")) {
            JsonObject read = r.getAsJsonObject();
            if (read.get("userId").equals(me.get("id")) && read.get("eduinfoid").equals(row.get("eduinfoid"))) {
                return true;
            }
        }
        return false;
    }

    // ---- click log ----

    private static JsonObject log(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        JsonObject row = new JsonObject();
        row.add("userId", me.get("id"));
        row.addProperty("appid", call.getLong("appid"));
        row.addProperty("sourcetype", call.getLong("sourcetype"));
        row.addProperty("sourceid", call.get("sourceid"));
        row.addProperty("time", format(new Date(), "yyyy-MM-dd HH:mm:ss"));
        s.table("clickLogs").add(row);
        JsonObject ret = new JsonObject();
        ret.addProperty("ret", 1);
        return ret;
    }

    // ---- events (acts rows; their dates are days from today: startDay, endDay; sign-ups in actJoins) ----

    private static final int ONGOING = 0, UPCOMING = 1, ENDED = 2;

    /**
     * One page (the events after "lastid", by id) of the events of one kind, as the client's
     * ActMainRet: with uid -1 those of the city "cityid" (0 = all; a city also sees the
     * province-wide ones), type 0 ongoing, 1 upcoming; with the user's id those the user signed
     * up for, type 0 not yet ended, 2 ended. The counts are of the same events.
     */
    private static JsonObject actQuery(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        boolean mine = call.getLong("uid") != -1;
        int city = (int) call.getLong("cityid");
        int type = (int) call.getLong("type");
        List<JsonObject> events = new ArrayList<JsonObject>();
        for (JsonElement row : s.table("acts")) {
            JsonObject a = row.getAsJsonObject();
            int c = a.get("cityId").getAsInt();
            if (mine ? joined(s, me, a) : city == 0 || c == city || c == 0) {
                events.add(a);
            }
        }
        int started = 0, will = 0, ended = 0;
        List<JsonObject> kind = new ArrayList<JsonObject>();
        for (JsonObject a : events) {
            int state = state(a);
            if (state == ONGOING || mine && state == UPCOMING) {
                started++;
            }
            will += state == UPCOMING ? 1 : 0;
            ended += state == ENDED ? 1 : 0;
            boolean wanted = mine ? (type == 2) == (state == ENDED) : (type == 1 ? state == UPCOMING : state == ONGOING);
            if (wanted && a.get("id").getAsLong() > call.getLong("lastid")) {
                kind.add(a);
            }
        }
        kind.sort((a, b) -> Long.compare(a.get("id").getAsLong(), b.get("id").getAsLong()));
        int size = (int) call.getLong("pagesize");
        JsonArray params = new JsonArray();
        for (int i = 0; i < kind.size() && i < size; i++) {
            JsonObject a = kind.get(i);
            JsonObject d = new JsonObject();
            for (String key : new String[] {"id", "title", "b1", "maxBuyers", "buyers", "address"}) {
                d.add(key, a.get(key));
            }
            d.addProperty("descImg2", s.link("/files/" + a.get("file").getAsString()));
            params.add(d);
        }
        JsonObject ret = Account.result(1, "成功");
        ret.add("act_params", params);
        ret.addProperty("isLastPage", kind.size() <= size ? 1 : 0);
        ret.addProperty("startedactnum", started);
        ret.addProperty("willstartactnum", will);
        ret.addProperty("endactnum", ended);
        return ret;
    }

    /** The event as the client's ActionDetailRet. */
    private static JsonObject actDetail(StubServer s, StubServer.Call call) throws StubServer.Fail {
        call.user();
        JsonObject a = s.byId("acts", call.getLong("actid"));
        if (a == null) {
            return Account.result(0, "活动不存在");
        }
        JsonObject ret = a.deepCopy();
        ret.remove("file");
        ret.remove("startDay");
        ret.remove("endDay");
        ret.addProperty("result", 1);
        ret.addProperty("desc", "成功");
        ret.addProperty("startTime", day(a.get("startDay").getAsInt()));
        ret.addProperty("endTime", day(a.get("endDay").getAsInt()));
        ret.addProperty("descImg2", s.link("/files/" + a.get("file").getAsString()));
        return ret;
    }

    /**
     * Signs the user up: result 1, and the event counts one more buyer; -2 without a phone
     * number, -3 signed up already, -4 full, -5 ended, 0 no such event.
     */
    private static JsonObject actJoin(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        JsonObject a = s.byId("acts", call.getLong("actid"));
        if (a == null) {
            return Account.result(0, "活动不存在");
        }
        if (!me.has("dn") || me.get("dn").getAsString().isEmpty()) {
            return Account.result(-2, "无手机号");
        }
        if (joined(s, me, a)) {
            return Account.result(-3, "已报名");
        }
        int max = a.get("maxBuyers").getAsInt();
        if (max != 0 && a.get("buyers").getAsInt() >= max) {
            return Account.result(-4, "满员");
        }
        if (state(a) == ENDED) {
            return Account.result(-5, "活动已结束");
        }
        JsonObject join = new JsonObject();
        join.add("actId", a.get("id"));
        join.add("userId", me.get("id"));
        join.addProperty("time", format(new Date(), "yyyy-MM-dd HH:mm:ss"));
        s.table("actJoins").add(join);
        a.addProperty("buyers", a.get("buyers").getAsInt() + 1);
        return Account.result(1, "报名成功");
    }

    private static boolean joined(StubServer s, JsonObject me, JsonObject a) {
        for (JsonElement row : s.table("actJoins")) {
            JsonObject j = row.getAsJsonObject();
            if (j.get("actId").equals(a.get("id")) && j.get("userId").equals(me.get("id"))) {
                return true;
            }
        }
        return false;
    }

    private static int state(JsonObject a) {
        return a.get("endDay").getAsInt() < 0 ? ENDED : a.get("startDay").getAsInt() > 0 ? UPCOMING : ONGOING;
    }

    /** Today plus the days, as the client shows event dates. */
    private static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return format(c.getTime(), "yyyy-MM-dd");
    }

    // ---- cookbooks (one row per class: classId and the 21 meals mondayBre…sundaySup) ----

    /** The class's week as the bare object of the 21 meals, each a comma-separated dish list; "{}" for none. */
    private static Object cookbook(StubServer s, StubServer.Call call) throws StubServer.Fail {
        call.user();
        JsonObject row = s.find("cookbooks", "classId", String.valueOf(call.getLong("classid")));
        if (row == null) {
            return "{}";
        }
        JsonObject week = row.deepCopy();
        week.remove("classId");
        return week;
    }

    // ---- free data offer ----

    /** The phone number DES-encrypted with the operator's key, in hex: {"des": …}. */
    private static JsonObject encryptPhone(StubServer s, StubServer.Call call) throws StubServer.Fail {
        call.user();
        String phone = call.get("phone");
        if (phone == null || phone.isEmpty()) {
            throw new StubServer.Fail(400, "{\"error\":\"no_phone\"}");
        }
        StringBuilder hex = new StringBuilder();
        try {
            Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
            des.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(GPRS_KEY.getBytes(StandardCharsets.UTF_8))));
            for (byte b : des.doFinal(phone.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        JsonObject ret = new JsonObject();
        ret.addProperty("des", hex.toString());
        return ret;
    }

    // ---- helpers ----

    /** The rows of the 1-based "page" of "pagesize" rows. */
    private static List<JsonObject> page(List<JsonObject> rows, StubServer.Call call) {
        int size = (int) call.getLong("pagesize");
        int from = (int) Math.max(0, (call.getLong("page") - 1) * size);
        return rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
