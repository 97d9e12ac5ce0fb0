/*
 * Tests the class circle feed and the growing-up records against StubServer. Each test calls logIn
 * itself, which resets the server and BaseActivity.classIndex, so neither data nor the selected
 * class carries over. The circle is opened with the same action intent the home tile sends. posts
 * reads the feed's data through the header wrapper. row scrolls a post into view and returns its
 * laid-out row, so clicks land on a real view. The tests cover praising and commenting, a praise
 * racing a delete, switching class while the friend tab shows, and a parent's new record with a
 * picture.
 */
package com.ralsarex.mobile72.js.activity_new;

import static com.ralsarex.mobile72.js.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.AppTestRunner;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.Dynamic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class ClassCircleAndGrowingUpTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void logIn(String username, int type) throws Exception {
        StubServer.shared().reset();
        ChmobileApplication.client.getOAuth2AccessToken(context, username, "123456", type);
        ChmobileApplication.mUser = ChmobileApplication.client.getUser(context);
        // classIndex is static. Zeroing it starts the circle on the first class, whatever an
        // earlier test picked.
        BaseActivity.classIndex = 0;
    }

    @Test
    public void teacherSeesTheClassCircleAndCommentsAndPraisesAPost() throws Exception {
        logIn("wanglaoshi", 1);
        // the home tile's intent
        Intent intent = new Intent("com.ralsarex.mobile72.gxchild.action.BJDT").putExtra("class_id", 11L);
        ClassDynamicActivity circle = Robolectric.buildActivity(ClassDynamicActivity.class, intent).setup().get();
        ListView list = (ListView) circle.findViewById(R.id.list);
        // Waits only for the first load; the exact count is not asserted.
        waitFor(() -> posts(list).size() > 0);
        assertEquals("一年级(1)班", ((TextView) circle.findViewById(R.id.title)).getText().toString());

        // the class's members' moods, blogs, albums and the class's growing-up records; not class 2's
        List<String> texts = new ArrayList<String>();
        for (Dynamic post : posts(list)) {
            // Joining the feed type and the description lets each contains check test both at
            // once.
            texts.add(post.feed_type + ":" + post.description);
        }
        assertTrue(texts.contains("2:一年级(1)班的小朋友们在朗诵比赛里得了第一名，为你们骄傲！"));
        assertTrue(texts.contains("2:小明今天自己整理了书包。"));
        assertTrue(texts.contains("1:每天睡前十五分钟，一起读一本书。"));
        assertTrue(texts.contains("2:今天小明第一次自己系好了鞋带，进步很大！"));
        assertTrue(texts.contains("4:一年级(1)班的活动照片"));
        assertFalse(texts.contains("2:二班的孩子们今天学会了认识钟表。"));
        assertEquals("今天小明第一次自己系好了鞋带，进步很大！", posts(list).get(0).description);

        // praise and comment the teacher's own mood
        int pos = texts.indexOf("2:一年级(1)班的小朋友们在朗诵比赛里得了第一名，为你们骄傲！");
        row(list, pos).findViewById(R.id.ll_praise).performClick();
        // row() is called again because the tap rebinds the row; the label already reads as
        // praised before any reload.
        assertEquals("已赞", ((TextView) row(list, pos).findViewById(R.id.good)).getText().toString());
        row(list, pos).findViewById(R.id.ll_comment).performClick();
        // Idling lets the comment frame the tap posted become shown and focused before the check.
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = (EditText) circle.findViewById(R.id.commont_input);
        assertTrue(input.isShown() && input.isFocused());
        // Robolectric's Activity.getCurrentFocus() reports only what a test sets, not the window's focus
        shadowOf(circle).setCurrentFocus(input);
        input.setText("孩子们真棒！");
        circle.findViewById(R.id.commit_btn).performClick();

        // the list reloads from the server: the comment and the praise are there
        waitFor(() -> posts(list).get(pos).comments.comment.size() == 1);
        View post = row(list, pos);
        ViewGroup comments = (ViewGroup) post.findViewById(R.id.child_frame);
        assertEquals(1, comments.getChildCount());
        assertEquals("王老师: 孩子们真棒！",
                ((TextView) comments.getChildAt(0).findViewById(R.id.reply)).getText().toString());
        assertTrue(posts(list).get(pos).isPraisedByMe);
        assertEquals("已赞", ((TextView) post.findViewById(R.id.good)).getText().toString());
        assertEquals("王老师", ((TextView) post.findViewById(R.id.give_good_names)).getText().toString());
    }

    @Test
    public void aPraiseTappedWhileAPostIsBeingDeletedLeavesThatOtherPost() throws Exception {
        logIn("wanglaoshi", 1);
        Intent intent = new Intent("com.ralsarex.mobile72.gxchild.action.BJDT").putExtra("class_id", 11L);
        ClassDynamicActivity circle = Robolectric.buildActivity(ClassDynamicActivity.class, intent).setup().get();
        ListView list = (ListView) circle.findViewById(R.id.list);
        waitFor(() -> posts(list).size() > 0);
        List<String> texts = new ArrayList<String>();
        for (Dynamic post : posts(list)) {
            texts.add(post.description);
        }
        int mine = texts.indexOf("一年级(1)班的小朋友们在朗诵比赛里得了第一名，为你们骄傲！");
        int other = texts.indexOf("小明今天自己整理了书包。");

        // the requests wait until both taps are made: delete the teacher's post, then praise another
        List<Runnable> requests = new ArrayList<Runnable>();
        // Routes AsyncTask work into this list instead of running it, so both requests are queued
        // before either reaches the server.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        row(list, mine).findViewById(R.id.ll_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        row(list, other).findViewById(R.id.ll_praise).performClick();
        // Restores the normal executor before the queued requests run.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Runs the delete and then the praise, in tap order, on a background thread, leaving the
        // main looper free for waitFor.
        new Thread(() -> requests.forEach(Runnable::run)).start();

        // One post fewer means the delete took effect. The next checks show the praised post
        // survived, even though its index moved.
        waitFor(() -> posts(list).size() == texts.size() - 1);
        assertFalse(posts(list).stream().anyMatch(p -> p.description.equals(texts.get(mine))));
        assertTrue(posts(list).stream().anyMatch(p -> p.description.equals(texts.get(other))));
    }

    @Test
    public void anotherClassPickedWhileTheFriendTabShowsIsWhatTheClassTabThenLists() throws Exception {
        logIn("wanglaoshi", 1);
        Intent intent = new Intent("com.ralsarex.mobile72.gxchild.action.BJDT").putExtra("class_id", 11L);
        ClassDynamicActivity circle = Robolectric.buildActivity(ClassDynamicActivity.class, intent).setup().visible().get();
        ListView list = (ListView) circle.findViewById(R.id.list);
        waitFor(() -> posts(list).size() > 0);
        // Switches to the friend tab first, so the class is changed while the class tab is hidden.
        circle.findViewById(R.id.rb_friend).performClick();
        circle.findViewById(R.id.title).performClick();
        // The title opens a PopupWindow listing the classes; Robolectric keeps the latest popup on
        // the application's shadow.
        ListView classes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.class_listview);
        // Position 1 picks the second class in the popup.
        classes.performItemClick(null, 1, 0);
        // Returning to the class tab must load the class picked while the other tab showed.
        circle.findViewById(R.id.rb_class).performClick();
        waitFor(() -> posts(list).stream().anyMatch(p -> "二班的孩子们今天学会了认识钟表。".equals(p.description)));
        assertFalse(posts(list).stream().anyMatch(p -> "小明今天自己整理了书包。".equals(p.description)));
        assertEquals("一年级(2)班", ((TextView) circle.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void parentWritesARecordWithAPictureThatShowsFirstOnTheGrowingUpTab() throws Exception {
        logIn("lijiazhang", 3);
        YxtGrowingupNewActivity write = Robolectric.buildActivity(YxtGrowingupNewActivity.class).setup().get();
        TextView child = (TextView) write.findViewById(R.id.curStudentTextView);
        // The child's name comes from the server, so its appearance marks the screen as loaded.
        waitFor(() -> "小明".equals(child.getText().toString()));
        assertEquals("写记录", ((TextView) write.findViewById(R.id.title)).getText().toString());

        // the add cell → "from the gallery" → a picture
        GridView pics = (GridView) write.findViewById(R.id.pic_grid);
        // With no pictures yet, position 0 is the add cell; the adapter view's shadow clicks it by
        // position.
        shadowOf(pics).performItemClick(0);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the choice dialog leads to a gallery pick, as the next assertion checks.
        shadowOf(choice).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(write).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(0xf0, 0x80, 0x30));
        // A 64x64 PNG in the app's files directory serves as the picked picture.
        File file = new File(context.getFilesDir(), "drawing.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(write).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ((EditText) write.findViewById(R.id.content)).setText("小明画了一幅画送给妈妈。");
        write.findViewById(R.id.titlebtn_send).performClick();
        // The screen finishes only once the record has been sent.
        waitFor(write::isFinishing);

        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        // The fl_menu_3 tile shows the records list that is read next.
        home.findViewById(R.id.fl_menu_3).performClick();
        ListView records = (ListView) home.findViewById(R.id.svList);
        // Four records once the new one is in, with the newest at item 0.
        waitFor(() -> records.getAdapter().getCount() == 4);
        Dynamic newest = (Dynamic) records.getAdapter().getItem(0);
        assertEquals("小明画了一幅画送给妈妈。", newest.description);
        assertEquals(1, newest.attachment.size());
        // The record is credited to user 1003, the logged-in parent.
        assertEquals(1003, newest.user.id);
    }

    private static List<Dynamic> posts(ListView list) {
        // The refresh header makes the list wrap its adapter, so the posts come from the wrapped
        // adapter and carry no header offset.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        List<Dynamic> posts = new ArrayList<Dynamic>();
        for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) {
            posts.add((Dynamic) adapter.getWrappedAdapter().getItem(i));
        }
        return posts;
    }

    /** The shown row of the post at pos (the list's position 0 is its refresh header). */
    private static View row(ListView list, int pos) {
        // For example, pos 3 selects list position 4 and idles so the list lays out around it. If
        // the first visible position is then 2, the row is child 3 (4 - 2 + 1).
        list.setSelection(pos + 1);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(pos + 1 - list.getFirstVisiblePosition());
    }
}
