/*
 * Drives the album screens end to end against StubServer. Before each test the parent account logs
 * in through the shared client, and a plain host activity is built to record intents. Each test
 * builds activities with Robolectric and passes their started intents and results between them by
 * hand. waitFor holds each test until server data reaches an adapter. The server's state is reset
 * after each test, so an album created or a photo deleted in one test does not reach the next.
 * Helpers write a small PNG for the pickers and read a TextView's text.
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.AppTestRunner;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.Album;
import com.ralsarex.mobile72.js.widget.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class AlbumsTest {

    /**
     * The application context is used for the client calls and for placing the picture file in the
     * app's files directory.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private Activity from;

    @Before
    public void logIn() throws Exception {
        // Logs in as type 3 and caches the user globally. The activities read
        // ChmobileApplication.mUser, so this must run before any of them is built.
        ChmobileApplication.client.getOAuth2AccessToken(context, "lijiazhang", "123456", 3);
        ChmobileApplication.mUser = ChmobileApplication.client.getUser(context);
        // A bare activity whose shadow records the intents that the static start methods fire, so
        // the next screen can be built from them.
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void restoreServer() throws Exception {
        // An @After method runs even when a test fails, so the next test always starts from the
        // server's initial data.
        StubServer.shared().reset();
    }

    @Test
    public void aPhotoUploadedIntoANewAlbumShowsInItsGrid() throws Exception {
        AddAlbumActivity add = Robolectric.buildActivity(AddAlbumActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_name)).setText("春游");
        add.findViewById(R.id.commit).performClick();
        // Album creation waits on the server, and the activity finishes only after it. Waiting
        // here ensures the album exists before the picker lists it.
        waitFor(add::isFinishing);

        SendphotoActivityNew send = Robolectric.buildActivity(SendphotoActivityNew.class).setup().get();
        send.findViewById(R.id.change_photo_album).performClick();
        // The album button starts the picker for a result. Robolectric does not launch it, so the
        // test builds AlbumActivityNew from the recorded intent.
        ShadowActivity.IntentForResult pickAlbum = shadowOf(send).getNextStartedActivityForResult();
        AlbumActivityNew albums = Robolectric.buildActivity(AlbumActivityNew.class, pickAlbum.intent).setup().get();
        ListView list = ((PullToRefreshListView) albums.findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() == 4); // pull header, the new album and 小明的成长, footer
        // Position 1 is the first album after the pull header, here the new one. Clicking it sets
        // the result intent that is read next.
        list.performItemClick(null, 1, 1);
        Intent picked = shadowOf(albums).getResultIntent();
        Album album = (Album) picked.getSerializableExtra("album");
        assertEquals("春游", album.albumname);
        // Feeds the picker's result back to the send screen, as if the album activity had
        // returned; this is what updates the shown album name.
        shadowOf(send).receiveResult(pickAlbum.intent, Activity.RESULT_OK, picked);
        assertEquals("春游", text(send, R.id.photo_album_name));

        ((GridView) send.findViewById(R.id.pic_grid)).performItemClick(null, 0, 0);
        // Item 1 of the add cell's dialog leads to a gallery pick, as the ACTION_PICK check below
        // confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pickPicture = shadowOf(send).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pickPicture.intent.getAction());
        // The picked data is a file URI to a freshly written PNG, so the send screen reads real
        // image bytes.
        shadowOf(send).receiveResult(pickPicture.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture())));
        ((EditText) send.findViewById(R.id.content)).setText("出发啦");
        send.findViewById(R.id.upload_button).performClick();
        // Upload finishes the activity only when it completes, so waiting here ensures the photo
        // is stored before the album is opened.
        waitFor(send::isFinishing);

        AlbumDetailActivity.start(from, album.albumid, ChmobileApplication.mUser);
        AlbumDetailActivity detail = Robolectric.buildActivity(AlbumDetailActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) detail.findViewById(R.id.album_gridview);
        waitFor(() -> grid.getAdapter().getCount() == 2); // the photo and the "more" cell
        // forPicShow is a static list on AlbumDetailActivity, read directly once the grid has
        // loaded.
        assertEquals("出发啦", AlbumDetailActivity.forPicShow.get(0).caption);
        // Renders the first cell to read its comment label, which for a photo just uploaded shows
        // zero comments.
        assertEquals("评论:0", ((TextView) grid.getAdapter().getView(0, null, grid)
                .findViewById(R.id.photo_cell_info)).getText().toString());
    }

    @Test
    public void aPhotoRemovedBeforeUploadIsNotSent() throws Exception {
        SendphotoActivityNew send = Robolectric.buildActivity(SendphotoActivityNew.class).setup().get();
        GridView grid = (GridView) send.findViewById(R.id.pic_grid);
        grid.performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pickPicture = shadowOf(send).getNextStartedActivityForResult();
        shadowOf(send).receiveResult(pickPicture.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture())));
        // Cell 0 now holds the picture, so tapping it opens a preview for a result rather than the
        // choice dialog. Returning RESULT_OK with an empty intent removes the picture, as the
        // assertions below show.
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult preview = shadowOf(send).getNextStartedActivityForResult();
        assertEquals(ShuoShuoDeletePic.class.getName(), preview.intent.getComponent().getClassName());
        shadowOf(send).receiveResult(preview.intent, Activity.RESULT_OK, new Intent());

        send.findViewById(R.id.upload_button).performClick();
        // With no picture left, upload is refused with a toast and the screen stays open.
        assertEquals("您没有选择照片！", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
    }

    @Test
    public void aPhotoOpenedFromItsAlbumCanBeDeleted() throws Exception {
        // The grid of album 402 holds one photo plus the more cell, hence the count of 2.
        AlbumDetailActivity.start(from, 402, ChmobileApplication.mUser);
        ActivityController<AlbumDetailActivity> controller = Robolectric.buildActivity(AlbumDetailActivity.class,
                shadowOf(from).getNextStartedActivity()).setup();
        GridView grid = (GridView) controller.get().findViewById(R.id.album_gridview);
        waitFor(() -> grid.getAdapter().getCount() == 2);

        grid.performItemClick(null, 0, 0);
        ScrollPicsActivity pics = Robolectric.buildActivity(ScrollPicsActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        // Opens PhotoDetailActivity for a result, so its result code can be handed back to the
        // pictures screen.
        pics.findViewById(R.id.detail).performClick();
        ShadowActivity.IntentForResult open = shadowOf(pics).getNextStartedActivityForResult();
        PhotoDetailActivity photo = Robolectric.buildActivity(PhotoDetailActivity.class, open.intent).setup().get();
        // The time field fills only after the photo's data arrives, so waiting for its exact value
        // also serves as the load barrier.
        waitFor(() -> "2026-11-03 21:05:00".equals(text(photo, R.id.time)));
        assertEquals("小明爸爸", text(photo, R.id.nickname));

        photo.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(photo::isFinishing);
        // Deleting returns result code 5. Feeding it to the pictures screen makes that screen
        // finish as well.
        assertEquals(5, shadowOf(photo).getResultCode());
        shadowOf(pics).receiveResult(open.intent, 5, null);
        assertEquals(true, pics.isFinishing());

        // Pausing and resuming the album detail reloads it from the server, where the photo is
        // gone, leaving only the more cell.
        controller.pause().resume();
        waitFor(() -> grid.getAdapter().getCount() == 1);
    }

    @Test
    public void anOnlyMeAlbumIsListedForItsOwnerAndNotForTheTeacher() throws Exception {
        AddAlbumActivity add = Robolectric.buildActivity(AddAlbumActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_name)).setText("私密");
        // Turns on the only-me row before committing, so the album is created private.
        add.findViewById(R.id.rl_me_see).performClick();
        add.findViewById(R.id.commit).performClick();
        waitFor(add::isFinishing);
        ListView own = albumsOf1003();
        waitFor(() -> own.getAdapter().getCount() == 4); // pull header, 私密 and 小明的成长, footer

        // Switches to the type 1 teacher account. The same static client and mUser are replaced,
        // so screens built afterwards load as that user.
        ChmobileApplication.client.getOAuth2AccessToken(context, "wanglaoshi", "123456", 1);
        ChmobileApplication.mUser = ChmobileApplication.client.getUser(context);
        ListView seen = albumsOf1003();
        // Three rows, header, one public album and footer: the private album is not listed for
        // this viewer.
        waitFor(() -> seen.getAdapter().getCount() == 3);
        assertEquals("小明的成长", ((Album) seen.getAdapter().getItem(1)).albumname);
    }

    /** The album list of 小明爸爸's space, as the user logged in sees it. */
    private ListView albumsOf1003() {
        // Each call starts and builds a fresh list activity, so it loads as whichever user is
        // logged in at that moment.
        AlbumActivityNew.start(from, 1003, "小明爸爸");
        AlbumActivityNew albums = Robolectric.buildActivity(AlbumActivityNew.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        return ((PullToRefreshListView) albums.findViewById(R.id.list)).getRefreshableView();
    }

    private File picture() throws Exception {
        // A 32x32 bitmap of one colour. The quality of 100 has no effect on lossless PNG output.
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0x40, 0xa0, 0x60));
        // The file name is fixed, so each call overwrites the previous picture.
        File file = new File(context.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
