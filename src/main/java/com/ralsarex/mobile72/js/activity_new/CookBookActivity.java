/*
 * Shows a seven-page weekly meal plan, with breakfast, lunch and dinner for Monday to Sunday, for
 * one class of the logged-in user. The plan is fetched from the API and laid into seven copies of
 * one page layout inside a ViewPager. Each resume runs GetClassInfo, which picks the user's first
 * class on the first resume, enables a class-picker popup on the title when there are several
 * classes, and starts LoadDataTask. LoadDataTask parses the JSON reply into CookBookModel and then
 * clears or fills every page. Pager indexes 0..6 map to weekday numbers 1..7 (Monday is 1), which
 * select the label that a sliding highlight image moves under.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.Clazz;
import com.ralsarex.mobile72.js.util.CleanUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本周食谱
 */
public class CookBookActivity extends BaseActivity2 {

    private Button backButton;
    /**
     * Page views for Monday to Sunday, stored in this order in viewList; their list index is both
     * the pager index and the index into CookBookModel.days.
     */
    private View view1, view2, view3, view4, view5, view6, view7;
    /**
     * week1..week7 are the weekday labels; getWeekTextView maps weekday numbers 1..7 to them.
     */
    private TextView titleTextView, week1, week2, week3, week4, week5, week6, week7;
    private ImageView weekbg;
    private ViewPager viewPager;
    private List<View> viewList;

    /**
     * 1-based weekday of the page last selected (Monday = 1); doPageSelected animates from this
     * label, so it must be updated only after that call.
     */
    private int curPosition = 1;

    /**
     * Parsed menu from the last non-empty reply; stays null until one arrives and is kept
     * unchanged when a reply is empty.
     */
    private CookBookModel cookBookModel;

    private List<Clazz> mClazz;
    /**
     * Class whose menu is shown; GetClassInfo sets it only on the first resume that finds classes,
     * and after that only the popup changes it.
     */
    private Clazz mCurrentClazz;
    private PopupWindow mPopupWin;
    /**
     * Set true only when the user has more than one class; until then a title click does nothing.
     */
    private boolean isDisplayWin = false;
    /**
     * Makes GetClassInfo choose the default class only once, so a class picked in the popup
     * survives later resumes.
     */
    private boolean isFirst = true;
    /**
     * Popup width in pixels; also used to centre the drop-down under the title.
     */
    private static final int POPUP_WINDOW_WIDTH = 400;

    /**
     * Last started load, checked by the popup before it starts another one.
     */
    private AsyncTask<?, ?, ?> getDynamicTask;

    @Override
    protected void setMainView() {
        super.setMainView();
        setContentView(R.layout.cookbook);
    }

