/*
 * Exercises the school-information activities under Robolectric against the stub server. These
 * cover notices and their search, education news with comments and links, events, the weekly
 * cookbook, the door code and the data offer. Each test logs in through logIn with an account name
 * and type, and the server is reset after each test. Some tests hold background work back or
 * release it by overriding ShadowPausedAsyncTask's executor, and set it back to null afterwards.
 * The helpers read view text, decode the door's QR bitmap with ZXing and find the ViewPager page
 * that is on screen.
 */
package com.ralsarex.mobile72.js.activity_new;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static com.ralsarex.mobile72.js.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.AppTestRunner;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.Clazz;
import com.ralsarex.mobile72.js.data.model.SchoolNotice;
import com.ralsarex.mobile72.js.data.model.V2EduNewsData;
import com.ralsarex.mobile72.js.widget.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubserver.StubServer;

/** School information: notices, edu news, events, the cookbook, the door code and the free data offer. */
@RunWith(AppTestRunner.class)
public class SchoolInfoTest {

    /**
     * The Robolectric application, used as the Context for client calls and intents.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private void logIn(String user, int type) throws Exception {
        // The token comes before the user, which is kept in the static mUser. classIndex is
        // static, so it is set to 0 here, making every test start on the first class.
        ChmobileApplication.client.getOAuth2AccessToken(context, user, "123456", type);
        ChmobileApplication.mUser = ChmobileApplication.client.getUser(context);
        BaseActivity.classIndex = 0;
    }

    @After
    public void restoreServer() throws Exception {
        // Tests change server data such as sign-ups, comments and news links, so the seeded state
        // is restored for the next test.
        StubServer.shared().reset();
    }

    @Test
    public void theSchoolsNoticesListNewestFirstAndASearchedOneOpens() throws Exception {
        logIn("lijiazhang", 3);
        SchoolNoticeListActivity list = Robolectric.buildActivity(SchoolNoticeListActivity.class).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> rows.getAdapter().getCount() == 1 + 5); // the pull header and the school's five
        // Position 1, just below the header, holds the newest notice.
        assertEquals("寒假放假通知", ((SchoolNotice) rows.getItemAtPosition(1)).title);

        ((EditText) list.findViewById(R.id.searchEditText)).setText("考试");
        list.findViewById(R.id.searchButton).performClick();
        // isSearch is a static flag on the list activity; once it is true the search results are
        // in the list.
        waitFor(() -> SchoolNoticeListActivity.isSearch);
        ListView found = ((PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
        // The header plus the single notice that matches the search.
        assertEquals(1 + 1, found.getAdapter().getCount());
        // Clicking position 1 starts the show activity for the found notice, and its intent is
        // opened next.
        found.performItemClick(null, 1, 0);

        Intent open = shadowOf(list).getNextStartedActivity();
        SchoolNoticeShowActivity show = Robolectric.buildActivity(SchoolNoticeShowActivity.class, open).setup().get();
        // The title is waited for because the notice's detail loads in the background.
        waitFor(() -> "期末考试安排".equals(text(show, R.id.title)));
        assertEquals("2026-12-10 16:00:00", text(show, R.id.datetime));
        assertEquals("一年级期末考试定于1月15日、16日进行，考试科目为语文、数学，请家长督促孩子认真复习。", text(show, R.id.content));
    }

    @Test
    public void aSearchWithNoResultOrANoticeOpenedFromASearchLeavesTheSchoolsNoticesListed() throws Exception {
        logIn("lijiazhang", 3);
        SchoolNoticeListActivity list = Robolectric.buildActivity(SchoolNoticeListActivity.class).setup().visible().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> rows.getAdapter().getCount() == 1 + 5);
        EditText search = list.findViewById(R.id.searchEditText);
        search.setText("运动会");
        list.findViewById(R.id.searchButton).performClick();
        // A search with no match shows a toast and must leave the school's five notices in place.
        waitFor(() -> "没有找到你搜索的内容!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1 + 5, rows.getAdapter().getCount());

        search.setText("考试");
        list.findViewById(R.id.searchButton).performClick();
        waitFor(() -> SchoolNoticeListActivity.isSearch);
        rows.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // After a notice is opened from a search, the list shows the school's notices again. Both
        // the adapter count and the ListView's own count must be back to 1 + 5.
        assertEquals(1 + 5, rows.getAdapter().getCount());
        assertEquals(1 + 5, rows.getCount());
    }

    @Test
    public void aNewsItemOpensOnItsArticleWithItsCommentsAndANewCommentShows() throws Exception {
        logIn("lijiazhang", 3);
        EduNewsListActivity news = Robolectric.buildActivity(EduNewsListActivity.class).setup().get();
        ListView items = news.findViewById(R.id.listView);
        waitFor(() -> items.getAdapter().getCount() == 6); // all six sections are subscribed at first
        // getView with a null convert view builds the row directly, so its fields can be read
        // without a layout pass.
        View row = items.getAdapter().getView(4, null, items);
        assertEquals("如何陪孩子阅读", ((TextView) row.findViewById(R.id.itemTitle)).getText().toString());
        assertEquals("幼儿启蒙", ((TextView) row.findViewById(R.id.itemType)).getText().toString());
        // Clicking position 4 starts the show activity for that news item.
        items.performItemClick(row, 4, 0);

        Intent open = shadowOf(news).getNextStartedActivity();
        EduNewsShowActivity show = Robolectric.buildActivity(EduNewsShowActivity.class, open).setup().get();
        ListView comments = show.findViewById(R.id.commentListView);
        waitFor(() -> comments.getAdapter().getCount() == 1 + 2); // the article and its two comments
        assertEquals("如何陪孩子阅读", text(show, R.id.titleTextView));
        // Position 0 is the article, so the first comment is at position 1.
        assertEquals("请问王老师有推荐的绘本书单吗？", commentText(comments, 1));

        show.findViewById(R.id.btnWrite).performClick();
        Dialog write = ShadowDialog.getLatestDialog();
        ((EditText) write.findViewById(R.id.writeContentEditText)).setText("谢谢分享，收藏了。");
        write.findViewById(R.id.btnSendComment).performClick();
        waitFor(() -> "评论成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))
                && comments.getAdapter().getCount() == 1 + 3);
        // The new comment takes position 1, ahead of the two older ones.
        assertEquals("谢谢分享，收藏了。", commentText(comments, 1));
    }

    @Test
    public void aNewsLinkWithNoBlogNumberOpensInTheBrowserAndOneWithMoreParametersOnItsBlog() throws Exception {
        logIn("lijiazhang", 3);
        // Item 1101's link has no blogId, while 1102's carries userId, blogId and an extra from
        // parameter.
        linkNews("1101", "http://edu.jsedu.example/space/1001");
        linkNews("1102", "http://edu.jsedu.example/blog.do?userId=1001&blogId=301&from=app");
        EduNewsShowActivity space = news(1101, "如何陪孩子阅读").setup().get();
        Intent[] browser = new Intent[1];
        // The item whose link has no blog number hands its link to another activity, whose data
        // string is the link itself.
        waitFor(() -> (browser[0] = shadowOf(space).getNextStartedActivity()) != null);
        assertEquals("http://edu.jsedu.example/space/1001", browser[0].getDataString());

        EduNewsShowActivity blog = news(1102, "一年级新生入学适应小贴士").setup().get();
        // The item whose link has a blog number loads that blog's text into the content view.
        waitFor(() -> text(blog, R.id.contentTextView).contains("每天和孩子聊聊学校里的事。"));
    }

    @Test
    public void aNewsItemSharedToWeChatBeforeItsArticleLoadsCarriesTheNewsTitle() throws Exception {
        logIn("lijiazhang", 3);
        // installed makes the share path run, and lastReq records the request it sends; both are
        // restored in finally.
        WXAPIFactory.installed = true;
        // An executor that drops every task, so the article never loads and the title can come
        // only from the item in the intent.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the article has not come yet
        try {
            EduNewsShowActivity show = news(1102, "一年级新生入学适应小贴士").setup().get();
            show.findViewById(R.id.btnMenu).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnWeixin).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.shareButton).performClick();
            // The share request's message title must be the news title from the intent.
            assertEquals("一年级新生入学适应小贴士", ((SendMessageToWX.Req) WXAPIFactory.lastReq).message.title);
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
            WXAPIFactory.installed = false;
        }
    }

    /** Gives a news item on the server another source link (the server's Gson is not the sandbox's). */
    private static void linkNews(String id, String link) throws Exception {
        // Reflection calls find(table, key, value) on the server, which returns the eduInfos row
        // with that eduinfoid; addProperty then sets its sourcelink.
        Object row = StubServer.class.getMethod("find", String.class, String.class, String.class)
                .invoke(StubServer.shared(), "eduInfos", "eduinfoid", id);
        row.getClass().getMethod("addProperty", String.class, String.class).invoke(row, "sourcelink", link);
    }

