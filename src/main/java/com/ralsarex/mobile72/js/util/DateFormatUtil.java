/*
 * Converts between Date objects and strings in several fixed patterns held in shared static
 * SimpleDateFormat fields, shifts dates by days, counts months between dates, builds month strings
 * counted back from now, and renders elapsed time as relative text. The parseN and formatN methods
 * each wrap the field with the same number. getRelativeDate(String) walks the static formats list
 * to find a pattern that reads the input, then hands the Date to getRelativeDate(Date). parseDate
 * keeps its own per-pattern cache in formatMap, getMonth2 builds on getMonth, and
 * getMonthDifference(String) builds on parse4.
 */
package com.ralsarex.mobile72.js.util;

import android.text.TextUtils;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.telnenix.api.school.android.ClientException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 时间转换工具
 * 
 */
public class DateFormatUtil {

    /**
     * Built without a Locale argument, so these use the device's default locale; every caller of
     * this class shares the same instances.
     */
    static SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
    static SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * The aa field prints the locale's AM/PM marker in front of the 24-hour time; sdf6 does the
     * same.
     */
    static SimpleDateFormat sdf3 = new SimpleDateFormat("aa HH:mm");
    static SimpleDateFormat sdf4 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    static SimpleDateFormat sdf5 = new SimpleDateFormat("MM月dd日 HH:mm");
    static SimpleDateFormat sdf6 = new SimpleDateFormat("yy-MM-dd aa HH:mm");

    /**
     * Cache for parseDate: one Locale.US formatter per pattern string, created on first use and
     * reused afterwards.
     */
    private static Map<String, SimpleDateFormat> formatMap = new HashMap<String, SimpleDateFormat>();
    private static ArrayList<SimpleDateFormat> formats = new ArrayList<SimpleDateFormat>();
    
    static{
        // Order matters: getRelativeDate(String) tries these in list order and keeps the first
        // that parses, so the longer patterns come first. Only sdf1 to sdf4 are tried, not sdf5
        // or sdf6.
        formats.add(sdf2);
        formats.add(sdf4);
        formats.add(sdf1);
        formats.add(sdf3);
    }
    
    /**
     * Parses with sdf1 (yyyy-MM-dd) and returns null instead of throwing when the text does not
     * match.
     */
    public static Date parse1(String time) {
        Date date = null;
        try {
            date = sdf1.parse(time);
        } catch (ParseException e) {
        }
        return date;
    }

    public static String format1(Date d) {
        return sdf1.format(d);
    }

    public static String format3(Date d) {
        return sdf3.format(d);
    }

    /**
     * Same contract as parse1 but with the full yyyy-MM-dd HH:mm:ss pattern: null on a mismatch.
     */
    public static Date parse2(String time) {
        Date date = null;
        try {
            date = sdf2.parse(time);
        } catch (ParseException e) {}
        return date;
    }

    public static String format2(Date d) {
        return sdf2.format(d);
    }

    /**
     * Same contract with yyyy-MM-dd HH:mm; getMonthDifference(String) and the output of getMonth2
     * rely on this format.
     */
    public static Date parse4(String time) {
        Date date = null;
        try {
            date = sdf4.parse(time);
        } catch (ParseException e) {}
        return date;
    }

    public static String format5(Date d) {
    	return sdf5.format(d);
    }
    
    public static String format4(Date d) {
        return sdf4.format(d);
    }

    public static String format6(Date d) {
        return sdf6.format(d);
    }

    /**
     * Subtracts days by writing an out-of-range day of month into a lenient Calendar, which rolls
     * into earlier months. The 3rd minus 5 sets DATE to -2, giving the 26th of the previous month
     * when that month has 28 days. Time of day is kept, and a negative day moves forward.
     */
    public static Date getDateBefore(Date d, int day) {
        Calendar now = Calendar.getInstance();
        now.setTime(d);
        now.set(Calendar.DATE, now.get(Calendar.DATE) - day);
        return now.getTime();
    }
    
