package com.ralsarex.mobile72.js.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.ralsarex.mobile72.js.app.ChmobileApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads pictures from the network into ImageViews, off the main thread, keeping a copy of each in
 * memory and on disk (under the app's cache dir), keyed by URL.
 */
public class ImageDownloader {
    private static final String TAG = "ImageDownloader";

    private static ImageDownloader instance;

    private final Context context;
    /**
     * The limit is an eighth of the heap, counted in bytes because sizeOf returns bytes. A 256 MB
     * heap gives 33554432 bytes of pictures.
     */
    private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String url, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };
    /**
     * The URL each view waits for, so a late picture for a URL the view no longer shows (a
     * recycled row) is dropped. Kept here rather than in the view's own tag, which callers use
     * for row positions (CommonCommentAdapter, FriendActivity).
     */
    private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

    private ImageDownloader(Context context) {
        // The singleton outlives every activity, so it keeps only the application context and
        // never an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used. That is enough because only its application context
     * is kept.
     */
    public static synchronized ImageDownloader getinstace(Context context) {
        if (instance == null) {
            instance = new ImageDownloader(context);
        }
        return instance;
    }

    /**
     * Shows the picture at url on imageView: at once from memory, otherwise once it is read from
     * disk or fetched. A null or empty url only cancels what the view was waiting for.
     */
    public void download(String url, ImageView imageView) {
        // Recorded before the empty check, so a null url still replaces the url the view waited
        // for and drops any late picture.
        wanted.put(imageView, url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Bitmap bitmap = memory.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // The thread pool lets several rows load at once instead of one after another on
            // AsyncTask's default serial executor.
            new LoadTask(url, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /** Forgets the copies of url in memory and on disk, so the next download fetches it again. */
    public static void detelefile(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Callers may come before any download (ChatOnetoOneActivity), while a disk copy from an
        // earlier run is there: the application context locates it.
        ImageDownloader loader = getinstace(ChmobileApplication.mContext);
        loader.memory.remove(url);
        loader.cacheFile(url).delete();
    }

    private File cacheFile(String url) {
        try {
            // The name is the 32 hex digits of the MD5 of the url's UTF-8 bytes. Signum 1 keeps
            // the number positive, and %032x restores the leading zeros BigInteger drops.
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return new File(new File(context.getCacheDir(), "images"),
                    String.format("%032x", new BigInteger(1, md5)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not reached in practice.
            throw new RuntimeException(e);
        }
    }

    /** The picture from the disk cache, or else from the network (then saved to disk). */
    private Bitmap load(String url) {
        File file = cacheFile(url);
        try {
            byte[] data;
            if (file.exists()) {
                data = readAll(new FileInputStream(file));
            } else {
                data = readAll(new URL(url).openStream());
                // Creates the images directory on the first save.
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                out.write(data);
                out.close();
            }
            // Gives null when the bytes are not a picture; then nothing is cached or shown.
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            LogUtil.e(TAG, url + ": " + e);
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // read returns -1 at the end of the stream. With a non-empty buffer it otherwise returns
        // at least 1.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final String url;
        private final ImageView imageView;

        LoadTask(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return load(url);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) {
                return;
            }
            // Cached even when the view has moved on, so the next request for this url is served
            // from memory.
            memory.put(url, bitmap);
            // Only the latest url given to the view counts. A recycled row, or one given null,
            // keeps this picture off.
            if (url.equals(wanted.get(imageView))) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