    /**
     * Returns the controller before setup, so a caller can change the executor before the activity
     * starts loading.
     */
    private ActivityController<EduNewsShowActivity> news(long id, String title) {
        V2EduNewsData item = new V2EduNewsData();
        item.eduinfoid = id;
        item.eduinfotitle = title;
        // The item travels as the extra edudata, carrying only the id and the title.
        return Robolectric.buildActivity(EduNewsShowActivity.class, new Intent().putExtra("edudata", item));
    }

    @Test
    public void signingUpForAnEventRaisesItsCount() throws Exception {
        logIn("wanglaoshi", 1);
        Intent event = new Intent(context, ActDetailActivity.class).putExtra("id", 1201L);
        ActDetailActivity detail = Robolectric.buildActivity(ActDetailActivity.class, event).setup().get();
        // Waits for the seeded 12 sign-ups before signing up.
        waitFor(() -> "12人已报名".equals(text(detail, R.id.join_num_btn)));

        detail.findViewById(R.id.take_in).performClick();
        waitFor(() -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));

        ActDetailActivity again = Robolectric.buildActivity(ActDetailActivity.class, event).setup().get();
        // A fresh activity for the same event must show 13, a count read back from the server.
        waitFor(() -> "13人已报名".equals(text(again, R.id.join_num_btn)));
    }

    @Test
    public void eventsLeftAndReopenedWhileTheyLoadAreListedOnce() throws Exception {
        logIn("lijiazhang", 3);
        // The number of events the server returns, asked for directly, so the expected row count
        // does not hard-code it.
        int shown = ChmobileApplication.client.getRainbowAction(context, -1, 0, 1, 2, 0, 10).act_params.size();
        // the first load waits until the user has left the list and come back
        List<Runnable> requests = new ArrayList<Runnable>();
        // Every request the activity queues is kept rather than run.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        ActivityController<ActActivity> events = Robolectric.buildActivity(ActActivity.class).setup();
        events.pause().stop().restart().start().resume();
        // Later tasks run normally again, while the kept ones still wait.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The kept loads run on a separate thread and are joined. Idling the main looper then
        // delivers their results to the list.
        Thread load = new Thread(() -> requests.forEach(Runnable::run));
        load.start();
        load.join();
        shadowOf(Looper.getMainLooper()).idle();
        // Header, the events and a footer. With 10 events that is 12 rows, and a second copy of
        // the list would make it 22.
        assertEquals(1 + shown + 1, ((ListView) events.get().findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void aPictureInAnEventsTextIsShown() throws Exception {
        logIn("lijiazhang", 3);
        Intent event = new Intent(context, ActDetailActivity.class).putExtra("id", 1201L);
        ActDetailActivity detail = Robolectric.buildActivity(ActDetailActivity.class, event).setup().get();
        TextView content = detail.findViewById(R.id.act_content);
        // The text becomes Spanned once the content with its picture has been parsed.
        waitFor(() -> content.getText() instanceof Spanned);
        Spanned text = (Spanned) content.getText();
        Bitmap picture = ((BitmapDrawable) text.getSpans(0, text.length(), ImageSpan.class)[0].getDrawable()).getBitmap();
        // The centre pixel of the first ImageSpan's bitmap must be the expected colour, which
        // shows the real picture was loaded.
        assertEquals(Color.rgb(0xc0, 0x50, 0x30), picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
    }

    @Test
    public void theCookbookOpensOnTodayAndShowsEachDayOfTheClasssWeek() throws Exception {
        logIn("lijiazhang", 3);
        CookBookActivity cookbook = Robolectric.buildActivity(CookBookActivity.class).setup().get();
        ViewPager days = cookbook.findViewById(R.id.viewpager);
        // Calendar numbers Sunday 1 to Saturday 7, so adding 5 and taking mod 7 maps Monday (2) to
        // 0, Saturday (7) to 5 and Sunday (1) to 6.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7; // Monday 0 .. Sunday 6
        // Waits for the class title, the pager on today's page and that page's breakfast to be
        // filled.
        waitFor(() -> "一年级(1)班".equals(text(cookbook, R.id.title)) && days.getCurrentItem() == today
                && !text(shown(days), R.id.m1).isEmpty());

        String[] breakfast = {"小米粥", "牛奶", "豆浆", "南瓜粥", "牛奶", "馄饨", "八宝粥"};
        String[] lunch = {"红烧鸡腿", "土豆烧牛肉", "糖醋里脊", "清蒸鱼", "可乐鸡翅", "红烧肉", "凉拌黄瓜"};
        String[] supper = {"番茄鸡蛋面", "菜肉馄饨", "小米粥", "鸡丝面", "南瓜饭", "米饭", "皮蛋瘦肉粥"};
        for (int day = 0; day < 7; day++) {
            // Jumps without animation, then idles so the pages are laid out before shown picks
            // one.
            days.setCurrentItem(day, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(breakfast[day], text(shown(days), R.id.m1));
            assertEquals(lunch[day], text(shown(days), R.id.a2));
            assertEquals(supper[day], text(shown(days), R.id.e1));
        }
    }

    @Test
    public void aUserWithNoClassOpensAnEmptyCookbook() throws Exception {
        logIn("lijiazhang", 3);
        // An empty class list reaches the cookbook through the static mUser.
        ChmobileApplication.mUser.clazz = new ArrayList<Clazz>();
        CookBookActivity cookbook = Robolectric.buildActivity(CookBookActivity.class).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Once the loading dialog closes and the looper is idle, the shown page's breakfast must
        // be empty.
        waitFor(() -> !loading.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(shown(cookbook.findViewById(R.id.viewpager)), R.id.m1));
    }

    @Test
    public void theDoorsQrCodeReadsAsThePasswordShownAndANewOneAsTheNewPassword() throws Exception {
        logIn("lijiazhang", 3);
        ElectronicDoorActivity door = Robolectric.buildActivity(ElectronicDoorActivity.class).setup().get();
        // The code drawn in the image must read as the password shown in the text view.
        assertEquals(text(door, R.id.tv_dynamic_password_number), qrText(door));

        door.findViewById(R.id.menuButton).performClick();
        // The menu dialog's re-get button makes a new password; the QR code must read as that one.
        ShadowDialog.getLatestDialog().findViewById(R.id.reGetButton).performClick();
        String password = text(door, R.id.tv_dynamic_password_number);
        assertEquals(password, qrText(door));
    }

    @Test
    public void theFreeDataOfferOpensTheOperatorsPageWithTheEncryptedPhone() throws Exception {
        logIn("lijiazhang", 3);
        GetFlowActivity flow = Robolectric.buildActivity(GetFlowActivity.class).setup().get();
        flow.findViewById(R.id.getflowbtn).performClick();
        Intent[] page = new Intent[1];
        waitFor(() -> (page[0] = shadowOf(flow).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, page[0].getAction());
        // The ph query parameter must be present and must not contain the user's dn in plain form.
        String phone = page[0].getData().getQueryParameter("ph");
        assertTrue(phone.length() > 0);
        assertFalse(phone.contains(ChmobileApplication.mUser.dn));
    }

    private static String qrText(Activity door) throws Exception {
        ImageView code = door.findViewById(R.id.tv_my_two_dimension_code_pic);
        // The image view holds a BitmapDrawable whose bitmap is decoded below.
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // The ARGB pixels go through luminance, then a hybrid binarizer, into ZXing's QR reader,
        // which returns the decoded text.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
                .getText();
    }

    /** The day page the pager shows: the one at its scroll position. */
    private static View shown(ViewPager pager) {
        // Pages sit side by side one pager width apart, so with width 480 page 2 has its left edge
        // at 960. A page that is not laid out fails with an AssertionError.
        int item = pager.getCurrentItem();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getWidth() * item) {
                return page;
            }
        }
        throw new AssertionError("page " + item + " is not laid out");
    }

    private static String commentText(ListView comments, int position) {
        // Builds the row at that position without layout and reads its content view.
        View row = comments.getAdapter().getView(position, null, comments);
        return ((TextView) row.findViewById(R.id.content)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
