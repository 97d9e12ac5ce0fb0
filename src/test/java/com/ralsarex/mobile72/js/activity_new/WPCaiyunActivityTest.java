/*
 * Walks the network-drive screen through full user flows against the stub server. A teacher makes
 * a folder, opens it, uploads a file from a faked SD card with a description, renames it and
 * downloads it back. Then the bytes are compared. A parent opens a teacher's share from the
 * friends' list, reads its comment and adds one. Each sub-screen started for a result is run by
 * answer, which builds it from the recorded intent and acts in it. It then relays its result to
 * the caller. row waits until a list shows a given text, which is how every step knows the
 * previous one has finished.
 */
package com.ralsarex.mobile72.js.activity_new;

import static com.ralsarex.mobile72.js.TestLooper.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.AppTestRunner;
import com.ralsarex.mobile72.js.app.ChmobileApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Consumer;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class WPCaiyunActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void restoreServer() throws Exception {
        // The first test adds a folder and a file on the server, so it is reset after each test.
        StubServer.shared().reset();
    }

    @Test
    public void theTeacherMakesAFolderUploadsAFileIntoItRenamesItAndDownloadsIt() throws Exception {
        logIn("wanglaoshi", 1);
        // With storage mounted, the SD directory can hold the file to upload and the Download
        // folder that receives the download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sd = Environment.getExternalStorageDirectory();
        // The bytes are kept so the downloaded copy can be compared with them byte for byte.
        byte[] bytes = "期末复习：第一至第四单元的生字和课文。".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(sd, "复习要求.txt").toPath(), bytes);
        File downloads = new File(sd, "Download");
        downloads.mkdirs();

        WPCaiyunActivity drive = Robolectric.buildActivity(WPCaiyunActivity.class).setup().get();
        ListView list = drive.findViewById(R.id.wp_list);
        // A row from the server's starting data shows that the root listing has loaded before the
        // first tap.
        row(list, "家长会通知.txt");

        drive.findViewById(R.id.new_or_upload).performClick();
        // The popup opened by the button offers a new folder; its name is then asked for in
        // NewOrLinkActivity.
        popup().findViewById(R.id.tv_new).performClick();
        answer(drive, NewOrLinkActivity.class, name -> {
            ((EditText) name.findViewById(R.id.content)).setText("期末复习");
            name.findViewById(R.id.ok).performClick();
        });
        View folder = row(list, "期末复习");
        // Opening the new folder; an adapter count equal to the footer count means it lists no
        // items and no headers, so the empty folder has loaded.
        list.performItemClick(folder, list.getPositionForView(folder), 0);
        waitFor(() -> list.getAdapter().getCount() == list.getFooterViewsCount());

        drive.findViewById(R.id.new_or_upload).performClick();
        popup().findViewById(R.id.upload).performClick();
        // The second choice of the dialog leads on to WpSendFileActivity, as the following answer
        // checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Nested answers: the send screen first starts the SD picker, whose result reaches the
        // send screen before the description is typed and the upload tapped.
        answer(drive, WpSendFileActivity.class, send -> {
            answer(send, SdDirActivity.class, pick -> {
                tap(pick.findViewById(R.id.list), "复习要求.txt");
                pick.findViewById(R.id.select).performClick();
            });
            ((EditText) send.findViewById(R.id.desc)).setText("寒假前的复习安排");
            send.findViewById(R.id.upload_button).performClick();
        });
        // The uploaded file appearing under its own name in the open folder confirms the upload.
        View file = row(list, "复习要求.txt");

        file.findViewById(R.id.menu).performClick();
        popup().findViewById(R.id.rename).performClick();
        answer(drive, NewOrLinkActivity.class, rename -> {
            // The rename screen opens with the description given at upload already filled in.
            assertEquals("寒假前的复习安排", ((EditText) rename.findViewById(R.id.desc)).getText().toString());
            ((EditText) rename.findViewById(R.id.content)).setText("复习要求-定稿.txt");
            rename.findViewById(R.id.ok).performClick();
        });
        file = row(list, "复习要求-定稿.txt");

        file.findViewById(R.id.menu).performClick();
        popup().findViewById(R.id.download).performClick();
        // The picker chooses the Download folder made at the start as the target.
        answer(drive, SdDirActivity.class, pick -> {
            tap(pick.findViewById(R.id.list), "Download");
            pick.findViewById(R.id.select).performClick();
        });
        // The completion toast is awaited before the file is read, because the download runs off
        // the test thread.
        waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(bytes, Files.readAllBytes(new File(downloads, "复习要求-定稿.txt").toPath()));
    }

    @Test
    public void theParentOpensTheTeachersShareFromFriendsSharesAndCommentsOnIt() throws Exception {
        // Logs in as the parent account, type 3.
        logIn("lijiazhang", 3);
        WPCaiyunActivity drive = Robolectric.buildActivity(WPCaiyunActivity.class).setup().get();
        // Switches the list to the shares from friends.
        drive.findViewById(R.id.friend_share).performClick();
        ListView list = drive.findViewById(R.id.wp_list);
        View shared = row(list, "家长会通知.txt");
        // The share label names the person who shared the file.
        assertEquals("由@王芳分享", text(shared, R.id.share));

        list.performItemClick(shared, list.getPositionForView(shared), 0);
        // The detail screen is started off the test thread, so the test waits until a started
        // activity is recorded before taking it.
        waitFor(() -> shadowOf(drive).peekNextStartedActivity() != null);
        Intent open = shadowOf(drive).getNextStartedActivity();
        WpFileDetailActivity detail = Robolectric.buildActivity(WpFileDetailActivity.class, open).setup().get();
        // The whole window's views are searched, so the name, file and count views are found
        // wherever the screen places them.
        View header = detail.getWindow().getDecorView();
        // The comment count is awaited as the sign that the detail and its comments have loaded.
        waitFor(() -> "1条评论".equals(text(header, R.id.comment_count_text)));
        assertEquals("王老师的分享：", text(header, R.id.name_text));
        assertEquals("文件名：家长会通知.txt", text(header, R.id.file_name));
        ListView comments = detail.findViewById(R.id.list);
        // The existing comment is found by its text and must carry the teacher's name.
        assertEquals("王老师", text(row(comments, "请各位家长准时参加，有事请提前请假。"), R.id.name));

        ((ViewGroup) detail.findViewById(R.id.float_menu_layout)).getChildAt(0).performClick();
        EditText input = detail.findViewById(R.id.commont_input);
        shadowOf(detail).setCurrentFocus(input); // the user taps into it
        input.setText("收到，我们会准时参加。");
        detail.findViewById(R.id.commit_btn).performClick();
        // the list is read again from the server after the comment
        assertEquals("小明爸爸", text(row(comments, "收到，我们会准时参加。"), R.id.name));
        // The same header view now counts the new comment as well.
        assertEquals("2条评论", text(header, R.id.comment_count_text));
    }

    private void logIn(String user, int type) throws Exception {
        // Logs in with the shared test password and the given type, then stores the server's user
        // for the screens.
        ChmobileApplication.client.getOAuth2AccessToken(context, user, "123456", type);
        ChmobileApplication.mUser = ChmobileApplication.client.getUser(context);
    }

    /**
     * Runs the screen that `from` started for a result, does `act` in it, waits for it to finish
     * and hands its result back to `from`.
     */
    private static <T extends Activity> void answer(Activity from, Class<T> screen, Consumer<T> act) {
        // The next request for a result on from must be for the expected screen, or the test fails
        // here.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, started.intent).setup().get();
        act.accept(activity);
        waitFor(activity::isFinishing);
        // The result code and intent are relayed as the screen set them, so from handles them as
        // it would in the app.
        shadowOf(from).receiveResult(started.intent, shadowOf(activity).getResultCode(),
                shadowOf(activity).getResultIntent());
    }

    /**
     * Takes the latest popup shown anywhere in the app, so it must be called right after the tap
     * that opened it.
     */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The shown row of a list holding a text view with this text (a name or a comment). */
    private static View row(ListView list, String text) {
        // A one-element array lets the waiting lambda hand the found row back.
        View[] found = new View[1];
        waitFor(() -> {
            // Only rows currently laid out are searched, so a row scrolled out of view never
            // matches and the wait does not succeed.
            for (int i = 0; i < list.getChildCount(); i++) {
                // Both the name and the content ids are checked, so file rows and comment rows
                // both match.
                for (int id : new int[] {R.id.name, R.id.content}) {
                    TextView tv = list.getChildAt(i).findViewById(id);
                    if (tv != null && text.equals(tv.getText().toString())) {
                        found[0] = list.getChildAt(i);
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps the row of a file picker's list that shows this name. */
    private static void tap(ListView list, String name) {
        // Waits for the named row to be shown before clicking it.
        row(list, name).performClick();
    }

    private static String text(View view, int id) {
        // Casts the view found by id inside view to TextView and returns its text.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
