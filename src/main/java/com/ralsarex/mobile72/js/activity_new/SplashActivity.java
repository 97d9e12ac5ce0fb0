/*
 * Shows the start picture for a moment, then chooses the next screen from the login state and the
 * version check and finishes itself. Also holds a stream wrapper whose skip keeps going until all
 * requested bytes are skipped or the end is reached.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The launcher: shows the start picture, then goes to login when nobody is logged in, to the
 * version information after an update, else home.
 */
public class SplashActivity extends BaseActivity2 {

    /**
     * Delay in milliseconds before goOn.
     */
    private static final long SHOW_MILLIS = 1500;

    private final Handler handler = new Handler();

    @Override
    protected void setMainView() {
        setContentView(R.layout.splash);
    }

    @Override
    protected void setView() {
        // decodeFile returns null when the file is missing or unreadable; the layout's own image
        // then stays.
        Bitmap startPic = BitmapFactory.decodeFile(STA_PIC_FILE_NAME);
        if (startPic != null) {
            ((ImageView) findViewById(R.id.switcher)).setImageBitmap(startPic);
        }
        // The Handler is made while the activity is constructed, so goOn runs on that thread's
        // looper.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                goOn();
            }
        }, SHOW_MILLIS);
    }

    private void goOn() {
        boolean versionChanged = ((ChmobileApplication) getApplication()).versionHasChange();
        // No user always means login, whatever the version. With a user and a version change the
        // next screen is VersionInfoActivity; otherwise it is HomeTabActivity.
        Class<?> next = ChmobileApplication.mUser == null ? LoginActivity.class
                : versionChanged ? VersionInfoActivity.class : HomeTabActivity.class;
        startActivity(new Intent(context, next));
        // Finishing keeps Back from returning to the splash.
        finish();
    }

    /** An input stream whose skip() skips all it is asked to, as BitmapFactory expects. */
    public static class FlushedInputStream extends FilterInputStream {

        public FlushedInputStream(InputStream in) {
            super(in);
        }

        @Override
        public long skip(long n) throws IOException {
            long skipped = 0;
            // When the wrapped skip makes no progress, one byte is read instead; -1 ends the loop
            // early. For example, with n = 100, skips of 60 and then 0, and one byte read, skipped
            // becomes 61 and the loop continues.
            while (skipped < n) {
                long step = in.skip(n - skipped);
                if (step == 0) {
                    if (read() < 0) {
                        break;
                    }
                    step = 1;
                }
                skipped += step;
            }
            return skipped;
        }
    }
}