    @Override
    protected void setView() {
        super.setView();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDisplayWin) {
                    boolean isShow = mPopupWin.isShowing();
                    if (isShow) {
                        mPopupWin.dismiss();
                    } else {
                        // Centres the popup under the title: a 600 px wide title gives (600 - 400)
                        // / 2 = 100 px, and a title narrower than 400 px gives a negative offset
                        // that shifts the popup left.
                        int width = titleTextView.getWidth();
                        mPopupWin.showAsDropDown(titleTextView, (width - POPUP_WINDOW_WIDTH) / 2, 0);
                    }
                }
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        titleTextView = (TextView) findViewById(R.id.title);
        backButton = (Button) findViewById(R.id.backButton);
        weekbg = (ImageView) findViewById(R.id.weekbg);
        week1 = (TextView) findViewById(R.id.week1);
        week2 = (TextView) findViewById(R.id.week2);
        week3 = (TextView) findViewById(R.id.week3);
        week4 = (TextView) findViewById(R.id.week4);
        week5 = (TextView) findViewById(R.id.week5);
        week6 = (TextView) findViewById(R.id.week6);
        week7 = (TextView) findViewById(R.id.week7);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        getLayoutInflater();
        // The same layout is inflated seven times, so each page owns its own m1..e6 TextViews, and
        // clearCookData and doLoadData address a page only through its viewList entry.
        LayoutInflater lf = LayoutInflater.from(this);
        view1 = lf.inflate(R.layout.cookbook_2, null);
        view2 = lf.inflate(R.layout.cookbook_2, null);
        view3 = lf.inflate(R.layout.cookbook_2, null);
        view4 = lf.inflate(R.layout.cookbook_2, null);
        view5 = lf.inflate(R.layout.cookbook_2, null);
        view6 = lf.inflate(R.layout.cookbook_2, null);
        view7 = lf.inflate(R.layout.cookbook_2, null);
        viewList = new ArrayList<View>();
        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view3);
        viewList.add(view4);
        viewList.add(view5);
        viewList.add(view6);
        viewList.add(view7);
        // Serves the seven prebuilt views instead of creating pages. instantiateItem adds the view
        // and returns that view as the page key, which is why isViewFromObject can compare by
        // identity. destroyItem only detaches the view, so its filled text survives until the page
        // is attached again.
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(viewList.get(position));
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return null;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(viewList.get(position));
                return viewList.get(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side attached; farther pages are detached and re-added later with
        // their text intact.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                Log.i("TAG", "onPageSelected:" + page);
                // Converts the 0-based page to a weekday number first. For example, swiping from
                // Wednesday (page 2) to Thursday gives page 4, animates from week3 to week4, and
                // then sets curPosition to 4.
                page = page + 1;
                doPageSelected(page);
                curPosition = page;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Both tasks run as soon as the views exist; LoadDataTask reads mCurrentClazz, which
        // GetClassInfo sets only later in onResume, and never for a user with no class.
        new InitNavTask().execute();
        new LoadDataTask().execute();
    }

    /**
     * Turns every label black and the chosen one white, then slides weekbg from the previous
     * label's left edge to the new label's left edge minus 11 dp. TranslateAnimation takes these
     * values as offsets from weekbg's own layout position, and fillAfter keeps the image drawn at
     * the end offset while its layout position stays unchanged.
     */
    private void doPageSelected(int position) {
        week1.setTextColor(Color.BLACK);
        week2.setTextColor(Color.BLACK);
        week3.setTextColor(Color.BLACK);
        week4.setTextColor(Color.BLACK);
        week5.setTextColor(Color.BLACK);
        week6.setTextColor(Color.BLACK);
        week7.setTextColor(Color.BLACK);
        int fX, fY, tX, tY, deviation;
        fY = tY = 0;
        deviation = 11;
        getWeekTextView(position).setTextColor(Color.WHITE);
        fX = getWeekTextView(curPosition).getLeft();// 移动起始位置.left
        // With density 2, the 11 dp deviation is 22 px, so a label whose left edge is 300 px gives
        // an end offset of 278 px.
        tX = getWeekTextView(position).getLeft() - getPx(deviation);// 移动结束位置
        Log.i("TAG", "fx,tx,fy,ty:" + fX + ":" + fY + "," + tX + ":" + tY);
        TranslateAnimation translateAnimation = new TranslateAnimation(fX, tX, fY, tY);
        translateAnimation.setDuration(200);
        translateAnimation.setFillAfter(true);
        weekbg.startAnimation(translateAnimation);
        // If the image starts out GONE, it becomes visible 2 seconds after the first selection;
        // nothing here hides it again.
        if (weekbg.getVisibility() == View.GONE) {
            weekbg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    weekbg.setVisibility(View.VISIBLE);
                }
            }, 2000);

        }
    }

    private int getPx(int dp) {
        // Converts dp to pixels by screen density and truncates, e.g. 11 dp at density 1.5 gives
        // 16.5, then 16.
        return (int) (getResources().getDisplayMetrics().density * dp);
    }

    /**
     * Returns null for any position outside 1..7.
     */
    private TextView getWeekTextView(int position) {
        TextView view = null;
        switch (position) {
        case 1:
            view = week1;
            break;
        case 2:
            view = week2;
            break;
        case 3:
            view = week3;
            break;
        case 4:
            view = week4;
            break;
        case 5:
            view = week5;
            break;
        case 6:
            view = week6;
            break;
        case 7:
            view = week7;
            break;
        }
        return view;
    }

    /**
     * Sleeps 50 ms off the UI thread and then calls initNav on the UI thread, so initNav runs
     * after the current UI pass, when the labels may already be laid out and getLeft can return
     * real positions.
     */
    private class InitNavTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            initNav();
        }
    }

    private void initNav() {
        // 获取当前日期是星期几
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(System.currentTimeMillis()));
        // Calendar numbers Sunday as 1 through Saturday as 7; subtracting 1 and mapping 0 to 7
        // gives Monday 1 through Sunday 7, e.g. Wednesday gives 4 - 1 = 3, which is pager index 2.
        int position = c.get(Calendar.DAY_OF_WEEK) - 1;
        position = position == 0 ? 7 : position;
        viewPager.setCurrentItem(position - 1);
        // This direct call highlights today's label even when setCurrentItem reports no page
        // change, as on Monday when the pager is already on page 0.
        doPageSelected(position);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so coming back to the screen rereads the user's classes and
        // reloads the menu.
        super.onResume();
        GetClassInfo();
    }

    /**
     * Starts a load and records it in getDynamicTask, like the other load paths.
     */
    @Override
    protected void getData() {
        getDynamicTask = new LoadDataTask().execute();
    }

    /**
     * Blanks all 18 cells of one page (six per meal), so entries from an earlier reply do not
     * remain when the new menu is shorter or missing.
     */
    private void clearCookData(View view) {
        TextView m1 = (TextView) view.findViewById(R.id.m1);
        TextView m2 = (TextView) view.findViewById(R.id.m2);
        TextView m3 = (TextView) view.findViewById(R.id.m3);
        TextView m4 = (TextView) view.findViewById(R.id.m4);
        TextView m5 = (TextView) view.findViewById(R.id.m5);
        TextView m6 = (TextView) view.findViewById(R.id.m6);
        TextView a1 = (TextView) view.findViewById(R.id.a1);
        TextView a2 = (TextView) view.findViewById(R.id.a2);
        TextView a3 = (TextView) view.findViewById(R.id.a3);
        TextView a4 = (TextView) view.findViewById(R.id.a4);
        TextView a5 = (TextView) view.findViewById(R.id.a5);
        TextView a6 = (TextView) view.findViewById(R.id.a6);
        TextView e1 = (TextView) view.findViewById(R.id.e1);
        TextView e2 = (TextView) view.findViewById(R.id.e2);
        TextView e3 = (TextView) view.findViewById(R.id.e3);
        TextView e4 = (TextView) view.findViewById(R.id.e4);
        TextView e5 = (TextView) view.findViewById(R.id.e5);
        TextView e6 = (TextView) view.findViewById(R.id.e6);
        m1.setText("");
        m2.setText("");
        m3.setText("");
        m4.setText("");
        m5.setText("");
        m6.setText("");

        a1.setText("");
        a2.setText("");
        a3.setText("");
        a4.setText("");
        a5.setText("");
        a6.setText("");

        e1.setText("");
        e2.setText("");
        e3.setText("");
        e4.setText("");
        e5.setText("");
        e6.setText("");
    }

    /**
     * Fills one page from day position (0 = Monday). Each meal shows at most its first six items;
     * for a shorter meal, such as "rice,egg", only m1 and m2 are set and the remaining cells keep
     * whatever text they had, which is why callers clear the page first.
     */
    private void doLoadData(View view, int position) {
        TextView m1 = (TextView) view.findViewById(R.id.m1);
        TextView m2 = (TextView) view.findViewById(R.id.m2);
        TextView m3 = (TextView) view.findViewById(R.id.m3);
        TextView m4 = (TextView) view.findViewById(R.id.m4);
        TextView m5 = (TextView) view.findViewById(R.id.m5);
        TextView m6 = (TextView) view.findViewById(R.id.m6);
        TextView a1 = (TextView) view.findViewById(R.id.a1);
        TextView a2 = (TextView) view.findViewById(R.id.a2);
        TextView a3 = (TextView) view.findViewById(R.id.a3);
        TextView a4 = (TextView) view.findViewById(R.id.a4);
        TextView a5 = (TextView) view.findViewById(R.id.a5);
        TextView a6 = (TextView) view.findViewById(R.id.a6);
        TextView e1 = (TextView) view.findViewById(R.id.e1);
        TextView e2 = (TextView) view.findViewById(R.id.e2);
        TextView e3 = (TextView) view.findViewById(R.id.e3);
        TextView e4 = (TextView) view.findViewById(R.id.e4);
        TextView e5 = (TextView) view.findViewById(R.id.e5);
        TextView e6 = (TextView) view.findViewById(R.id.e6);

        // days stays empty when parsing failed, because CookBookModel adds days only after it has
        // read all 21 keys; the page then stays as it is.
        if (cookBookModel.days.size() != 0) {
            CookBookModel.Day day = cookBookModel.days.get(position);

            int size = day.breakfast.length;
            if (1 <= size)
                m1.setText(day.breakfast[0]);
            if (2 <= size)
                m2.setText(day.breakfast[1]);
            if (3 <= size)
                m3.setText(day.breakfast[2]);
            if (4 <= size)
                m4.setText(day.breakfast[3]);
            if (5 <= size)
                m5.setText(day.breakfast[4]);
            if (6 <= size)
                m6.setText(day.breakfast[5]);
            size = day.lunch.length;
            if (1 <= size)
                a1.setText(day.lunch[0]);
            if (2 <= size)
                a2.setText(day.lunch[1]);
            if (3 <= size)
                a3.setText(day.lunch[2]);
            if (4 <= size)
                a4.setText(day.lunch[3]);
            if (5 <= size)
                a5.setText(day.lunch[4]);
            if (6 <= size)
                a6.setText(day.lunch[5]);
            size = day.dinner.length;
            if (1 <= size)
                e1.setText(day.dinner[0]);
            if (2 <= size)
                e2.setText(day.dinner[1]);
            if (3 <= size)
                e3.setText(day.dinner[2]);
            if (4 <= size)
                e4.setText(day.dinner[3]);
            if (5 <= size)
                e5.setText(day.dinner[4]);
            if (6 <= size)
                e6.setText(day.dinner[5]);
        }
    }

    /**
     * Expects 21 keys named from weekday plus Bre, Lun or Sup. A missing key throws JSONException
     * before any day is added, so days is either full (7 entries) or empty. get().toString() also
     * accepts values that are not strings by using their JSON text.
     */
    @SuppressWarnings("unused")
    private class CookBookModel {
        public ArrayList<Day> days = new ArrayList<Day>();

        public CookBookModel(String dataJson) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(dataJson);
                String mondayBre = jsonObject.get("mondayBre").toString();
                String mondayLun = jsonObject.get("mondayLun").toString();
                String mondaySup = jsonObject.get("mondaySup").toString();
                String tuesdayBre = jsonObject.get("tuesdayBre").toString();
                String tuesdayLun = jsonObject.get("tuesdayLun").toString();
                String tuesdaySup = jsonObject.get("tuesdaySup").toString();
                String wednesdayBre = jsonObject.get("wednesdayBre").toString();
                String wednesdayLun = jsonObject.get("wednesdayLun").toString();
                String wednesdaySup = jsonObject.get("wednesdaySup").toString();
                String thursdayBre = jsonObject.get("thursdayBre").toString();
                String thursdayLun = jsonObject.get("thursdayLun").toString();
                String thursdaySup = jsonObject.get("thursdaySup").toString();
                String fridayBre = jsonObject.get("fridayBre").toString();
                String fridayLun = jsonObject.get("fridayLun").toString();
                String fridaySup = jsonObject.get("fridaySup").toString();
                String saturdayBre = jsonObject.get("saturdayBre").toString();
                String saturdayLun = jsonObject.get("saturdayLun").toString();
                String saturdaySup = jsonObject.get("saturdaySup").toString();
                String sundayBre = jsonObject.get("sundayBre").toString();
                String sundayLun = jsonObject.get("sundayLun").toString();
                String sundaySup = jsonObject.get("sundaySup").toString();
                Day day1 = new Day(mondayBre, mondayLun, mondaySup);
                Day day2 = new Day(tuesdayBre, tuesdayLun, tuesdaySup);
                Day day3 = new Day(wednesdayBre, wednesdayLun, wednesdaySup);
                Day day4 = new Day(thursdayBre, thursdayLun, thursdaySup);
                Day day5 = new Day(fridayBre, fridayLun, fridaySup);
                Day day6 = new Day(saturdayBre, saturdayLun, saturdaySup);
                Day day7 = new Day(sundayBre, sundayLun, sundaySup);
                days.add(day1);
                days.add(day2);
                days.add(day3);
                days.add(day4);
                days.add(day5);
                days.add(day6);
                days.add(day7);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * One day's three meals, each split on commas. String.split drops trailing empty entries,
         * keeps inner ones ("a,,b" gives three items), and turns an empty string into one empty
         * item.
         */
        private class Day {
            public String[] breakfast;
            public String[] lunch;
            public String[] dinner;

            public Day(String dataBre, String dataLun, String dataDin) {
                breakfast = dataBre.split(",");
                lunch = dataLun.split(",");
                dinner = dataDin.split(",");
            }
        }
    }

    /**
     * Shows the progress dialog, fetches the menu for mCurrentClazz in the background, and updates
     * every page on the UI thread. Any exception during the fetch is printed and becomes a null
     * result.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.setMessage("正在加载...");
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String rsp = null;
            try {
                rsp = getApi().getCookBooks(context, mCurrentClazz.id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rsp;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            // The title is updated before the reply is checked, so it shows the current class even
            // when no menu comes back.
            if (mCurrentClazz != null) {
                titleTextView.setText(mCurrentClazz.name);
            }

            // A null reply, "" or "{}" counts as no menu: all seven pages are blanked and
            // cookBookModel is left as it was.
            if (result == null || result.equals("") || result.equals("{}")) {
                for (int i = 0; i < 7; i++) {
                    View tmpView = viewList.get(i);
                    clearCookData(tmpView);
                }
                return;
            }
            Log.i("PPPPPPPPPPPPP", mCurrentClazz.id + "");
            Log.i("TAG", "DDDDDDDDDDD:" + result);
            // The pattern removes every whitespace character, including newlines, tabs and spaces
            // inside dish names, so "fried rice" becomes "friedrice".
            String s = result.replaceAll("\\s*", ""); // 去掉所有的空格
            cookBookModel = new CookBookModel(s);
            // Each page is cleared before it is filled, so cells beyond the new item count end up
            // blank.
            for (int i = 0; i < 7; i++) {
                View tmpView = viewList.get(i);
                clearCookData(tmpView);
                doLoadData(tmpView, i);
            }
        }

    }

    /**
     * Reads the class list from the application-wide user. With no classes it returns before
     * loading or building the popup, and isDisplayWin stays false, so the title stays inert.
     */
    private void GetClassInfo() {
        mClazz = ChmobileApplication.mUser.clazz;
        if (mClazz == null || mClazz.size() < 1) {
            return;
        }
        if (isFirst) {
            mCurrentClazz = mClazz.get(0);
            isFirst = false;
        }
        // Only ever set to true here, never reset.
        if (mClazz.size() > 1) {
            isDisplayWin = true;
        }

        // Every qualifying resume starts a new load and builds a fresh PopupWindow, replacing the
        // previous one in mPopupWin.
        getDynamicTask = new LoadDataTask().execute();
        setupPopWindow();
    }

    /**
     * Lists mClazz in the popup by inflating one row per class with the class name; getItem
     * returns the Clazz, which the click handler reads back.
     */
    private class ClassAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mClazz.size();
        }

        @Override
        public Object getItem(int position) {
            return mClazz.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = (TextView) getLayoutInflater().inflate(R.layout.popup_listview_item, null);
            tv.setText(mClazz.get(position).name);
            return tv;
        }

    }

    /**
     * Builds the class-picker popup. A background drawable combined with outside-touchable and
     * focusable lets a touch outside the window or the back key close it.
     */
    private void setupPopWindow() {
        mPopupWin = new PopupWindow(this);
        Drawable background = getResources().getDrawable(R.drawable.popup_window_bg);
        mPopupWin.setBackgroundDrawable(background);
        mPopupWin.setWidth(POPUP_WINDOW_WIDTH);
        mPopupWin.setHeight(LayoutParams.WRAP_CONTENT);
        mPopupWin.setOutsideTouchable(true);
        mPopupWin.setTouchable(true);
        mPopupWin.setFocusable(true);

        View contentView = getLayoutInflater().inflate(R.layout.popup_listview, null);
        mPopupWin.setContentView(contentView);

        ListView listView = (ListView) contentView.findViewById(R.id.class_listview);
        ClassAdapter adapter = new ClassAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Classes are compared by id; picking the current class only closes the popup.
                Clazz clazz = (Clazz) parent.getItemAtPosition(position);
                if (clazz.id != mCurrentClazz.id) {
                    mCurrentClazz = clazz;
                    titleTextView.setText(mCurrentClazz.name);
                    // A new load starts only when CleanUtil reports that the previous task has
                    // finished, so the popup never stacks a second load on a running one.
                    if (CleanUtil.isAsynctaskFinished(getDynamicTask))
                        getDynamicTask = new LoadDataTask().execute();
                }
                mPopupWin.dismiss();
            }

        });

    }

}