    /**
     * Mirror of getDateBefore: a day of month past the month's end carries into the next month and
     * year.
     */
    public static Date getDateAfter(Date d, int day) {
        Calendar now = Calendar.getInstance();
        now.setTime(d);
        now.set(Calendar.DATE, now.get(Calendar.DATE) + day);
        return now.getTime();
    }
    
    /**
     * 默认获取的年月相差
     * @param datestr
     * @return
     */
    public static int getMonthDifference(String datestr){
    	// Compares the current moment with a string in yyyy-MM-dd HH:mm form; argument order does
    	// not matter because the two-date version swaps them.
    	return getMonthDifference(new Date(), parse4(datestr));
    }
    /**
     * 	获取两个日期之间有多少月   如 2011-04-30日和2011-05-30相差一个月,2012-04-30和 2011-05-30相差的是11个月
     * @param date1
     * @param date2
     * @return  x个月
     */
    public static int getMonthDifference(Date date1, Date date2)
    {
       // Counts whole calendar months from the earlier to the later date. The flag takes one month
       // off when the later day of month is below the earlier one, since that last month is
       // incomplete. The 30th of May one year and the 30th of April the next give (1*12 + 3 - 0) -
       // 4 = 11, with MONTH zero-based (April 3, May 4).
       int iMonth = 0;
       int flag = 0;
       try
       {
           Calendar objCalendarDate1 = Calendar.getInstance();
           objCalendarDate1.setTime(date1);

           Calendar objCalendarDate2 = Calendar.getInstance();
           objCalendarDate2.setTime(date2);

           if (objCalendarDate2.equals(objCalendarDate1))
               return 0;
           // Swap so objCalendarDate1 is the earlier date; the arithmetic below assumes the second
           // year is not smaller than the first.
           if (objCalendarDate1.after(objCalendarDate2))
           {
               Calendar temp=objCalendarDate1;
               objCalendarDate1=objCalendarDate2;
               objCalendarDate2=temp;
           }
           if (objCalendarDate2.get(Calendar.DAY_OF_MONTH) < objCalendarDate1.get(Calendar.DAY_OF_MONTH))
           {
                flag = 1;
           }

           if (objCalendarDate2.get(Calendar.YEAR) > objCalendarDate1.get(Calendar.YEAR))
           {
               iMonth = ((objCalendarDate2.get(Calendar.YEAR) - objCalendarDate1.get(Calendar.YEAR))*12 +
                       objCalendarDate2.get(Calendar.MONTH)-flag) - objCalendarDate1.get(Calendar.MONTH);
           }
           else
           {
               // Same year after the swap, so only the month fields and the flag count: the 30th
               // of April and the 29th of May give 4 - 3 - 1 = 0.
               iMonth = objCalendarDate2.get(Calendar.MONTH) - objCalendarDate1.get(Calendar.MONTH)-flag;
           }

       }
       catch (Exception e)
       {
           // An exception is only printed, and the method then returns whatever iMonth already
           // held, 0 unless it had been set.
           e.printStackTrace();
       }
       return iMonth;
    }
    /**
     *  返回当前时候的前n个月日期  如返回201104类似格式
     * @param num
     * @return
     */
    public static String getMonth(int num) {
        // Builds a yyyyMM string num months before the current month from num/12 whole years and
        // num%12 leftover months. With current month 3 and num 5, y=0 and m=5, so month becomes
        // -2; adding 12 then gives 10 in the previous year.
        String res = "";
        try {
            int y = num / 12;
            int m = num % 12;
            Date d = new Date();
            int Year = d.getYear() + 1900;
            int month = d.getMonth() + 1;
            // When the leftover months equal the current month, the plain subtraction would give
            // 0, so this branch maps it to month 12 of the year before: month 3 with num 3 gives
            // 12.
            if (month == m) {
                Year = Year - 1 - y;
                month = 12;
            } else {
                Year = Year - y;
                month = month - m;
            }
            if (month < 0) {
                month += 12;
                Year--;
            }
            String monthtemp;
            // Zero-pads so the month always takes two digits after the four-digit year.
            if (month < 10) {
                monthtemp = "0" + Integer.toString(month);
            } else {
                monthtemp = Integer.toString(month);
            }
            res = Integer.toString(Year) + monthtemp;
        } catch (Exception e) {
            res = "";
        }
        return res;
    }

