/*
 * Static helpers for files on external storage: byte copying between files or streams, Java
 * serialization of objects to and from paths, directory checks and creation, size formatting, icon
 * lookup by extension and file name checks. Path-based methods open the streams and pass them to
 * the stream overloads, which add buffering where needed and close the streams when done. User and
 * Token persistence goes through saveObject and loadObject, with I/O and class errors caught and
 * turned into no action or a null result. The only shared state is the set of constants computed
 * once at class load.
 */
package com.ralsarex.mobile72.js.util;

import android.os.Environment;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.data.model.User;
import com.telnenix.api.school.android.Token;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {
    private static final String TAG = "FileUtil";
    /**
     * Computed once when the class loads, from the external storage root. BASEPATH and PHOTO are
     * built on top of it, so they keep that value for the life of the process.
     */
    public static final String SDPATH = Environment
            .getExternalStorageDirectory().toString();

    public static final String BASEPATH = SDPATH + "/72ch";

    public static final String PHOTO = BASEPATH + "/photo";
    /**
     * A bare file name, not a full path like PHOTO.
     */
    public static final String PHOTOTMP = "upload.jpg";

    /**
     * These start with a slash so they can be appended directly to a directory path.
     */
    public final static String USERFILE = "/user";
    public final static String TOKENFILE = "/token";
    public static void copy(String filesrcpath, String filedespath)
            throws FileNotFoundException, IOException {
        File filesrc = new File(filesrcpath);
        File fileDes = new File(filedespath);
        // A missing source returns quietly, before the destination is opened, so no empty
        // destination file is created.
        if (!doesExisted(filesrc)) {
            return;
        }
        InputStream inputStream = new FileInputStream(filesrc);
        // Opening the stream creates or truncates the destination file. The stream overload closes
        // both streams.
        FileOutputStream fileOutputStream = new FileOutputStream(fileDes);
        copy(inputStream, fileOutputStream);
    }

    public static void copy(InputStream inputStream,
            FileOutputStream fileOutputStream) throws IOException {
        // If either stream is null, the method returns without closing the other one.
        if (inputStream == null || fileOutputStream == null) {
            return;
        }
        byte buff[] = new byte[1024];
        int count = -1;
        // read returns -1 at end of stream. With a non-empty buffer it blocks rather than return
        // 0, so the loop ends only at end of data.
        while ((count = inputStream.read(buff)) > 0) {
            fileOutputStream.write(buff, 0, count);
        }
        // Both streams are closed here, so callers must not reuse them afterwards.
        fileOutputStream.flush();
        fileOutputStream.close();
        inputStream.close();
    }

    /**
     * 获取应用在SD卡上的根目录，不存在时创建<br>
     */
    public static File getBasePath() throws IOException {
        // Names the same directory as BASEPATH but resolves it again on each call.
        File imagesDir = new File(Environment.getExternalStorageDirectory(),"72ch");
        // exists() is checked first because mkdirs returns false for a directory that already
        // exists. A plain file with this name fails the isDirectory check below.
        if (imagesDir.exists() == false && imagesDir.mkdirs() == false) {
            throw(new IOException(String.format("%s cannot be created!", imagesDir.toString())));
        } else if (imagesDir.isDirectory() == false) {
            throw(new IOException(String.format("%s is not a directory!", imagesDir.toString())));
        }
        return imagesDir;
    }

    public static void saveUser(User user, String filepath) {
        try {
            // The IOException is swallowed, so the caller cannot tell whether the user was
            // written.
            saveObject(user, filepath);
        } catch (IOException e) {
        }
    }

    public static User loadUser(String filepath) {
        try {
            // Returns null if the file is missing, unreadable or of an unknown class. A stored
            // object of another type throws ClassCastException, which is not caught here.
            return (User) loadObject(filepath);
        } catch (IOException e) {
        } catch (ClassNotFoundException e) {
        }

        return null;
    }

    public static void saveToken(Token token, String filepath) {
        try {
            saveObject(token, filepath);
        } catch (IOException e) {
            // Unlike the user methods, failures here are logged.
            LogUtil.e(TAG, e.getMessage());
        }
    }

    public static Token loadToken(String filepath) {
        try {
            return (Token) loadObject(filepath);
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage());
        } catch (ClassNotFoundException e) {
            LogUtil.e(TAG, e.getMessage());
        }

        return null;
    }

    /**
     * 将对象以序列化的方式存储到指定的文件路径 filepath 中
     * 
     * @param obj
     *            可序列化对象
     * @param filepath
     *            文件路径
     * @throws IOException
     *             输入输出异常
     */
    public static void saveObject(Object obj, String filepath)
            throws IOException {
        // Creates or truncates the file. A missing parent directory raises FileNotFoundException.
        FileOutputStream fileOutputStream = new FileOutputStream(filepath);
        saveObject(obj, fileOutputStream);
    }

    public static void saveObject(Object obj, OutputStream outputStream)
            throws IOException {
        // The stream header is written when the stream is built. close flushes the buffer and
        // closes the underlying stream, so the file is complete only after close.
        ObjectOutputStream out = new ObjectOutputStream(
                makeOutputBuffered(outputStream));
        out.writeObject(obj);
        out.close();
    }

    /**
     * 若文件不存在则返回null。不考虑对象读取出来后的转换异常<br>
     */
    public static Object loadObject(String filepath) throws IOException,
            ClassNotFoundException {
        File file = new File(filepath);
        // A missing file yields null rather than an exception. A null result can therefore mean
        // either no file or a stored null.
        if (doesExisted(file)) {
            FileInputStream fileInputStream = new FileInputStream(filepath);
            return loadObject(fileInputStream);
        }

        return null;
    }

    public static Object loadObject(InputStream inputStream)
            throws IOException, ClassNotFoundException {
        // Reads only the first object, which matches saveObject writing one object per file.
        ObjectInputStream in = new ObjectInputStream(
                makeInputBuffered(inputStream));
        Object obj = in.readObject();
        in.close();
        return obj;
    }

    public static boolean doesExisted(File file) {
        // A null file is treated as absent.
        return file != null && file.exists();
    }

    public static InputStream makeInputBuffered(InputStream in) {
        // Streams that are already buffered are returned as they are, so they are not wrapped
        // twice.
        return (in instanceof BufferedInputStream) ? in
                : new BufferedInputStream(in);
    }

    public static OutputStream makeOutputBuffered(OutputStream out) {
        return (out instanceof BufferedOutputStream) ? out
                : new BufferedOutputStream(out);
    }

    public static boolean deleteFile(String filepath) {
        File file = new File(filepath);
        if (doesExisted(file)) {
            // Returns false if the file is missing or the delete fails, for example on a non-empty
            // directory.
            return file.delete();
        }

        return false;
    }

    public static String getfilename() {
        // Gives a 14-digit name accurate to the second, in the default time zone, so two calls
        // within the same second return the same name.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        String fileName = sDateFormat.format(date);
        return String.valueOf(fileName);
    }

    /**
     * 验证文件路径是否可用
     * 
     * @return boolean
     * */
    public static boolean checksdfilepath(String path) {
        String sdState = Environment.getExternalStorageState();
        // If storage is not mounted, the method returns false without touching the file system.
        if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            // The result of mkdirs is not checked, so true only means that storage is mounted.
            file.mkdirs();
        }
        return true;
    }

    /**
     * 字节单位的格式化
     * */
    public static String formatSize(long size) {
        // The size is held as a double so that the divisions keep their fractions. For example,
        // 1536 gives 1.5, which is not below 1, then 1.5/1024, which is below 1, so the result is
        // (int)1.5, giving "1KB". B and KB are truncated to whole numbers.
        double lSize = size;
        if (lSize / 1024 < 1) {
            return (int) lSize + "B";
        } else if ((lSize / 1024) / 1024 < 1) {
            return (int) (lSize / 1024) + "KB";
        } else if (((lSize / 1024) / 1024) / 1024 < 1) {
            return leaveTwo(lSize, 1024 * 1024) + "MB";
        } else if (((lSize / 1024) / 1024) / 1024 / 1024 < 1) {
            return leaveTwo(lSize, 1024 * 1024 * 1024) + "GB";
        } else if ((((lSize / 1024) / 1024) / 1024 / 1024) / 1024 < 1) {
            return leaveTwo(lSize, 1024L * 1024 * 1024 * 1024) + "TB";
        }
        // Sizes of 1024 TB or more reach this line and get null. Negative sizes take the "B"
        // branch.
        return null;
    }

    private static double leaveTwo(double num, long base) {
        // Truncates to two decimals instead of rounding. For example, 5500000 bytes over 1048576
        // is 5.245…, times 100 is 524.5, which becomes 524, giving 5.24 MB.
        double s = (int) ((num / (base)) * 100);
        return 1.0 * s / 100;
    }

    /**
     * 根据文件后缀名获得对应的文件类型图标
     * 
     * @param fileName
     * @return 文件类型图标
     */
    public static int getResIdFromFileName(String fileName) {
        // Null input gives 0, which is not a valid drawable id.
        int resId = 0;
        if (fileName == null) {
            return resId;
        }
        // Lowercasing makes the suffix match ignore case.
        fileName = fileName.toLowerCase();
        // The non-short-circuit | evaluates every endsWith call but gives the same result as ||.
        // Only the suffixes listed are matched, so ".xlsx" and ".pptx" fall through to the unknown
        // icon.
        if (fileName.endsWith(".bmp") | fileName.endsWith(".jpg")
                | fileName.endsWith(".png") | fileName.endsWith(".gif")) {
            resId = R.drawable.pic_ico;
        } else if (fileName.endsWith(".doc") | fileName.endsWith(".docx")) {
            resId = R.drawable.word_ico;
        } else if (fileName.endsWith(".xls")) {
            resId = R.drawable.excel_ico;
        } else if (fileName.endsWith(".zip") | fileName.endsWith(".rar")) {
            resId = R.drawable.press_ico;
        } else if (fileName.endsWith(".mp3") | fileName.endsWith(".wma")) {
            resId = R.drawable.audio_ico;
        } else if (fileName.endsWith(".mp4") | fileName.endsWith(".rmvb")
                | fileName.endsWith(".avi")) {
            resId = R.drawable.video_ico;
        } else if (fileName.endsWith(".ppt")) {
            resId = R.drawable.ppt_ico;
        } else {
            resId = R.drawable.unknow_type_ico;
        }
        return resId;
    }

    /**
     * 判断文件名是否合法
     * 
     * @param str
     *            源字符串
     * @return 不含非法字符且点号少于两个时返回true
     */
    public static boolean stringFilter(String str) {

        if (str != null) {
            // A name with any of these nine characters is rejected.
            char[] chs = new char[] { '\\', '/', ':', '*', '?', '"', '<', '>',
                    '|' };
            for (char ch : chs) {
                if (str.indexOf(ch) != -1) {
                    return false;
                }
            }
            int count = 0;
            char[] resultChar = str.toCharArray();
            for (char c : resultChar) {
                if (c == '.') {
                    count++;
                }
            }
            // For example, "a.txt" and "a", with fewer than two dots, pass; "a.b.txt" fails. An
            // empty string passes.
            if (count < 2) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

}
