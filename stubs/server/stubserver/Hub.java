/*
 * Stand-in server (see StubServer): the help hub's routes — FAQ categories and questions, the
 * user's feedbacks (list, detail, follow-up, new) — and the app centre's app list.
 */
package stubserver;

import static stubserver.StubServer.result2;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

class Hub {

    private static final String CLIENT = "/api/v3/client/";

    /** The client reads feedback times with new Date(String), which takes this form. */
    private static final String TIME = "yyyy/MM/dd HH:mm:ss";

    static void register(StubServer s) {
        s.routes.put(CLIENT + "feedback.getQuestionClassifyList", call -> s.table("faqClasses"));
        s.routes.put(CLIENT + "feedback.getClassifyQuestionList", call -> questionsOfClass(s, call));
        s.routes.put(CLIENT + "feedback.getFaqQuestionListByContent", call -> searchQuestions(s, call));
        s.routes.put(CLIENT + "feedback.getMyFeedBacks", call -> myFeedBacks(s, call));
        s.routes.put(CLIENT + "feedback.getFeedBackById", call -> feedBack(s, call));
        s.routes.put(CLIENT + "feedback.updateFeedBackClosely", call -> appendFeedBack(s, call));
        s.routes.put(CLIENT + "feedback.saveFeedBack", call -> saveFeedBack(s, call));
        s.routes.put(CLIENT + "app.getWonderfulAppList", call -> appList(s, call));
    }

    // ---- FAQ (FeedBackQuestion rows) ----

    private static JsonArray questionsOfClass(StubServer s, StubServer.Call call) {
        List<JsonElement> rows = new ArrayList<JsonElement>();
        for (JsonElement row : s.table("faqQuestions")) {
            if (row.getAsJsonObject().get("classifid").getAsLong() == call.getLong("classifyid")) {
                rows.add(row);
            }
        }
        return page(rows, call);
    }

    /** Questions whose title or content holds the keyword. */
    private static JsonArray searchQuestions(StubServer s, StubServer.Call call) {
        String keyword = call.get("keyword") == null ? "" : call.get("keyword");
        List<JsonElement> rows = new ArrayList<JsonElement>();
        for (JsonElement row : s.table("faqQuestions")) {
            JsonObject q = row.getAsJsonObject();
            if (q.get("questionTitle").getAsString().contains(keyword)
                    || q.get("questionContent").getAsString().contains(keyword)) {
                rows.add(row);
            }
        }
        return page(rows, call);
    }

    // ---- feedbacks (FeedBack rows, owned by userId) ----

    /** The user's feedbacks, newest first. */
    private static JsonArray myFeedBacks(StubServer s, StubServer.Call call) throws StubServer.Fail {
        long uid = call.user().get("id").getAsLong();
        List<JsonElement> rows = new ArrayList<JsonElement>();
        for (JsonElement row : s.table("feedbacks")) {
            if (row.getAsJsonObject().get("userId").getAsLong() == uid) {
                rows.add(0, reply(s, row.getAsJsonObject()));
            }
        }
        return page(rows, call);
    }

    private static JsonObject feedBack(StubServer s, StubServer.Call call) throws StubServer.Fail {
        return reply(s, own(s, call));
    }

    /** One follow-up question, once the feedback has its answer. */
    private static JsonObject appendFeedBack(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject f = own(s, call);
        String content = call.get("content");
        if (content == null || content.trim().isEmpty()) {
            return result2(0, "追问内容不能为空");
        }
        if (!"1".equals(f.get("isReplay").getAsString()) || f.has("closelyContent")) {
            return result2(0, "该反馈暂不能追问");
        }
        f.addProperty("closelyContent", content);
        f.addProperty("closelyTime", now());
        return result2(1, "追问成功");
    }

    /** A new feedback: its title is the start of its text; a picture comes Base64 in "file". */
    private static JsonObject saveFeedBack(StubServer s, StubServer.Call call) throws StubServer.Fail {
        long uid = call.user().get("id").getAsLong();
        String content = call.get("content");
        if (content == null || content.trim().isEmpty()) {
            return result2(0, "反馈内容不能为空");
        }
        long id = 1;
        for (JsonElement row : s.table("feedbacks")) {
            id = Math.max(id, row.getAsJsonObject().get("id").getAsLong() + 1);
        }
        JsonObject f = new JsonObject();
        f.addProperty("id", id);
        f.addProperty("userId", uid);
        f.addProperty("askTitle", content.length() > 20 ? content.substring(0, 20) + "…" : content);
        f.addProperty("askContent", content);
        f.addProperty("askTime", now());
        f.addProperty("isReplay", "0");
        if (call.get("file") != null) {
            String name = "feedback_" + id + "_" + call.get("filename");
            s.files.put(name, Base64.getDecoder().decode(call.get("file")));
            f.addProperty("picUrl", "/files/" + name);
        }
        s.table("feedbacks").add(f);
        return result2(1, "反馈成功");
    }

    private static JsonObject own(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject f = s.byId("feedbacks", call.getLong("feedbackid"));
        if (f == null || f.get("userId").getAsLong() != call.user().get("id").getAsLong()) {
            throw new StubServer.Fail(404, "{\"error\":\"no_feedback\"}");
        }
        return f;
    }

    /** A feedback row as the client's FeedBack: no owner, the picture as a full URL. */
    private static JsonObject reply(StubServer s, JsonObject f) {
        JsonObject r = f.deepCopy();
        r.remove("userId");
        if (r.has("picUrl")) {
            r.addProperty("picUrl", s.link(r.get("picUrl").getAsString()));
        }
        return r;
    }

    // ---- app centre ----

    /** {code 0, data: the apps of that terminal type} as GetWonderfulAppListRet, icons and downloads as URLs. */
    private static JsonObject appList(StubServer s, StubServer.Call call) {
        JsonArray data = new JsonArray();
        for (JsonElement row : s.table("wonderfulApps")) {
            JsonObject app = row.getAsJsonObject();
            if (app.get("terminalType").getAsLong() == call.getLong("terminaltype")) {
                JsonObject a = app.deepCopy();
                a.addProperty("applicationImage", s.link(a.get("applicationImage").getAsString()));
                a.addProperty("applicationUrl", s.link(a.get("applicationUrl").getAsString()));
                data.add(a);
            }
        }
        JsonObject r = result2(0, "");
        r.add("data", data);
        return r;
    }

    // ---- helpers ----

    /** Page "page" (from 1) of "pagesize" rows. */
    private static JsonArray page(List<JsonElement> rows, StubServer.Call call) {
        int size = (int) call.getLong("pagesize");
        int from = (int) Math.max(0, (call.getLong("page") - 1) * size);
        JsonArray out = new JsonArray();
        for (int i = from; i < rows.size() && i < from + size; i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    private static String now() {
        return new SimpleDateFormat(TIME).format(new Date());
    }
}
