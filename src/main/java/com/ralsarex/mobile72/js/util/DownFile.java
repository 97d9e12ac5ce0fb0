package com.ralsarex.mobile72.js.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads one file over HTTP; another thread may poll its progress meanwhile.
 */
public class DownFile {
    private static final String TAG = "DownFile";

    /**
     * volatile so a polling thread sees each update.
     */
    private volatile int downProgress;

    /**
     * Saves url into the file dir + name (the two are joined as they are). Returns 0 on success,
     * 1 when the download or the write fails.
     */
    public int downfile(String url, String dir, String name) {
        try {
            URLConnection connection = new URL(url).openConnection();
            // -1 when the server sends no length; progress then stays 0 until the end sets 100.
            long length = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(dir + name);
            byte[] buf = new byte[8192];
            long done = 0;
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                done += n;
                if (length > 0) {
                    // In long so done * 100 can't overflow: 4096 of 16384 bytes gives 25.
                    downProgress = (int) (done * 100 / length);
                }
            }
            out.close();
            in.close();
            // Set after the loop so a download without a length still ends at 100.
            downProgress = 100;
            return 0;
        } catch (IOException e) {
            LogUtil.e(TAG, url + ": " + e);
            return 1;
        }
    }

    /** 0 to 100. */
    public int getDownProgress() {
        return downProgress;
    }
}
