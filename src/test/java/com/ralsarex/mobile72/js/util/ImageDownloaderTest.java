/*
 * Follows one picture URL through ImageDownloader's cache. The first download from the stub server
 * shows the picture. A second download still shows it after the server drops the file, so a kept
 * copy is used. After detelefile removes the copies, a third download must fail against the
 * server's 404. showsWithin runs the main looper and real time together, because decoding and
 * fetching happen off the test thread.
 */
package com.ralsarex.mobile72.js.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.ralsarex.mobile72.js.AppTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class ImageDownloaderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void restoreServer() throws IOException {
        // The test adds and then removes a served file, so the server is reset afterwards.
        StubServer.shared().reset();
    }

    @Test
    public void showsTheServedPictureKeepsACopyAndFetchesAgainAfterDetelefile() throws Exception {
        StubServer server = StubServer.shared();
        // The avatar resource bytes are served at /files/face.png for the length of the test.
        server.files.put("face.png", StubServer.class.getResourceAsStream("files/avatar.png").readAllBytes());
        String url = server.link("/files/face.png");
        // The same loader instance is used for all three downloads, so any copy it keeps in memory
        // is shared between them.
        ImageDownloader loader = ImageDownloader.getinstace(context);

        ImageView first = new ImageView(context);
        loader.download(url, first);
        assertTrue(showsWithin(first, 10000));
        // The shown bitmap keeps the 48-pixel width of the served picture.
        assertEquals(48, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());

        // The server no longer has the picture: the copy is shown all the same.
        server.files.remove("face.png");
        ImageView second = new ImageView(context);
        loader.download(url, second);
        assertTrue(showsWithin(second, 10000));

        // Without the copies it asks the server again, which now answers 404.
        ImageDownloader.detelefile(url);
        ImageView third = new ImageView(context);
        loader.download(url, third);
        // A shorter wait is used where nothing should appear; false means no drawable within one
        // second.
        assertFalse(showsWithin(third, 1000));
    }

    /**
     * Alternates 50 ms of main-looper time with 50 ms of real sleep until the view has a drawable
     * or the deadline passes. This lets posted main-thread work and background work both advance.
     */
    private static boolean showsWithin(ImageView view, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (view.getDrawable() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return view.getDrawable() != null;
    }
}
