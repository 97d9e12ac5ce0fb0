package com.ralsarex.mobile72.js.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
    private static final String TAG = "BitmapUtil";

    /**
     * A web picture (one pixel per dp as decoded) scaled by the screen density, so it is drawn as
     * large on every screen.
     */
    public static Drawable zoomDrawable(Drawable drawable) {
        // The system's density, not a context's: 100 x 50 at density 3.0 gives 300 x 150.
        float density = Resources.getSystem().getDisplayMetrics().density;
        int width = Math.round(drawable.getIntrinsicWidth() * density);
        int height = Math.round(drawable.getIntrinsicHeight() * density);
        // A drawable with no intrinsic size (-1) or zero size gives a side under 1, and
        // createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return new BitmapDrawable(Resources.getSystem(), bitmap);
    }

    /**
     * Copies the picture at uri into FileUtil.PHOTO as a JPEG of at most 480 px a side, quality
     * 60, and returns its path; null when the picture can't be read or written.
     */
    public static String compressImage(Context context, Uri uri) {
        File file = new File(FileUtil.PHOTO, FileUtil.getfilename() + ".jpg");
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            FileUtil.copy(in, new FileOutputStream(file));
            compress(file, 480, 60);
            return file.getPath();
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Rewrites the picture in file as a JPEG of the given quality, scaled down so that its longer
     * side is at most maxSide pixels.
     */
    public static void compress(File file, int maxSide, int quality) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and decodes no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int longer = Math.max(options.outWidth, options.outHeight);
        // A file BitmapFactory can't read leaves both sizes at -1.
        if (longer <= 0) {
            throw new IOException(file + " is not a picture");
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // The largest power of two that keeps the longer side at least maxSide: 4000 px with 480
        // gives 8 (500 px), and the scale below brings it to 480.
        while (longer / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        // A picture already within maxSide gets scale 1 and is only re-encoded.
        float scale = Math.min(1f, (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        // Overwrites the source; it has already been fully decoded.
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        out.close();
    }
}
