/*
 * Runs the app's launch under Robolectric. launch opens the launcher activity through show, then
 * advances the main looper in 100 ms steps until the deadline. On each pass it hands a newly
 * started activity to show and creates a newly started service. Finally it passes the last shown
 * activity to screenshot; screen is the state linking the loop to that capture.
 */
package com.ralsarex.mobile72.js;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way a user opens it, in its host: the launcher activity from the manifest,
 * then each activity and service the app starts, while the main looper turns for -Dlaunch.seconds
 * (default 3). Prints each screen that shows and saves the last one as target/screenshots/launch.png.
 * Run: mvn -q test -Dtest=AppLaunch [-Dlaunch.seconds=N] [-Dmobile72.server=URL]
 *      [-Dmobile72.xmpp.port=5222]
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLaunch {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = show(intent);
        // The deadline is wall-clock time: launch.seconds is read as a long in seconds, so the
        // default 3 gives now + 3000 ms.
        long end = System.currentTimeMillis() + Long.getLong("launch.seconds", 3) * 1000;
        while (System.currentTimeMillis() < end) {
            // Moves the paused main looper's clock 100 ms ahead and runs the messages and delayed
            // posts that fall due in that span.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Only one started intent is taken per pass, and one without a component is skipped,
            // because show needs a class name.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                screen = show(next);
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                // Calls onCreate, then onStartCommand with flags 0 and start id 1.
                Robolectric.buildService(type, service).create().startCommand(0, 1);
                System.out.println("service: " + type.getSimpleName());
            }
            // The real sleep sets the pace, so a 3 s run makes at most about 60 passes.
            Thread.sleep(50);
        }
        screenshot(screen, new File("target/screenshots/launch.png"));
    }

    private static Activity show(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, postCreate and resume and makes it
        // visible, so its views are measured before the screenshot.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup().visible();
        System.out.println("screen: " + type.getSimpleName());
        return controller.get();
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws if the decor view's laid-out width or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/screenshots if needed; an existing file is overwritten by the stream.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
