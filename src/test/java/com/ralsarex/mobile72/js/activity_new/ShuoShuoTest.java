/*
 * Tests the mood screens against the shared StubServer, which is reset after each test so that
 * moods, comments and praises posted by one test do not reach the next. Tests log in as the parent
 * or the teacher, open the list through myMoods or the teacher's mood through teachersMood, and
 * hand each recorded intent to Robolectric to build the next screen. praisers and myMoodCount read
 * counts through the client, so waits check the server as well as the screen. The picture test
 * writes a one-colour PNG, returns it as a gallery pick, then downloads the served image and
 * checks a pixel's colour.
 */
package com.ralsarex.mobile72.js.activity_new;

import static com.ralsarex.mobile72.js.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.AppTestRunner;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.LayeringCommentV2;
import com.ralsarex.mobile72.js.data.model.ShuoShuoBeanNew;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.widget.PullToRefreshListView;
import com.telnenix.api.school.android.ClientException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import stubserver.StubServer;

/** Moods written, listed, read, commented, praised and deleted. */
@RunWith(AppTestRunner.class)
public class ShuoShuoTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void server() throws Exception {
        server = StubServer.shared();
    }

    @After
    public void restoreServer() {
        server.reset();
    }

    @Test
    public void aMoodWrittenWithAPictureShowsInTheWritersListAndItsDetail() throws Exception {
        logIn("lijiazhang");
        ActivityController<ShuoShuoListActivity> moods = myMoods();
        ShuoShuoListActivity list = moods.get();
        list.findViewById(R.id.menu).performClick();
        WriteShuoshuoActivity write = Robolectric.buildActivity(WriteShuoshuoActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();

        // the add tile, then "from the gallery"
        ((GridView) write.findViewById(R.id.pic_grid)).performItemClick(null, 0, 0);
        // Item 1 of the choice dialog is the gallery. No picker runs, so the result is delivered
        // by hand with receiveResult and a file Uri.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(write).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(write).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture(Color.rgb(0xd0, 0x40, 0x30)))));
        ((EditText) write.findViewById(R.id.content)).setText("周末带小明去看了菊花展");
        write.findViewById(R.id.titlebtn_send).performClick();
        // The writer finishing is the sign that the post came back from the server.
        waitFor(write::isFinishing);

        // Pausing and resuming the list makes it load again, and the new mood joins the seed's two
        // at position 0.
        moods.pause().resume();
        waitFor(() -> list.mAdapter.getCount() == 3);
        ShuoShuoBeanNew mood = list.mAdapter.getItem(0);
        assertEquals("周末带小明去看了菊花展", mood.message);

        // Position 1 opens the new mood's detail, as the content check that follows confirms.
        list.getListView().performItemClick(null, 1, 0);
        ShuoShuoDetailNew detail = Robolectric.buildActivity(ShuoShuoDetailNew.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        waitFor(() -> "周末带小明去看了菊花展".equals(text(detail, R.id.content)));
        ImageView pic = (ImageView) detail.findViewById(R.id.pic);
        waitFor(() -> pic.getDrawable() != null);
        // Pixel (10, 10) of the served image must be within 12 of the picked colour in each
        // channel, so the test still passes if the image was re-encoded.
        int pixel = served(mood.image_url_web).getPixel(10, 10);
        assertTrue(Math.abs(Color.red(pixel) - 0xd0) < 12 && Math.abs(Color.green(pixel) - 0x40) < 12
                && Math.abs(Color.blue(pixel) - 0x30) < 12);
    }

    @Test
    public void aCommentAndAPraiseOnAMoodShowToItsWriter() throws Exception {
        logIn("lijiazhang");
        ShuoShuoDetailNew detail = teachersMood();
        detail.findViewById(R.id.give_comment).performClick();
        type(detail, "孩子们真棒！");
        detail.findViewById(R.id.commit_btn).performClick();
        // The detail list has two rows before its comments, so a count of 3 means the new comment
        // is in.
        waitFor(() -> comments(detail).getCount() == 3);
        detail.findViewById(R.id.good).performClick();
        // The praise button's text changes at once; the server's praiser count is then polled
        // separately.
        assertEquals("已赞", text(detail, R.id.good));
        waitFor(() -> praisers(203) == 1);

        logIn("wanglaoshi");
        ShuoShuoDetailNew mine = teachersMood();
        // As the writer, the teacher must see the parent's comment and his name among the
        // praisers.
        waitFor(() -> comments(mine).getCount() == 3 && "小明爸爸".equals(text(mine, R.id.give_good_names)));
        LayeringCommentV2 comment = (LayeringCommentV2) comments(mine).getItemAtPosition(2);
        assertEquals("孩子们真棒！", comment.content);
        assertEquals("小明爸爸", comment.srcUserName);
        // The teacher has not praised the mood himself, so his button still reads 赞.
        assertEquals("赞", text(mine, R.id.good));
    }

    @Test
    public void aDeletedMoodLeavesTheWritersList() throws Exception {
        logIn("lijiazhang");
        ActivityController<ShuoShuoListActivity> moods = myMoods();
        ShuoShuoListActivity list = moods.get();
        list.getListView().performItemClick(null, 1, 0);
        ShuoShuoDetailNew detail = Robolectric.buildActivity(ShuoShuoDetailNew.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        waitFor(() -> "小明今天自己整理了书包。".equals(text(detail, R.id.content)));

        detail.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list is resumed only once the detail has finished and the server reports one mood
        // left, so the reload sees the deletion.
        waitFor(() -> detail.isFinishing() && myMoodCount() == 1);

        moods.pause().resume();
        waitFor(() -> list.mAdapter.getCount() == 1);
        // The mood that remains must be 204.
        assertEquals(204, list.mAdapter.getItem(0).id);
    }

    @Test
    public void aMoodThatMentionsATeacherAndNamesTheClassShowsInTheList() throws Exception {
        logIn("lijiazhang");
        // The mood is posted through the client with no picture, so only the list's display of the
        // @-mention and the class name is tested.
        ChmobileApplication.client.addShuoshuoV3a(context, "@王老师(1001) 谢谢您对一年级(1)班的照顾", null);
        ShuoShuoListActivity list = Robolectric.buildActivity(ShuoShuoListActivity.class,
                new Intent(context, ShuoShuoListActivity.class).putExtra("user", ChmobileApplication.mUser)).setup().get();
        waitFor(() -> list.mAdapter.getCount() == 3);
        ListView rows = list.getListView();
        // getChildAt reads laid-out views, so the rows are waited for as well as the adapter;
        // child 1 holds the new mood's text.
        waitFor(() -> rows.getChildCount() > 2);
        assertEquals("@王老师(1001) 谢谢您对一年级(1)班的照顾", ((TextView) rows.getChildAt(1).findViewById(R.id.content_text)).getText().toString());
    }

    /** The parent lijiazhang (type 3) or the teacher wanglaoshi (type 1). */
    private void logIn(String username) throws Exception {
        ChmobileApplication.client.getOAuth2AccessToken(context, username, "123456", "lijiazhang".equals(username) ? 3 : 1);
        ChmobileApplication.mUser = ChmobileApplication.client.getUser(context);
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

    /** How many praised the mood, as the server tells it. */
    private int praisers(long moodId) {
        try {
            // 9002 is passed to getPraiseList as it stands. A ClientException becomes an
            // AssertionError so the call fits inside a waitFor lambda.
            return ChmobileApplication.client.getPraiseList(context, 9002, moodId).data.praiseList.size();
        } catch (ClientException e) {
            throw new AssertionError(e);
        }
    }

    /** How many moods the logged-in user has, as the server tells it. */
    private int myMoodCount() {
        try {
            // Page 1 with 20 per page covers the seed's moods.
            return ChmobileApplication.client.getShuoshuoNew(context, ChmobileApplication.mUser.id, 1, 20).data.size();
        } catch (ClientException e) {
            throw new AssertionError(e);
        }
    }

    /** The logged-in user's moods, loaded (the seed gives the parent two). */
    private ActivityController<ShuoShuoListActivity> myMoods() {
        // The controller is returned rather than only the activity, so tests can pause and resume
        // it to make the list reload.
        ActivityController<ShuoShuoListActivity> moods = Robolectric.buildActivity(ShuoShuoListActivity.class,
                new Intent(context, ShuoShuoListActivity.class).putExtra("user", ChmobileApplication.mUser)).setup();
        waitFor(() -> moods.get().mAdapter.getCount() == 2);
        return moods;
    }

    /** The detail of the teacher's mood 203, loaded. */
    private ShuoShuoDetailNew teachersMood() {
        User teacher = new User();
        teacher.id = 1001;
        teacher.nickname = "王老师";
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // start builds the intent for mood 203 of the teacher; the content prefix waited on shows
        // it has loaded.
        ShuoShuoDetailNew.start(from, teacher, 203);
        ShuoShuoDetailNew detail = Robolectric.buildActivity(ShuoShuoDetailNew.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        waitFor(() -> text(detail, R.id.content).startsWith("一年级(1)班的小朋友们"));
        return detail;
    }

    /** The detail's list: the pull header, the mood's head, then its comments. */
    private static ListView comments(ShuoShuoDetailNew detail) {
        // getRefreshableView is the inner ListView, whose positions count the two leading rows, so
        // position 2 is the first comment.
        return ((PullToRefreshListView) detail.findViewById(R.id.pull_to_refresh_list)).getRefreshableView();
    }

    /**
     * Writes a 64 by 48 bitmap filled with one colour as a PNG at quality 100 into the app's files
     * directory, replacing any earlier picked.png.
     */
    private File picture(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(context.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Reads the whole response and decodes it; bytes that do not decode give a null bitmap, which
     * fails at getPixel.
     */
    private static Bitmap served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            byte[] bytes = in.readAllBytes();
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
