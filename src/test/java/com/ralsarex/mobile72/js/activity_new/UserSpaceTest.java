/*
 * Drives the user-space screen and the avatar upload against the stub server, logged in as the
 * account whose avatar is served under user 1003. The first test starts a space for user 1001,
 * waits for its counts and follows the moods link to ShuoShuoListActivity. The second feeds
 * SendPhotoActivity a picked one-colour PNG, uploads it, and reads the avatar back from the
 * server. It then compares a pixel with a tolerance, so resizing or lossy re-encoding still
 * passes. The server is reset after each test because the upload changes what it serves.
 */
package com.ralsarex.mobile72.js.activity_new;

import static com.ralsarex.mobile72.js.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.AppTestRunner;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.app.Constants;
import com.ralsarex.mobile72.js.data.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class UserSpaceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        // The login uses type 3. The same static client and mUser are read by the screens under
        // test.
        ChmobileApplication.client.getOAuth2AccessToken(context, "lijiazhang", "123456", 3);
        ChmobileApplication.mUser = ChmobileApplication.client.getUser(context);
    }

    @After
    public void restoreServer() throws Exception {
        // Resetting after each test undoes the new avatar stored by the upload test, so later
        // tests see the starting data.
        StubServer.shared().reset();
    }

    @Test
    public void aSpaceShowsThatUsersCountsAndItsMoodsOpenThatUsersMoods() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // start only records an intent on the plain activity. The space screen is then built from
        // that recorded intent, with the user's id, display name and 1.
        UserSpaceActivity.start(from, 1001, "王老师", 1);
        final UserSpaceActivity space = Robolectric.buildActivity(UserSpaceActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();

        // The mood count is awaited as the sign that the space data has arrived; the other counts
        // are read at once after it.
        waitFor(() -> "3".equals(text(space, R.id.ss_num)));
        // The title is the name given to start, followed by the space suffix.
        assertEquals("王老师的空间", text(space, R.id.title_text));
        assertEquals("2", text(space, R.id.rz_num));
        assertEquals("3", text(space, R.id.zp_num));
        assertEquals("2", text(space, R.id.ly_num));

        // Tapping the moods section must start the moods list with the User 1001 as a serializable
        // extra.
        space.findViewById(R.id.ll_ss).performClick();
        Intent moods = shadowOf(space).getNextStartedActivity();
        assertEquals(ShuoShuoListActivity.class.getName(), moods.getComponent().getClassName());
        assertEquals(1001, ((User) moods.getSerializableExtra("user")).id);
    }

    @Test
    public void anUploadedPictureBecomesTheUsersAvatar() throws Exception {
        // Opened with photo_type 1, the screen asks for a picture through an ACTION_PICK request
        // as soon as it is set up.
        Intent intent = new Intent(context, SendPhotoActivity.class).putExtra("photo_type", 1);
        final SendPhotoActivity send = Robolectric.buildActivity(SendPhotoActivity.class, intent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // A single fill colour keeps the later pixel check valid even if the image is scaled or
        // recompressed on the way.
        Bitmap picture = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(0x20, 0x90, 0xd0));
        File file = new File(context.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file Uri is delivered as the result of the pick request, as a gallery would return
        // it.
        shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        send.findViewById(R.id.uploadButton).performClick();

        // The screen finishes once the upload reply is handled, so finishing marks the end of the
        // upload.
        waitFor(send::isFinishing);
        assertEquals(200, shadowOf(send).getResultCode());
        // Only the first broadcast sent in the app is checked; it must be the avatar change.
        assertEquals(Constants.ACTION_CHANGE_AVATAR,
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        byte[] served;
        // The stored avatar is fetched straight from the stub server at its middle size for user
        // 1003.
        try (InputStream in = new URL(StubServer.shared().link("/avatar/1003/middle")).openStream()) {
            served = in.readAllBytes();
        }
        // Each channel of the centre pixel must lie within 7 of the fill, for example red 0x20
        // (32) accepts 25 to 39.
        int pixel = BitmapFactory.decodeByteArray(served, 0, served.length).getPixel(16, 16);
        assertTrue(Math.abs(Color.red(pixel) - 0x20) < 8 && Math.abs(Color.green(pixel) - 0x90) < 8
                && Math.abs(Color.blue(pixel) - 0xd0) < 8);
    }

    /**
     * Casts the view found by id to TextView and returns its current text.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

}