    /**
     *  返回当前时候的前n个月日期  如返回2011-04-01 01:01类似格式
     * @param num
     * @return
     */
    public static String getMonth2(int num) {
        // Splits the yyyyMM result after the fourth character and appends day 01 and time 01:01,
        // giving yyyy-MM-dd HH:mm text that parse4 can read.
        String tmp = getMonth(num);
        return tmp.substring(0, 4) +"-" + tmp.substring(4)+"-"+"01"+" "+"01:01";
    }
    
    public static Date parseDate(String s, String pattern)
            throws ClientException {
	    // Null or empty input returns null rather than throwing.
	    if (TextUtils.isEmpty(s))
	        return null;
	    SimpleDateFormat sdf = formatMap.get(pattern);
	    if (sdf == null) {
	        sdf = new SimpleDateFormat(pattern, Locale.US);
            formatMap.put(pattern, sdf);
	    }
	
	    try {
	        // Parsing holds the cached formatter's lock, so callers sharing one pattern take turns
	        // on that instance.
	        synchronized (sdf) {
	            return sdf.parse(s);
	        }
	    } catch (ParseException e) {
	        // A mismatch surfaces as ClientException with a fixed message, unlike the parseN
	        // methods, which return null.
	        throw new ClientException("时间格式错误!");
	    }
    }
	/**
	 * 将标准时间格式转为相对时间
	 * @param s
	 * @return
	 */
    public static String getRelativeDate(String s) {
        // If no pattern in formats parses s, the loop ends and s comes back unchanged; each failed
        // pattern prints its stack trace.
        int size = formats.size();;
        for(int i = 0;i<size;i++){
            SimpleDateFormat sdf = formats.get(i);
            try {
                // parse(String) accepts a matching prefix and ignores the rest, so a full
                // timestamp is tried against the patterns with a time of day first.
                Date date  = sdf.parse(s);
                // The first pattern that parses wins: s is replaced by the relative text and the
                // loop stops.
                s = getRelativeDate(date);
                break;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return s;
    }
    
    public static String getRelativeDate(Date date) {
        // {{ 处理创建时间

        String result;
        Date now = new Date();
        // Labels come from string resources through the application's static context, which must
        // already be set when this runs.
        String created_at_beautify_prefix = ChmobileApplication.mContext
                .getString(R.string.created_at_beautify_prefix);
        String created_at_beautify_sec = ChmobileApplication.mContext
                .getString(R.string.created_at_beautify_sec);
        String created_at_beautify_min = ChmobileApplication.mContext
                .getString(R.string.created_at_beautify_min);
        String created_at_beautify_hour = ChmobileApplication.mContext
                .getString(R.string.created_at_beautify_hour);
        String created_at_beautify_day = ChmobileApplication.mContext
                .getString(R.string.created_at_beautify_day);
        String created_at_beautify_suffix = ChmobileApplication.mContext
                .getString(R.string.created_at_beautify_suffix);

        // Elapsed whole seconds; a date in the future is clamped to 0 and shows as 0 seconds.
        long lt = (now.getTime() - date.getTime()) / 1000; // second
        if (lt < 0)
            lt = 0;
        if (lt < 60) {
            result = lt + created_at_beautify_sec + created_at_beautify_suffix;
        } else {
            // Each step uses integer division, so units truncate: 119 seconds shows as 1 minute,
            // and 90000 seconds becomes 1500 minutes, then 25 hours, then 1 day.
            lt /= 60; // minute
            if (lt < 60) {
                result = lt + created_at_beautify_min + created_at_beautify_suffix;
            } else {
                lt /= 60; // hour
                if (lt < 24) {
                    result = lt + created_at_beautify_hour + created_at_beautify_suffix;
                } else {
                    lt /= 24; // day
                    if (lt < 15) {
                        result = lt + created_at_beautify_day + created_at_beautify_suffix;
                    } else {
                        // From 15 days on, the absolute timestamp in yyyy-MM-dd HH:mm:ss form is
                        // shown instead.
                        result = sdf2.format(date);
                    }
                }
            }
        }

        return result;
        // }}
    }

}
