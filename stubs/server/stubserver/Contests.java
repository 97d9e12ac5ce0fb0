/*
 * Stand-in server (see StubServer): the contests — the writing contest (essays by grade group,
 * mine, one essay with its comments, votes of three a day per essay, comments and replies) and the
 * quick-count game (the question bank of each level, saved scores, class and community rankings).
 * A player shares a result with mood.add (Posts).
 */
package stubserver;

import static stubserver.StubServer.nextId;
import static stubserver.StubServer.now;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class Contests {

    private static final String V3 = "/api/v3/";

    /** Votes one user may give one essay in a day; the next one is refused with resultcode -7. */
    private static final int VOTES_A_DAY = 3;
    /** Rows of a ranking before the caller's own row. */
    private static final int CLASS_TOP = 20;
    private static final int COMMUNITY_TOP = 10;

    static void register(StubServer s) {
        s.routes.put(V3 + "activity/writing.getWriting", call -> essays(s, call, false));
        s.routes.put(V3 + "activity/writing.getMyWriting", call -> essays(s, call, true));
        s.routes.put(V3 + "activity/writing.getWritingDetail", call -> essay(s, call));
        s.routes.put(V3 + "activity/writing.vote", call -> vote(s, call));
        s.routes.put(V3 + "activity/writing.addComment", call -> addComment(s, call));
        s.routes.put(V3 + "icount.questions", call -> questions(s, call));
        s.routes.put(V3 + "icount.saveScore", call -> saveScore(s, call));
        s.routes.put(V3 + "icount.rank", call -> classRank(s, call));
        s.routes.put(V3 + "icount.rank2", call -> communityRank(s, call));
    }

    // ---- writing contest: essays (Article / ArticleDetail), writingVotes, writingComments ----

    /**
     * Page "page" (from 1) of "pagesize" essays, newest first: of grade group "groupid" (0 = all
     * groups), or the ones the caller handed in.
     */
    private static JsonArray essays(StubServer s, StubServer.Call call, boolean mine) throws StubServer.Fail {
        long me = call.user().get("id").getAsLong();
        long group = call.getLong("groupid");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement row : s.table("essays")) {
            JsonObject e = row.getAsJsonObject();
            if (mine ? e.getAsJsonObject("author").get("create_userid").getAsLong() == me
                    : group == 0 || e.get("group_id").getAsLong() == group) {
                rows.add(0, e);
            }
        }
        int size = (int) call.getLong("pagesize");
        int from = (int) Math.max(0, (call.getLong("page") - 1) * size);
        JsonArray out = new JsonArray();
        for (int i = from; i < rows.size() && i < from + size; i++) {
            out.add(article(s, rows.get(i)));
        }
        return out;
    }

    /** One essay with its comments; each read counts as a visit. */
    private static JsonObject essay(StubServer s, StubServer.Call call) throws StubServer.Fail {
        call.user();
        JsonObject e = s.byId("essays", call.getLong("writingid"));
        if (e == null) {
            throw new StubServer.Fail(404, "{\"error\":\"no_writing\"}");
        }
        e.addProperty("browse_count", e.get("browse_count").getAsLong() + 1);
        JsonObject detail = article(s, e);
        JsonArray comments = new JsonArray();
        for (JsonElement row : s.table("writingComments")) {
            JsonObject c = row.getAsJsonObject();
            if (c.get("writing_id").getAsLong() == e.get("id").getAsLong()) {
                comments.add(comment(s, c));
            }
        }
        detail.add("comments", comments);
        return detail;
    }

    /** An essay row as the client's Article: its author's id and its comment count filled in. */
    private static JsonObject article(StubServer s, JsonObject e) {
        JsonObject a = e.deepCopy();
        a.add("author_id", e.getAsJsonObject("author").get("id"));
        int comments = 0;
        for (JsonElement row : s.table("writingComments")) {
            if (row.getAsJsonObject().get("writing_id").getAsLong() == e.get("id").getAsLong()) {
                comments++;
            }
        }
        a.addProperty("comment_count", comments);
        return a;
    }

    /** A comment row as the client's YzzwComment: its writer's name and identity (user type). */
    private static JsonObject comment(StubServer s, JsonObject c) {
        JsonObject r = c.deepCopy();
        JsonObject writer = s.byId("users", c.get("user_id").getAsLong());
        r.add("user_name", writer.get("nickname"));
        r.add("user_nickname", writer.get("nickname"));
        r.add("user_identity", writer.get("type"));
        r.addProperty("status", 1);
        return r;
    }

    /** One web vote; three a day from one user for one essay. */
    private static JsonObject vote(StubServer s, StubServer.Call call) throws StubServer.Fail {
        long me = call.user().get("id").getAsLong();
        JsonObject e = s.byId("essays", call.getLong("writingid"));
        if (e == null) {
            return writingResult(0, "作品不存在");
        }
        String today = LocalDate.now().toString();
        int given = 0;
        for (JsonElement row : s.table("writingVotes")) {
            JsonObject v = row.getAsJsonObject();
            if (v.get("userId").getAsLong() == me && v.get("writingId").getAsLong() == e.get("id").getAsLong()
                    && v.get("day").getAsString().equals(today)) {
                given++;
            }
        }
        if (given >= VOTES_A_DAY) {
            return writingResult(-7, "今天对此作品投票已达三次");
        }
        JsonObject v = new JsonObject();
        v.addProperty("userId", me);
        v.add("writingId", e.get("id"));
        v.addProperty("day", today);
        s.table("writingVotes").add(v);
        e.addProperty("web_vote_count", e.get("web_vote_count").getAsLong() + 1);
        return writingResult(1, "投票成功");
    }

    /** A comment ("bossid" 0), or a reply under the top comment "bossid" to "replyuserid". */
    private static JsonObject addComment(StubServer s, StubServer.Call call) throws StubServer.Fail {
        long me = call.user().get("id").getAsLong();
        JsonObject e = s.byId("essays", call.getLong("writingid"));
        String content = call.get("content");
        if (e == null) {
            return writingResult(0, "作品不存在");
        }
        if (content == null || content.trim().isEmpty()) {
            return writingResult(0, "评论不能为空");
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId(s.table("writingComments"), "id"));
        c.add("writing_id", e.get("id"));
        c.addProperty("user_id", me);
        c.addProperty("boss_id", call.getLong("bossid"));
        c.addProperty("content", content);
        c.addProperty("create_time", now());
        c.addProperty("replyed_user_id", call.getLong("replyuserid"));
        if (call.get("replynickname") != null) {
            c.addProperty("replyed_user_nickname", call.get("replynickname"));
        }
        s.table("writingComments").add(c);
        return writingResult(1, "评论成功");
    }

    /** The writing contest's envelope (the client's Result, read by its resultcode). */
    private static JsonObject writingResult(int resultcode, String desc) {
        JsonObject r = new JsonObject();
        r.addProperty("resultcode", resultcode);
        r.addProperty("desc", desc);
        return r;
    }

    // ---- quick count: question banks (ksBanks), scores (ksScores) ----

    /**
     * The edition of level "difficulty": {result 1, data: KsQuestions{fileName (URL of the bank
     * file), timeLine (the edition), type (the level)}}. The file is made from the edition when
     * first asked for.
     */
    private static JsonObject questions(StubServer s, StubServer.Call call) throws StubServer.Fail {
        call.user();
        JsonObject bank = s.find("ksBanks", "type", String.valueOf(call.getLong("difficulty")));
        if (bank == null) {
            return Account.result(0, "没有这个难度的题库");
        }
        int type = bank.get("type").getAsInt();
        long timeLine = bank.get("timeLine").getAsLong();
        String name = "ks_bank_" + type + "_" + timeLine + ".txt";
        if (!s.files.containsKey(name)) {
            s.files.put(name, bank(type, timeLine, bank.get("count").getAsInt()).getBytes(StandardCharsets.US_ASCII));
        }
        JsonObject data = new JsonObject();
        data.addProperty("fileName", s.link("/files/" + name));
        data.addProperty("timeLine", timeLine);
        data.addProperty("type", type);
        JsonObject r = Account.result(1, "");
        r.add("data", data);
        return r;
    }

    /**
     * A bank file: "count" different questions, each between two commas (",12+7=?,?*6=42,…").
     * The game reads 30 bytes at random offsets and takes what lies between the first two commas,
     * so a question is at most 28 characters; it takes 240 different ones, so a bank needs many
     * more. Its forms are the ones the game solves: "a op b … =?" (* and / first), or one
     * operand unknown, "?+b=c", "?-b=c", "?*b=c", "?/b=c", "a/?=c". Answers are whole numbers.
     */
    static String bank(int type, long timeLine, int count) {
        Random r = new Random(timeLine * 31 + type);
        Set<String> questions = new LinkedHashSet<String>();
        while (questions.size() < count) {
            questions.add(type == 1 ? easy(r) : type == 2 ? middle(r) : hard(r));
        }
        StringBuilder file = new StringBuilder();
        for (String q : questions) {
            file.append(',').append(q);
        }
        return file.append(',').toString();
    }

    /** Adding and taking away within 100. */
    private static String easy(Random r) {
        int a = 1 + r.nextInt(99);
        int b = 1 + r.nextInt(100 - a);
        switch (r.nextInt(4)) {
        case 0:
            return a + "+" + b + "=?";
        case 1:
            return (a + b) + "-" + b + "=?";
        case 2:
            return "?+" + b + "=" + (a + b);
        default:
            return "?-" + b + "=" + a;
        }
    }

    /** Times tables to 12 and their divisions, and two-digit adding and taking away. */
    private static String middle(Random r) {
        int a = 2 + r.nextInt(11);
        int b = 2 + r.nextInt(11);
        int x = 10 + r.nextInt(90);
        int y = 10 + r.nextInt(90);
        switch (r.nextInt(7)) {
        case 0:
            return a + "*" + b + "=?";
        case 1:
            return (a * b) + "/" + b + "=?";
        case 2:
            return "?*" + b + "=" + (a * b);
        case 3:
            return "?/" + b + "=" + a;
        case 4:
            return (a * b) + "/?=" + a;
        case 5:
            return x + "+" + y + "=?";
        default:
            return Math.max(x, y) + "-" + Math.min(x, y) + "=?";
        }
    }

    /** Mixed operations, and two-digit by one-digit times and its unknown factor. */
    private static String hard(Random r) {
        int a = 2 + r.nextInt(11);
        int b = 2 + r.nextInt(11);
        int c = 1 + r.nextInt(99);
        int d = 2 + r.nextInt(9);
        int x = 11 + r.nextInt(89);
        switch (r.nextInt(6)) {
        case 0:
            return c + "+" + a + "*" + b + "=?";
        case 1:
            return a + "*" + b + "-" + (1 + c % (a * b - 1)) + "=?";
        case 2:
            return a + "*" + b + "+" + d + "*" + x + "=?";
        case 3:
            return (a * b) + "/" + b + "+" + c + "=?";
        case 4:
            return x + "*" + d + "=?";
        default:
            return "?*" + d + "=" + (x * d);
        }
    }

    /**
     * Saves a finished round (the questions passed at level "difficulty", for class "classid")
     * and answers with the caller's KsScore: the caller's rank in the class this week, and isUp 1
     * when the round beat the caller's best of the week.
     */
    private static JsonObject saveScore(StubServer s, StubServer.Call call) throws StubServer.Fail {
        JsonObject me = call.user();
        long uid = me.get("id").getAsLong();
        long classId = call.getLong("classid");
        int difficulty = (int) call.getLong("difficulty");
        int passNum = (int) call.getLong("passnum");
        JsonObject before = best(thisWeek(s, classId, difficulty)).get(uid);
        JsonObject score = new JsonObject();
        score.addProperty("userId", uid);
        score.addProperty("classId", classId);
        score.addProperty("difficulty", difficulty);
        score.addProperty("passNum", passNum);
        score.addProperty("passTime", Instant.now().getEpochSecond());
        s.table("ksScores").add(score);

        JsonObject mine = own(ranking(s, thisWeek(s, classId, difficulty)), uid);
        JsonObject data = new JsonObject();
        data.add("rank", mine.get("number"));
        data.addProperty("passTime", score.get("passTime").getAsLong());
        data.addProperty("passNum", passNum);
        data.add("profileUrl", mine.get("profileUrl"));
        data.add("nickname", mine.get("nickname"));
        data.addProperty("userId", uid);
        data.addProperty("isUp", before == null || passNum > before.get("passNum").getAsInt() ? 1 : 0);
        JsonObject r = Account.result(1, "成绩已保存");
        r.add("data", data);
        return r;
    }

    /**
     * The class ranking of level "type" (KsRankRet): this week's top 20 by best round, and the
     * caller's rank and best of this week and of last week.
     */
    private static JsonObject classRank(StubServer s, StubServer.Call call) throws StubServer.Fail {
        long uid = call.user().get("id").getAsLong();
        long classId = call.getLong("classid");
        int difficulty = (int) call.getLong("type");
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        List<JsonObject> cur = ranking(s, thisWeek(s, classId, difficulty));
        List<JsonObject> pre = ranking(s, scores(s, classId, difficulty, monday.minusWeeks(1), monday));
        JsonObject data = new JsonObject();
        JsonObject minePre = own(pre, uid);
        JsonObject mineCur = own(cur, uid);
        data.addProperty("myPreWeekRank", minePre == null ? 0 : minePre.get("number").getAsInt());
        data.addProperty("myPreWeekBestScore", minePre == null ? 0 : minePre.get("passNum").getAsInt());
        data.addProperty("myCurWeekRank", mineCur == null ? 0 : mineCur.get("number").getAsInt());
        data.addProperty("myCurWeekBestScore", mineCur == null ? 0 : mineCur.get("passNum").getAsInt());
        data.add("ranks", top(cur, CLASS_TOP));
        JsonObject r = Account.result(1, "");
        r.add("data", data);
        return r;
    }

    /**
     * The community ranking of level "difficulty" over all classes (GetKsRankSqRet), "type" 1 this
     * week, 2 this month: the top 10, then the caller's own row when it is not among them.
     */
    private static JsonObject communityRank(StubServer s, StubServer.Call call) throws StubServer.Fail {
        long uid = call.user().get("id").getAsLong();
        int difficulty = (int) call.getLong("difficulty");
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        List<JsonObject> all = ranking(s, call.getLong("type") == 2
                ? scores(s, 0, difficulty, first, first.plusMonths(1)) : thisWeek(s, 0, difficulty));
        JsonArray ranks = top(all, COMMUNITY_TOP);
        JsonObject mine = own(all, uid);
        if (mine != null && mine.get("number").getAsInt() > COMMUNITY_TOP) {
            ranks.add(mine);
        }
        JsonObject r = Account.result(1, "");
        r.add("ranks", ranks);
        return r;
    }

    /**
     * The rounds of one level played from the day "from" up to (not including) the day "until",
     * in class "classId" (0 = every class). A seed row's "daysAgo" is turned into a passTime of
     * that many days before today.
     */
    private static List<JsonObject> scores(StubServer s, long classId, int difficulty, LocalDate from, LocalDate until) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement row : s.table("ksScores")) {
            JsonObject sc = row.getAsJsonObject();
            if (sc.has("daysAgo")) {
                LocalDate played = LocalDate.now().minusDays(sc.remove("daysAgo").getAsLong());
                sc.addProperty("passTime", played.atTime(19, 30).atZone(ZoneId.systemDefault()).toEpochSecond());
            }
            LocalDate day = Instant.ofEpochSecond(sc.get("passTime").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate();
            if ((classId == 0 || sc.get("classId").getAsLong() == classId)
                    && sc.get("difficulty").getAsInt() == difficulty && !day.isBefore(from) && day.isBefore(until)) {
                rows.add(sc);
            }
        }
        return rows;
    }

    /** The rounds of one level this week (weeks start on Monday). */
    private static List<JsonObject> thisWeek(StubServer s, long classId, int difficulty) {
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        return scores(s, classId, difficulty, monday, monday.plusWeeks(1));
    }

    /** Each player's best round: most passed, earlier first on a tie. */
    private static Map<Long, JsonObject> best(List<JsonObject> rounds) {
        Map<Long, JsonObject> best = new HashMap<Long, JsonObject>();
        for (JsonObject sc : rounds) {
            JsonObject b = best.get(sc.get("userId").getAsLong());
            if (b == null || sc.get("passNum").getAsInt() > b.get("passNum").getAsInt()) {
                best.put(sc.get("userId").getAsLong(), sc);
            }
        }
        return best;
    }

    /** The players' best rounds in order, as the client's KsRankInfo numbered from 1. */
    private static List<JsonObject> ranking(StubServer s, List<JsonObject> rounds) {
        List<JsonObject> best = new ArrayList<JsonObject>(best(rounds).values());
        best.sort((x, y) -> x.get("passNum").getAsInt() != y.get("passNum").getAsInt()
                ? y.get("passNum").getAsInt() - x.get("passNum").getAsInt()
                : Long.compare(x.get("passTime").getAsLong(), y.get("passTime").getAsLong()));
        List<JsonObject> ranks = new ArrayList<JsonObject>();
        for (JsonObject sc : best) {
            JsonObject user = s.byId("users", sc.get("userId").getAsLong());
            JsonObject info = new JsonObject();
            info.add("passTime", sc.get("passTime"));
            info.add("passNum", sc.get("passNum"));
            info.addProperty("profileUrl", s.link(StubServer.AVATAR + user.get("id").getAsLong() + "/big"));
            info.add("nickname", user.get("nickname"));
            info.add("userId", user.get("id"));
            info.addProperty("number", ranks.size() + 1);
            ranks.add(info);
        }
        return ranks;
    }

    private static JsonObject own(List<JsonObject> ranks, long uid) {
        for (JsonObject row : ranks) {
            if (row.get("userId").getAsLong() == uid) {
                return row;
            }
        }
        return null;
    }

    private static JsonArray top(List<JsonObject> ranks, int n) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < ranks.size() && i < n; i++) {
            out.add(ranks.get(i));
        }
        return out;
    }

}
