/*
 * Exercises the guestbook screens against the shared StubServer, switching the logged-in account
 * between parent and teacher within one test. teachersGuestbook launches LeaveMessageListActivity
 * through its own start method and waits until the adapter holds a thread count that depends on
 * who is logged in. type focuses the input before setting text, which the comment frame needs. The
 * server is reset after every test, so messages added or deleted by one test do not reach the
 * next.
 */
package com.ralsarex.mobile72.js.activity_new;

import static com.ralsarex.mobile72.js.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.AppTestRunner;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.LeaveMessage;
import com.ralsarex.mobile72.js.data.model.User;
import com.telnenix.api.school.android.ClientException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The guestbook of a user's space — threads, a message left, replied to and deleted; the reply
 * composer.
 */
@RunWith(AppTestRunner.class)
public class LeaveMessageTest {

    private static final long WANGLAOSHI = 1001;

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Resetting after each test puts the seed back for whatever test runs next, including tests in
     * other classes that share the server.
     */
    @After
    public void restoreServer() throws Exception {
        StubServer.shared().reset();
    }

    @Test
    public void aMessageLeftOnATeachersSpaceIsRepliedToByTheTeacher() throws Exception {
        logIn("lijiazhang", 3);
        LeaveMessageListActivity guestbook = teachersGuestbook();
        type(guestbook, "王老师，下周家长会几点开始？");
        guestbook.findViewById(R.id.commit_btn).performClick();
        // The parent sees two threads, so posting makes three, with the new message at position 0.
        waitFor(() -> guestbook.mAdapter.getCount() == 3);
        assertEquals("王老师，下周家长会几点开始？", guestbook.mAdapter.getItem(0).content);

        // Logging in as the teacher replaces the static mUser, so the guestbook built next waits
        // for the teacher's count of three.
        logIn("wanglaoshi", 1);
        LeaveMessageListActivity mine = teachersGuestbook();
        mine.getListView().performItemClick(null, 1, 0);
        LeaveMessageDetailActivity thread = Robolectric.buildActivity(LeaveMessageDetailActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        // The opened thread must hold exactly its one message before the reply is sent.
        waitFor(() -> thread.mAdapter.getCount() == 1);
        type(thread, "下周三下午三点，在一年级(1)班教室。");
        thread.findViewById(R.id.commit_btn).performClick();
        waitFor(() -> thread.mAdapter.getCount() == 2);
        // The reply is appended after the original. It carries the teacher's name and is addressed
        // to the parent, 1003.
        LeaveMessage reply = thread.mAdapter.getItem(1);
        assertEquals("下周三下午三点，在一年级(1)班教室。", reply.content);
        assertEquals("王老师", reply.sendername);
        assertEquals(1003, reply.sendtoid);
    }

    @Test
    public void aDeletedMessageLeavesTheGuestbook() throws Exception {
        logIn("lijiazhang", 3);
        LeaveMessageListActivity guestbook = teachersGuestbook();
        ListView list = guestbook.getListView();
        // The long-click listener is called directly for position 1. The positive button of the
        // alert it raises confirms the deletion.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> guestbook.mAdapter.getCount() == 1);

        // The adapter shrinking shows only the screen; waiting for the server's count too ensures
        // the fresh screen below loads after the deletion is stored.
        waitFor(() -> threads() == 1);
        LeaveMessageListActivity again = teachersGuestbook(1);
        // The only thread left must be guestbook 601.
        assertEquals(601, again.mAdapter.getItem(0).guestbookid);
    }

    @Test
    public void theReplyComposerRefusesAnEmptyReplyAndReturnsATypedOne() {
        // No server is involved: the panel takes the replied-to name from the "replyed_name"
        // extra.
        Intent intent = new Intent(context, MessagePanelActivity.class).putExtra("replyed_name", "王老师");
        MessagePanelActivity panel = Robolectric.buildActivity(MessagePanelActivity.class, intent).setup().get();
        panel.findViewById(R.id.send_btn).performClick();
        // An empty send only shows a toast, and the panel stays open.
        assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(panel.isFinishing());

        ((EditText) panel.findViewById(R.id.input_message)).append("好的，谢谢！");
        panel.findViewById(R.id.send_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(panel).getResultCode());
        // The result text is "回复", then the name from the extra, then ":" and the typed text, so
        // "王老师" and "好的，谢谢！" give "回复王老师:好的，谢谢！".
        assertEquals("回复王老师:好的，谢谢！", shadowOf(panel).getResultIntent().getStringExtra("reply_content"));
    }

    /**
     * type is the login type passed with the token request; the user fetched after it becomes the
     * static mUser that the screens and teachersGuestbook read.
     */
    private void logIn(String username, int type) throws Exception {
        ChmobileApplication.client.getOAuth2AccessToken(context, username, "123456", type);
        ChmobileApplication.mUser = ChmobileApplication.client.getUser(context);
    }

    private LeaveMessageListActivity teachersGuestbook() {
        // The teacher waits for three threads in his own guestbook and any other user for two.
        return teachersGuestbook(ChmobileApplication.mUser.id == WANGLAOSHI ? 3 : 2);
    }

    /** The teacher's guestbook from the teacher's space, loaded with that many threads. */
    private LeaveMessageListActivity teachersGuestbook(int threads) {
        User teacher = new User();
        teacher.id = WANGLAOSHI;
        teacher.nickname = "王老师";
        // A plain activity gives start something to launch from. The intent it records builds the
        // guestbook, so the test uses the same extras that start sets.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LeaveMessageListActivity.start(from, teacher);
        LeaveMessageListActivity guestbook = Robolectric.buildActivity(LeaveMessageListActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        // The wait is on the exact count, so a load with more or fewer threads never satisfies it.
        waitFor(() -> guestbook.mAdapter.getCount() == threads);
        return guestbook;
    }

    /** How many threads the teacher's guestbook has, as the server tells it. */
    private int threads() {
        try {
            // Page 1 with 20 per page covers the seed's threads. A ClientException turns into an
            // AssertionError so the call fits inside a waitFor lambda.
            return ChmobileApplication.client.getParentMessageLeavesV2(context, WANGLAOSHI, 1, 20).data.size();
        } catch (ClientException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Types into the input frame as a user who taps it first (Robolectric's activity reports the
     * focus only when told).
     */
    private static void type(Activity activity, String text) {
        EditText input = (EditText) activity.findViewById(R.id.commont_input);
        input.requestFocus();
        shadowOf(activity).setCurrentFocus(input);
        input.setText(text);
    }
}
