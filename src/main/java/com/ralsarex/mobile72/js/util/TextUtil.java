/*
 * Static helpers for text shown in the UI: null-like string checks, a phone-number regex, escaping
 * spaces in URLs, and turning message text into spans. formatContent and formatHtmlContent both
 * finish in doForAt, which finds mentions written as @name(id) and covers each with a
 * NoLineClickSpan built from the id. MyImageGetter is the Html.ImageGetter for formatHtmlContent:
 * Html.fromHtml calls it synchronously for each image source, and it downloads the image and sizes
 * it against the screen.
 */
package com.ralsarex.mobile72.js.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {
    /**
     * 检查是否为空
     */
    public static String checkstringnull(String data) {
        // The literal text "null" counts as empty, so a missing value turned into the string
        // "null" shows as "".
        if (TextUtils.isEmpty(data) || "null".equals(data)) {
            data = "";
        }
        return data;
    }

    /**
     * 检查是否为空
     */
    public static boolean isstringnull(String data) {
        if (TextUtils.isEmpty(data) || "null".equals(data)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isjsonstring(String str) {
        // Only the first character is checked: " {" with a leading space gives false, and an empty
        // string counts as JSON.
        if ("".equals(str) || str.startsWith("{") || str.startsWith("[")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 将“2014-10-23 08:30”去掉年份
     */
    public static String subdatestring(String data) {

        if (TextUtils.isEmpty(data)) {
            return "";
        }

        // Drops everything up to and including the first '-', so yyyy-MM-dd HH:mm becomes MM-dd
        // HH:mm. With no '-', indexOf gives -1 and substring(0) returns the input unchanged.
        return data.substring(data.indexOf("-") + 1);
    }

    /**
     * 将URL中的空格编码为%20
     */
    public static String encodeUrl(String url) {

        // Only spaces are rewritten and every other character is copied as is, so "a b.png"
        // becomes "a%20b.png".
        StringBuffer buf = new StringBuffer();
        int size = url.length();
        for (int i = 0; i < size; i++) {
            char c = url.charAt(i);
            switch (c) {
                case ' ':
                    buf.append("%20");
                    break;
                default:
                    buf.append(c);
                    break;
            }
        }
        return buf.toString();
    }

    /**
     * 验证手机格式
     */
    public static boolean isMobileNO(String mobiles) {
		/*
		 * 第一位必定为1，第二位为3或5或8，其他位置的可以为0-9
		 */
        boolean flag = false;
        if (mobiles == null)
            return flag;
        // Eleven digits in all: 13x, 18x, or 15x where x is any digit but 4, then exactly eight
        // digits. "13812345678" matches; "15412345678" does not.
        String telRegex = "^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$";
        Pattern p = Pattern.compile(telRegex);// 预编译
        Matcher m = p.matcher(mobiles);// 获得匹配器
        flag = m.matches();
        return flag;
    }

    /**
     * 匹配@后面的字符串，并将匹配的字符串设置为一个ClickableSpan
     */
    public static SpannableString doForAt(SpannableString spStr, Context context) {
        // Matches mentions of the form "@name(123)". The name may not contain '@' or '(', so
        // "@a(1)@b(2)" yields two separate matches.
        String regex = "@[^@(]*\\(\\d+\\)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(spStr);
        String strId;

        while (matcher.find()) {
            strId = matcher.group();

            int start = matcher.start();
            int len = strId.length();

            // The regex guarantees a '(' and a final ')', so this trims strId to the digits:
            // "@Ann(42)" gives "42".
            for (int i = 0; i < matcher.group().length(); i++) {
                if (strId.charAt(i) == '(') {
                    strId = strId.substring(i + 1);
                    strId = strId.substring(0, (strId.length()) - 1);
                    break;
                }
            }

            // A digit run too long for a long makes parseLong throw NumberFormatException out of
            // this method.
            ClickableSpan clickSpan = new NoLineClickSpan(Long.parseLong(strId), context);
            // The span covers the whole mention from '@' through ')': "@Ann(42)" found at offset 3
            // spans 3 to 11.
            spStr.setSpan(clickSpan, start, (matcher.start() + len), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spStr;
    }

    /**
     * 格式化内容，内容可包含@、可替换成emoji表情 <br/>
     * <br/>
     * 注意：只有TextView 设置了 MovementMethod 及 setFocusable(),setClickable() 和
     * setLongClickable() 才能通过点击文字进行跳转
     * 
     * @see TextUtil#doForAt(SpannableString, Context)
     */
    public static Spanned formatContent(Context context, String input) {
        // toString() keeps only the plain text of the HTML, so markup and images are dropped
        // before replaceFace builds the spans that doForAt marks up.
        SpannableString spannableString = Face.getinstance().replaceFace(Html.fromHtml(input).toString(),
                context.getResources());
        return doForAt(spannableString, context);
    }

    /**
     * 简单的检查用户的输入，为空或长度限制
     * 
     * @return true 检查通过
     */
    public static boolean checkUserInput(Context context, String input, int maxLength) {
        boolean bool = false;
        // Whitespace-only input is rejected, but the length limit counts the untrimmed text: with
        // maxLength 5, " abcd " (6 chars) fails.
        if (input == null || input.trim().length() == 0) {
            AlertUtil.showText(context, "内容不能为空");
        } else if (input.length() > maxLength) {
            AlertUtil.showText(context, "内容字数超出");
        } else {
            bool = true;
        }

        return bool;
    }

    /**
     * 将Html 转换成 Spanned 时可以让包含的图片也显示
     */
    public static Spanned formatHtmlContent(Context context, String input, Html.ImageGetter imageGetter) {
        // The Spanned is wrapped without toString(), so image spans from imageGetter survive; no
        // emoticon replacement happens here.
        return doForAt(new SpannableString(Html.fromHtml(input, imageGetter, null)), context);
    }

    /**
     * 获取 ImageGetter 实例，在为TextView 设置 Spanned 文本时需要用到
     * 
     * @see Html#fromHtml(String, Html.ImageGetter, Html.TagHandler)
     * @see #formatHtmlContent
     */
    public static MyImageGetter getImageGetter(Context context, int type) {

        return new MyImageGetter(context, type);
    }

    /**
     * 针对Html.fromHtml()无法正确显示图片，进行url路径解析处理.
     * 
     * @see Html#fromHtml(String, Html.ImageGetter, Html.TagHandler)
     * @see TextUtil#formatHtmlContent
     */
    public static class MyImageGetter implements Html.ImageGetter {
        private Context context;
        /**
         * 0 scales each image against the screen; any other value gives every image a fixed square
         * size.
         */
        private int type;
        public int defaultWidth;
        public int defaultHeight;

        public MyImageGetter(Context context, int type) {
            this.context = context;
            this.type = type;
            defaultWidth = context.getResources().getDisplayMetrics().widthPixels;
            defaultHeight = context.getResources().getDisplayMetrics().heightPixels;
        }

        @Override
        public Drawable getDrawable(String source) {
            String decodeSource = "";
            try {
                // Encodes the whole URL, then puts ':', '/', the query separators and '%' back so
                // the scheme, path and query stay usable. Spaces become %20 rather than '+'.
                decodeSource = URLEncoder.encode(source, "utf-8").replaceAll("\\+", "%20");
                // The '%' restore runs last, so an already escaped "%3A" in source (encoded to
                // "%253A") ends as "%3A" and is not turned into ':'.
                decodeSource = decodeSource.replaceAll("%3A", ":").replaceAll("%2F", "/")
                        .replaceAll("%3F", "?").replaceAll("%3D", "=").replaceAll("%26", "&")
                        .replaceAll("%25", "%");
            } catch (UnsupportedEncodingException e1) {
            }
            Drawable drawable = null;
            try {
                // If encoding failed, decodeSource is still "" and new URL throws. That failure,
                // and any download or decode failure, returns null, so Html shows no image for
                // this source.
                URL url = new URL(decodeSource);
                drawable = Drawable.createFromStream(url.openStream(), "");
            } catch (Exception e) {
                return null;
            }
            if (drawable == null) {
                return null;
            }

            int width, height;
            if (type == 0) {
                // A wide image is shrunk to the screen width and keeps its aspect ratio: on a
                // screen 1080 wide, a 2160x1000 image becomes 1080x500.
                if (drawable.getIntrinsicWidth() > defaultWidth) {
                    width = defaultWidth;
                    height = defaultWidth * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
                } else {

                    // Otherwise width and height scale separately, by screen width/768 and screen
                    // height/1366: on a 1080x1920 screen a 384x683 image becomes 540x960.
                    width = (int) (1.0 * defaultWidth / 768 * drawable.getIntrinsicWidth());
                    height = (int) (1.0 * defaultHeight / 1366 * drawable.getIntrinsicHeight());
                }

            } else {
                // 固定图片大小
                height = AppUtils.getPx(context, 18);
                width = AppUtils.getPx(context, 18);
            }
            // Html draws the image at these bounds, and a drawable with no bounds set has zero
            // size.
            drawable.setBounds(0, 0, width, height);
            return drawable;
        }
    }

}
