/*
 * Walks a directory tree on its own thread and reports, through the given Handler, each directory
 * that directly holds files whose extension the Matcher accepts. run starts the recursive
 * getImageFiles at the root. Each directory with at least one match is posted as message what 1,
 * carrying an ImageDirectory with those files and the directory name. Subdirectories are scanned
 * while the parent's loop runs, so their messages go out before the parent's.
 */
package com.ralsarex.mobile72.js.util;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DirectoryScanner extends Thread {

    private File mCurrentDirectory;
    private Context mContext;
    private Handler mHandler;

    private Matcher mMatcher;

    public DirectoryScanner(File directory, Context context, Matcher matcher, Handler handler) {
        mCurrentDirectory = directory;
        mContext = context;
        mMatcher = matcher;
        mHandler = handler;
    }

    public void run() {
        getImageFiles(mCurrentDirectory);
    }

    private void getImageFiles(File file) {
        boolean canScanner;
        // A .nomedia file makes this directory and everything below it skipped.
        if (new File(file, ".nomedia").exists()) {
            canScanner = false;
        } else {
            canScanner = true;
        }
        if (canScanner) {
            File[] files = file.listFiles();
            // listFiles gives null when the path cannot be listed; nothing is reported in that
            // case.
            if (files == null) {
                return;
            }
            List<File> imageFiles = new ArrayList<File>();
            for (File currentFile : files) {
                if (!currentFile.isHidden() && currentFile.canRead()) {
                    if (!currentFile.isDirectory()) {
                        // Extensions are lowercased and keep the dot, so the Matcher must be
                        // loaded with entries such as ".jpg".
                        boolean match = mMatcher.matcher(getExtension(currentFile.getName()));
                        if (match) {
                            imageFiles.add(currentFile);
                        }
                    } else {
                        getImageFiles(currentFile);
                    }
                }
            }
            if (imageFiles.size() > 0) {
                ImageDirectory id = new ImageDirectory();
                id.images = imageFiles;
                id.name = file.getName();
                mHandler.sendMessage(mHandler.obtainMessage(1, id));
            }
        }
    }

    /**
     * Holds the accepted extensions as map keys; matcher is true only for exact strings added
     * before.
     */
    public static class Matcher {
        private HashMap<String, String> mimeType = new HashMap<String, String>();

        public void add(String type) {
            mimeType.put(type, type);
        }

        public boolean matcher(String type) {
            return mimeType.get(type) != null;
        }

    }

    /**
     * Returns the text from the last dot on, lowercased: "IMG.JPG" gives ".jpg", a name without a
     * dot gives an empty string, and null gives null.
     */
    public static String getExtension(String uri) {
        if (uri == null) {
            return null;
        }
        String ext = "";
        int dot = uri.lastIndexOf(".");
        if (dot >= 0) {
            ext = uri.substring(dot).toLowerCase();
        }
        return ext;
    }
}
