/*
 * Exercises the blog list and detail screens against StubServer under two accounts: a parent reads
 * and comments on a teacher's blog, and the teacher deletes one of their own. Each test logs in
 * through the shared client and opens the list via its static start method and a host activity's
 * recorded intent. It then opens a detail the same way. Pausing and resuming the list controller
 * makes it fetch again, so server-side changes show up. Server data is reset after each test.
 */
package com.ralsarex.mobile72.js.activity_new;

import static com.ralsarex.mobile72.js.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.AppTestRunner;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.LayeringCommentV2;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.widget.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** A user's blogs listed, read, commented and deleted. */
@RunWith(AppTestRunner.class)
public class BlogTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void restoreServer() throws Exception {
        StubServer.shared().reset();
    }

    @Test
    public void aParentReadsAndCommentsATeachersBlog() throws Exception {
        logIn("lijiazhang", 3);
        // A user built by hand with only an id and a nickname is enough for the list to fetch the
        // blogs and title itself.
        User teacher = new User();
        teacher.id = 1001;
        teacher.nickname = "王老师";
        ActivityController<BlogListActivity> blogs = blogsOf(teacher);
        BlogListActivity list = blogs.get();
        assertEquals("王老师的日志", ((TextView) list.findViewById(R.id.title_text)).getText().toString());

        // List row 2 maps to adapter item 1. Row 1, the newest blog, is adapter item 0, as the
        // delete test shows.
        BlogDetailActivity detail = open(list, 2, "一年级新生入学适应小贴士");
        assertTrue(head(detail, R.id.content).contains("每天和孩子聊聊学校里的事。"));
        detail.findViewById(R.id.give_comment).performClick();
        type(detail, "学到了，今晚就试试。");
        detail.findViewById(R.id.commit_btn).performClick();
        ListView comments = list(detail);
        // Three rows: the pull header, the blog's head and the one new comment at position 2.
        waitFor(() -> comments.getCount() == 3);
        assertEquals("学到了，今晚就试试。", ((LayeringCommentV2) comments.getItemAtPosition(2)).content);

        // Resuming makes the list fetch again, so the comment and view counts come back from the
        // server.
        blogs.pause().resume();
        // Adapter item 1 is the blog opened from list row 2, because the list view counts one row
        // more than the adapter.
        waitFor(() -> list.mAdapter.getItem(1).commentcount == 1);
        assertEquals(37, list.mAdapter.getItem(1).viewcount);
    }

    @Test
    public void aDeletedBlogLeavesItsWritersList() throws Exception {
        logIn("wanglaoshi", 1);
        ActivityController<BlogListActivity> blogs = blogsOf(ChmobileApplication.mUser);
        BlogListActivity list = blogs.get();
        BlogDetailActivity detail = open(list, 1, "如何陪孩子阅读");

        detail.findViewById(R.id.delete).performClick();
        // Confirms the delete dialog. The detail finishes once the server has answered, which the
        // wait then observes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(detail::isFinishing);

        blogs.pause().resume();
        // After the refetch only the other blog remains, at adapter item 0.
        waitFor(() -> list.mAdapter.getCount() == 1);
        assertEquals("一年级新生入学适应小贴士", list.mAdapter.getItem(0).blogtitle);
    }

    private void logIn(String username, int type) throws Exception {
        // Each login replaces the shared client's token and the global user that all the screens
        // read.
        ChmobileApplication.client.getOAuth2AccessToken(context, username, "123456", type);
        ChmobileApplication.mUser = ChmobileApplication.client.getUser(context);
    }

    /** The user's blog list, loaded (the teacher has two blogs). */
    private ActivityController<BlogListActivity> blogsOf(User user) {
        // A bare host activity records the intent that BlogListActivity.start fires.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        BlogListActivity.start(from, user);
        ActivityController<BlogListActivity> blogs = Robolectric.buildActivity(BlogListActivity.class,
                shadowOf(from).getNextStartedActivity()).setup();
        // The teacher has two blogs, so the load is done when the adapter holds two.
        waitFor(() -> blogs.get().mAdapter.getCount() == 2);
        return blogs;
    }

    /** The blog at a row of the list (row 1 is the newest), opened and loaded. */
    private static BlogDetailActivity open(BlogListActivity list, int row, String title) {
        list.getListView().performItemClick(null, row, 0);
        BlogDetailActivity detail = Robolectric.buildActivity(BlogDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // The head's title appears only once the blog has loaded, so matching it also checks that
        // the right blog opened.
        waitFor(() -> title.equals(head(detail, R.id.title)));
        return detail;
    }

    /**
     * Types into the comment frame's input as a user who taps it first (Robolectric's activity
     * reports the focus only when told).
     */
    private static void type(Activity activity, String text) {
        EditText input = (EditText) activity.findViewById(R.id.commont_input);
        input.requestFocus();
        shadowOf(activity).setCurrentFocus(input);
        input.setText(text);
    }

    /** The detail's list: the pull header, the blog's head, then its comments. */
    private static ListView list(BlogDetailActivity detail) {
        return ((PullToRefreshListView) detail.findViewById(R.id.pull_to_refresh_list)).getRefreshableView();
    }

    /** A text of the blog's head (the title bar has a "title" too). */
    private static String head(BlogDetailActivity detail, int id) {
        // Searching the list instead of the activity avoids the title bar's view with the same id.
        // It is null until the head row is laid out.
        TextView view = (TextView) list(detail).findViewById(id);
        return view == null ? null : view.getText().toString();
    }
}
