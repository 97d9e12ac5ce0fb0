/*
 * Shows articles in a swipeable set of pull-to-refresh lists, one page per tab, and looks up a
 * single article by its numeric serial. The start_type extra picks the mode: 0 gives five tab
 * pages with a tab strip and a search box, and 1 gives a single list of the user's own works. Each
 * tab owns one slot, indexed by tab number, in the parallel structures listSendsParams, adapters,
 * noMore, footerViews and tasks. GetDataTask reads the tab's page cursor and fetches in the
 * background, then on the UI thread advances the cursor and appends to that tab's adapter. Loads
 * start in onCreate for every tab and again on pull-to-refresh, a header tap or scrolling to the
 * end, and onDestroy cancels each tab's latest task.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.adapter.ListPagerAdapter;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.data.model.Article;
import com.ralsarex.mobile72.js.data.model.ArticleDetail;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.widget.PullToRefreshBase;
import com.ralsarex.mobile72.js.widget.PullToRefreshListView;
import com.telnenix.api.school.android.ClientException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class YzzwMainActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Page size sent with every list request; each non-empty page that loads advances the tab's
     * page cursor by one.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;
    /**
     * Per-tab request cursor, indexed by tab: groupId equals the tab index and page is the next
     * page to fetch, starting at 1.
     */
    List<SendParams> listSendsParams;
    // kinds: whole, grade 3-4, grade 5-6, junior, senior
    private EditText etSearchContent;
    private Button btnsearch;
    private Button btnBack;
    private Button btnMyArts;
    private ImageView ivTitleView;
    private ViewPager vpList;
    private List<View> listViews;
    private LayoutInflater mInflater;
    protected ProgressDialog mProgressDialog;
    private TextView tvWhole,tvGrade34,tvGrade56,tvJunior,tvSenior;
    /**
     * Display height in pixels, compared with the bottom edge of the tab strip in the layout
     * listener.
     */
    private int windowBottom;
    private Context context;
    private int startType;//0：检索跳入，1：我的作品跳入
    private MyListAdapter[] adapters;
    /**
     * Set once a page after the first comes back empty; it blocks scroll-triggered loads until a
     * refresh clears it.
     */
    private boolean[] noMore;
    private View[] footerViews;
    /**
     * Latest load task per tab. Each new load replaces the entry, so the refresh paths and
     * onDestroy only reach the newest task.
     */
    private AsyncTask<?, ?, ?>[] tasks;
    /**
     * Reused buffer that getLocationInWindow fills with the tab strip's x and y.
     */
    private int[] location = new int[2];
    private int tabNum = 0;
    private DetailTask detailTask;
    /**
     * Maps a tab index to the view id of its tab label, so setTab can move the highlight.
     */
    private int[] tabRids = {R.id.whole,
            R.id.grade_3, R.id.grade_5,
            R.id.junior, R.id.senior };

    /**
     * Mutable request state for one tab: GetDataTask increments page in place, and refreshes reset
     * it to 1.
     */
    class SendParams {
        public SendParams(int g, int p) {
            groupId = g;
            page = p;
        }

        public int groupId;
        public int page;
    }

    /**
     * Observable that every started GetDataTask registers with; a CANCLE_ALL notification cancels
     * those still running.
     */
    private TaskManager taskManager = new TaskManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.yzzw_main_layout);
        initParams();
        initView();
        setView();
        getData();
    }

    private void initParams() {
        mInflater = getLayoutInflater();
        windowBottom = getWindowManager().getDefaultDisplay().getHeight();
        context = this;
        startType = getIntent().getIntExtra("start_type", 0);
        // Own-works mode has a single list; search mode has one list for each of the five kinds
        // named in the field comment.
        tabNum = startType == 1 ? 1 : 5;
        adapters = new MyListAdapter[tabNum];
        tasks = new AsyncTask[tabNum];
        noMore = new boolean[tabNum];
        listSendsParams = new ArrayList<SendParams>();
        // Every tab starts at page 1 with its index as groupId, so in own-works mode the single
        // request uses group 0.
        for(int i=0; i<tabNum; ++i){
            listSendsParams.add(new SendParams(i, 1));
        }
    }

    private void initView() {
        footerViews = new View[tabNum];
        listViews = new ArrayList<View>();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        etSearchContent = (EditText) findViewById(R.id.search_content);
        btnsearch = (Button) findViewById(R.id.search);
        btnBack = (Button) findViewById(R.id.back);
        btnMyArts = (Button) findViewById(R.id.my_arts);
        ivTitleView = (ImageView) findViewById(R.id.title_image);
        vpList = (ViewPager) findViewById(R.id.view_pager);;
        tvWhole = (TextView) findViewById(R.id.whole);
        tvGrade34 = (TextView) findViewById(R.id.grade_3);
        tvGrade56 = (TextView) findViewById(R.id.grade_5);
        tvJunior = (TextView) findViewById(R.id.junior);
        tvSenior = (TextView) findViewById(R.id.senior);
        if(startType == 1){
            //我的作品
            btnMyArts.setVisibility(View.GONE);
            // The tab strip, banner and search box are hidden; setView and setTab also skip their
            // tab handling in this mode.
            findViewById(R.id.ll_tabs).setVisibility(View.GONE);
            findViewById(R.id.title_image).setVisibility(View.GONE);
            findViewById(R.id.ll_search_frame).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.title)).setText("我的作品");
        }
    }

    private void setView() {
        btnBack.setOnClickListener(this);
        // Listeners for the tabs, banner and my-works button are only attached in search mode,
        // where those views are visible.
        if(startType == 0){
            btnMyArts.setOnClickListener(this);
            tvWhole.setOnClickListener(this);
            tvGrade34.setOnClickListener(this);
            tvGrade56.setOnClickListener(this);
            tvJunior.setOnClickListener(this);
            tvSenior.setOnClickListener(this);
            ivTitleView.setOnClickListener(this);
            tvWhole.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @SuppressLint("NewApi")
                        @Override
                        public void onGlobalLayout() {
                            tvWhole.getLocationInWindow(location);
                            // If the tab strip's bottom edge reaches within 2 pixels of the
                            // display height, the search box is cleared and loses focus; otherwise
                            // it takes focus. Example: a 40 px strip at y 1880 on a 1920 px
                            // display gives 1920 > 1918, so the search is reset.
                            if (tvWhole.getHeight() + location[1] > windowBottom - 2) {
                                resetSearch();
                            }else{
                                etSearchContent.requestFocus();
                            }
                        }
                    });
        }
        btnsearch.setOnClickListener(this);
        setViewPager();
    }
    
    private void setViewPager(){
        // Builds one list page per tab; tab is captured as final so that each listener touches
        // only its own slots in the per-tab arrays.
        for (int i = 0; i < tabNum; ++i) {
            final int tab = i;
            View view = mInflater.inflate(R.layout.pulltorefreshlist,
                    null);
            footerViews[i] = mInflater.inflate(R.layout.simplelistview_footer,
                    null);
            ViewHold viewhold = new ViewHold();
            viewhold.listView = (PullToRefreshListView) view
                    .findViewById(R.id.list);
            viewhold.listView.getRefreshableView().setDivider(null);
            // The footer is added as a list row; onScroll and onItemClick both count it, together
            // with the header, as the two extra rows around the articles.
            viewhold.listView.getRefreshableView().addFooterView(footerViews[i]);
            viewhold.vLoading = view.findViewById(R.id.llloading);
            viewhold.listView
                    .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // A refresh restarts from page 1 and re-enables paging; an unfinished
                            // load for this tab is cancelled so its result cannot be appended
                            // after the new one.
                            listSendsParams.get(tab).page = 1;
                            noMore[tab] = false;
                            if (tasks[tab] != null
                                    && !CleanUtil
                                            .isAsynctaskFinished(tasks[tab])) {
                                tasks[tab].cancel(true);
                            }
                            // A refresh task clears the adapter before it adds the new first page.
                            tasks[tab] = new GetDataTask(tab, true)
                                    .execute();
                            taskManager
                                    .addTask((Observer) tasks[tab]);
                        }
                    });
            viewhold.listView
                    .setOnScrollListener(new AbsListView.OnScrollListener() {

                        @Override
                        public void onScrollStateChanged(AbsListView view,
                                int scrollState) {
                        }

                        @Override
                        public void onScroll(AbsListView view,
                                int firstVisibleItem, int visibleItemCount,
                                int totalItemCount) {
                            // Two rows means only the header and footer, with no articles yet, so
                            // nothing is paged in; more rows with the last one visible means the
                            // end was reached. Example: 10 articles give 12 rows, and
                            // firstVisibleItem 5 plus 7 visible reaches 12.
                            if (totalItemCount != 2 && !noMore[tab]) {
                                if (totalItemCount > 2
                                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                                    footerViews[tab]
                                            .findViewById(
                                                    R.id.pull_to_refresh_progress)
                                            .setVisibility(View.VISIBLE);
                                    // A new page is requested only when the tab has no task or its
                                    // last one has finished, so repeated scroll callbacks at the
                                    // bottom do not stack requests; the footer spinner still shows
                                    // meanwhile.
                                    if (tasks[tab] == null
                                            || AsyncTask.Status.FINISHED == tasks[tab]
                                                    .getStatus()) {
                                        ((TextView) footerViews[tab]
                                                .findViewById(R.id.has_more))
                                                .setText("正在加载...");
                                        tasks[tab] = new GetDataTask(
                                                tab, false)
                                                .execute();
                                        taskManager
                                                .addTask((Observer) tasks[tab]);
                                    }
                                }
                            }
                        }
                    });
            // All pages share the activity as item listener; onItemClick uses curTab to find which
            // list was tapped.
            viewhold.listView.getRefreshableView().setOnItemClickListener(this);
            view.setTag(viewhold);
            listViews.add(view);
        }
        vpList.setAdapter(new ListPagerAdapter(listViews));
        vpList.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // setTab has to run before curTab is updated, because it clears the highlight of
                // the tab still held in curTab.
                setTab(position);
                curTab = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Highlights the first tab while curTab is still 0, so clearing and setting both touch the
        // same view.
        setTab(0);
        vpList.setCurrentItem(0);
    }

    /**
     * Stored as each page's tag, so tasks can reach the list and its full-page loading view by tab
     * index.
     */
    private class ViewHold {
        public PullToRefreshListView listView;
        public View vLoading;
    }

    
    /**
     * Moves the highlight from the tab at curTab to tab, and callers update curTab afterwards. In
     * own-works mode it does nothing, since the tab views are hidden.
     */
    protected void setTab(int tab) {
        if(startType == 0){
            findViewById(tabRids[curTab]).setBackgroundResource(0);

            findViewById(tabRids[tab]).setBackgroundResource(R.drawable.yzzw_selected_background);
        }
    }

    private void getData() {
        // Starts the first page for every tab at once; each task registers with taskManager and
        // removes itself again in dofinish.
        for (int i = 0; i < tabNum; ++i) {
            tasks[i] = new GetDataTask(i, false).execute();
            taskManager.addTask((Observer) tasks[i]);
        }
    }

    /**
     * Index of the page shown in the ViewPager, updated from onPageSelected.
     */
    private int curTab = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.search:
            String searchContent = etSearchContent.getText().toString();
            if(searchContent == null || searchContent.length() == 0){
                AlertUtil.showText(context, "作品序列号不能为空");
            }else{
                try{
                    // Long.parseLong rejects anything but an optional sign and digits, and also
                    // values outside the long range such as 9223372036854775808, so only parseable
                    // serials reach DetailTask.
                    Long.parseLong(searchContent);
                }catch(Exception e){
                    AlertUtil.showText(context, "无效作品序列号");
                    return;
                }
                // Clears the box and moves focus away before the keyboard is hidden and the search
                // starts.
                resetSearch();
                hideInput();
                detailTask = new DetailTask(Long.parseLong(searchContent));
                detailTask.execute();
            }
            break;
        // Opens another instance of this activity with start_type 1.
        case R.id.my_arts:
            //自己的作品
            startActivity(new Intent(context,YzzwMainActivity.class).putExtra("start_type",1));
            break;
        case R.id.whole:
            // Each tab label highlights its tab and switches the pager; the pager's onPageSelected
            // then sets curTab.
            setTab(0);
            vpList.setCurrentItem(0);
            break;
        case R.id.grade_3:
            setTab(1);
            vpList.setCurrentItem(1);
            break;
        case R.id.grade_5:
            setTab(2);
            vpList.setCurrentItem(2);
            break;
        case R.id.junior:
            setTab(3);
            vpList.setCurrentItem(3);
            break;
        case R.id.senior:
            setTab(4);
            vpList.setCurrentItem(4);
            break;
        default:
            break;
        }
    }

    private void resetSearch() {
        // Empty text plus focus on the parent container leaves the search box unfocused.
        etSearchContent.setText("");
        ((View)etSearchContent.getParent()).requestFocus();
    }

    private void hideInput() {
        InputMethodManager m = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard through the system input method service.
        m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancels each tab's latest task and the search task; cancelled list tasks run
        // onCancelled, which resets their views and unregisters them.
        for (AsyncTask<?, ?, ?> task : tasks) {
            CleanUtil.cancelTask(task);
        }
        CleanUtil.cancelTask(detailTask);
        // Dismisses a search dialog that is still showing, so it is not left attached to the
        // destroyed activity.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Loads one page for one tab; as an Observer of taskManager it can be cancelled by a
     * CANCLE_ALL notification.
     */
    private class GetDataTask extends
            AsyncTask<Void, Void, List<Article>> implements Observer {
        private boolean isRefresh = false;
        private int tab;

        private GetDataTask(int tab, boolean refresh) {
            this.tab = tab;
            isRefresh = refresh;
        }

        @Override
        protected void onCancelled() {
            dofinish();
            super.onCancelled();
        }

        @Override
        public void update(Observable observable, Object data) {
            // Reacts only to CANCLE_ALL and only while running; pending or finished tasks ignore
            // it.
            if ((Integer) data == TaskManager.CANCLE_ALL
                    && getStatus() == AsyncTask.Status.RUNNING) {
                cancel(true);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            footerViews[tab].setEnabled(false);
            // The footer is disabled during the load. The full-page loading view only shows on a
            // first-page load that is not a refresh, when the list is still empty; refreshes use
            // the pull header and later pages the footer spinner.
            if (isRefresh || listSendsParams.get(tab).page != 1) {
                ((ViewHold) listViews.get(tab).getTag()).vLoading
                        .setVisibility(View.GONE);
            } else {
                ((ViewHold) listViews.get(tab).getTag()).vLoading
                        .setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected List<Article> doInBackground(Void... params) {
            List<Article> list = null;
            // Reads the shared cursor for this tab; page is only changed afterwards, in
            // onPostExecute.
            SendParams tmp = listSendsParams.get(tab);
            try {
                // start_type picks between all articles of the group and the user's own articles;
                // a ClientException is swallowed and yields null, which onPostExecute reports as a
                // failed load.
                list = startType == 0 ?
                        getApi().getArticles(context, tmp.groupId, tmp.page, DEFAULT_PAGE_SIZE)
                        :
                        getApi().getMyArticles(context, tmp.groupId, tmp.page, DEFAULT_PAGE_SIZE);
            } catch (ClientException e) {
            }
            return list;
        }

        private void dofinish() {
            footerViews[tab].setEnabled(true);
            footerViews[tab].findViewById(R.id.pull_to_refresh_progress)
                    .setVisibility(View.GONE);
            ((ViewHold) listViews.get(tab).getTag()).vLoading
                    .setVisibility(View.GONE);
            ((ViewHold) listViews.get(tab).getTag()).listView
                    .onRefreshComplete();
            // Unregisters this task so that taskManager no longer notifies it.
            taskManager.deleteObserver(this);
        }

        @Override
        protected void onPostExecute(List<Article> result) {
            super.onPostExecute(result);
            dofinish();
            // Null means the request failed: the footer shows the failure text and a network error
            // toast appears. The cursor is unchanged, so the same page is requested next time.
            if (result == null) {
                ((TextView) footerViews[tab].findViewById(R.id.has_more))
                        .setText("加载失败");
                AlertUtil.showText(context, "网络连接出错");
                return;
            }
            if (result.size() > 0) {
                // The cursor only advances on a non-empty page; after pages 1 and 2 have loaded it
                // reads 3.
                listSendsParams.get(tab).page++;
                listViews.get(tab).setBackgroundResource(0);
                // The adapter is created lazily, so a tab whose loads so far were empty or failed
                // has none; onItemClick handles that case.
                if (adapters[tab] == null) {
                    adapters[tab] = new MyListAdapter(context);
                    ((ViewHold) listViews.get(tab).getTag()).listView
                            .getRefreshableView().setAdapter(adapters[tab]);
                }
                // A refresh replaces the list contents; a normal load appends to them.
                if (isRefresh) {
                    adapters[tab].clearDatas();
                }
                adapters[tab].addAll(result);
                adapters[tab].notifyDataSetChanged();
            } else {
                // An empty first page shows the no-articles background; an empty later page marks
                // the end and stops scroll-triggered loads.
                if (listSendsParams.get(tab).page == 1) {
                    listViews.get(tab).setBackgroundResource(R.drawable.yzzw_no_article);
                } else {
                    noMore[tab] = true;
                    ((TextView) footerViews[tab].findViewById(R.id.has_more))
                            .setText("没有更多了");
                }
            }

        }

    }

            /**
             * Fetches the detail of one article by its serial for the search box, showing the
             * progress dialog while it runs.
             */
            private class DetailTask extends
            AsyncTask<Void, Void, ArticleDetail> {
        private long writingId;

        public DetailTask(long id) {
            this.writingId = id;
        }

        @Override
        protected ArticleDetail doInBackground(Void... params) {
            ArticleDetail a = null;
            try {
                // A ClientException is swallowed and leaves null, which onPostExecute reports as
                // an invalid serial.
                a = getApi().getArticleDetail(context, writingId);
            } catch (ClientException e) {
            }
            return a;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.setMessage("正在搜索...");
            // Reuses the shared dialog; show is skipped when it is already visible.
            if(!mProgressDialog.isShowing()){
                mProgressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(ArticleDetail result) {
            super.onPostExecute(result);
            if(mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }
            if(result != null){
                // Passes the fetched detail itself, whereas a tap on a list row passes only the
                // id.
                startActivity(new Intent(context, YzzwDetailNew.class).putExtra(
                        "article", result));
            }else{
                AlertUtil.showText(context, "无效作品序列号");
            }
        }
    }


    /**
     * Observable whose observers are the GetDataTasks started and not yet finished.
     */
    private class TaskManager extends Observable {
        public static final int CANCLE_ALL = 0;

        public void cancleAll() {
            // Observable only notifies after setChanged, so without this call cancleAll would
            // reach no observer.
            setChanged();
            notifyObservers(CANCLE_ALL);
        }

        public void addTask(Observer task) {
            addObserver(task);
        }
    }

    /**
     * Builds a six-space indent followed by the non-whitespace characters of src, and stops once
     * the result is 56 long, so at most 50 characters of text are kept. Example: "a b c" becomes
     * six spaces followed by abc.
     */
    private String formatString(String src) {
        StringBuffer ret = new StringBuffer("      ");
        for (int i = 0; i < src.length(); i++) {
            if (!Character.isWhitespace((src.charAt(i)))) {
                ret.append(src.charAt(i));
                if (ret.length() == 56)
                    break;
            }
        }
        return ret.toString();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // Position 0 is the list header, so tapping it refreshes the current tab the same way a
        // pull-down does.
        if (position == 0) {
            // head view
            listSendsParams.get(curTab).page = 1;
            noMore[curTab] = false;
            if (tasks[curTab] != null
                    && !CleanUtil.isAsynctaskFinished(tasks[curTab])) {
                tasks[curTab].cancel(true);
            }
            tasks[curTab] = new GetDataTask(curTab, true).execute();
            taskManager.addTask((Observer) tasks[curTab]);
        } else if (adapters[curTab] == null || position == adapters[curTab].getCount() + 1) {
            // foot (the only other row while the tab has no adapter yet)
        } else {
            // Positions are shifted by one for the header row, so position 3 opens the article at
            // adapter index 2; the footer sits at count plus one.
            startActivity(new Intent(context, YzzwDetailNew.class).putExtra(
                    "id", (adapters[curTab].getItemId(position - 1))));
        }
    }

    /**
     * Holds one tab's articles in load order; getItemId returns Article.id, which onItemClick
     * passes to the detail screen.
     */
    private class MyListAdapter extends BaseAdapter {
        private Context context;

        public MyListAdapter(Context context) {
            this.context = context;
        }

        private List<Article> datas = new ArrayList<Article>();

        public boolean addAll(List<Article> articles) {
            return datas.addAll(articles);
        }

        public void clearDatas() {
            datas.clear();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return datas.get(position).id;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and then reused through convertView; every field is set again
            // below, so no data from an earlier row carries over.
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(
                        R.layout.article_item_layout, null);
            }

            ((TextView) convertView.findViewById(R.id.article_id_and_title))
                    .setText("【" + datas.get(position).id + "号】 "
                            + datas.get(position).title);
            ((TextView) convertView.findViewById(R.id.count))
                    .setText(datas.get(position).web_vote_count
                            + datas.get(position).message_vote_count + "票");
            ((TextView) convertView.findViewById(R.id.desc))
                    .setText(formatString(Html.fromHtml(
                            datas.get(position).content).toString()));
            ((TextView) convertView.findViewById(R.id.comment_num))
                    .setText(" " + datas.get(position).comment_count);
            ((TextView) convertView.findViewById(R.id.name)).setText(" "
                    + datas.get(position).author.author_name);
            // create_time is parsed with the given pattern and shown as a relative date; if
            // parsing throws a ClientException, the raw string is shown instead.
            try {
                Date date = DateFormatUtil.parseDate(
                        datas.get(position).create_time, "yyyy-MM-dd HH:mm:ss");
                ((TextView) convertView.findViewById(R.id.time)).setText(" "
                        + DateFormatUtil.getRelativeDate(date));
            } catch (ClientException e) {
                ((TextView) convertView.findViewById(R.id.time)).setText(" "
                        + datas.get(position).create_time);
            }
            return convertView;
        }

    }

    @Override
    protected void onResume() {
        // Re-renders every tab that has an adapter when the activity resumes, so getView runs
        // again, for example recomputing relative times.
        for(int i=0; i<tabNum; ++i){
            if(adapters[i] != null){
                adapters[i].notifyDataSetChanged();
            }
        }
        super.onResume();
    }
}
