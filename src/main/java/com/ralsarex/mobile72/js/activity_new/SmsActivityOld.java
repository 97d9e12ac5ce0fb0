/*
 * Shows a messaging screen with three swipeable tabs (received, sent and favourites), each a
 * pull-to-refresh list backed by an adapter, a local table and a remote client call. onCreate
 * builds the pages, wires the lists, then starts background loads for the received and sent tabs.
 * Each GetTask fetches one tab's data off the UI thread, stores new rows through the matching DAO,
 * and fills the adapter in onPostExecute. Received and sent tabs filter by a month chosen through
 * a date dialog, kept per tab in yearMOnthList. Running tasks register with a TaskManager
 * observable so onStop can cancel every one of them at once.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.adapter.FavBoxAdapter;
import com.ralsarex.mobile72.js.activity.adapter.ListPagerAdapter;
import com.ralsarex.mobile72.js.activity.adapter.RecvBoxAdapter;
import com.ralsarex.mobile72.js.activity.adapter.SendBoxAdapter;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.FavBoxDaoImpl;
import com.ralsarex.mobile72.js.data.dao.impl.RecvBoxDaoImpl;
import com.ralsarex.mobile72.js.data.dao.impl.SendBoxDaoImpl;
import com.ralsarex.mobile72.js.data.model.FavBox;
import com.ralsarex.mobile72.js.data.model.RecvBox;
import com.ralsarex.mobile72.js.data.model.SendBox;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.widget.DatePickerDialogSon;
import com.ralsarex.mobile72.js.widget.PullToRefreshBase;
import com.ralsarex.mobile72.js.widget.PullToRefreshListView;
import com.ralsarex.mobile72.js.widget.ToolbarRelativeLayout;
import com.telnenix.api.school.android.ClientException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements both click interfaces itself: onClick handles the toolbar, tab and date buttons, and
 * onItemClick handles rows of all three lists, telling them apart by the tag set on each inner
 * ListView.
 */
public class SmsActivityOld extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private LayoutInflater mInflater;
    private ViewPager mPager;

    private Button   back_btn;
    private View     revbox_btn, sendbox_btn, favbox_btn;
    private Button   newmsg_btn, searchmsg_btn;
    private TextView title;
    private TextView tvDate;
    private DatePickerDialogSon startDialog; // 开始日期选择
    private ToolbarRelativeLayout toolbarrelativelayout;

    private FavBoxAdapter  favadapter;
    private RecvBoxAdapter recvadapter;
    private SendBoxAdapter sendadapter;

    private List<View> listViews;
    View[]             footer;                          // 底部footer
    private int        FAVBOXLIMIT              = 10;

    private RecvBoxDaoImpl recvboxdao;
    private SendBoxDaoImpl sendboxdao;
    private FavBoxDaoImpl  favboxdao;

    /**
     * One slot per tab (0 received, 1 sent, 2 favourites), holding the latest task started through
     * getdata so that a newer request for the same tab can cancel an unfinished older one.
     */
    private AsyncTask<?, ?, ?>[] tasks            = new AsyncTask[3];                         // 异步任务
    private TaskManager          taskmanager      = new TaskManager();

    private int[]      monthnum;
    private boolean[]  inited;
    int                tab_num;
    private int        currIndex                = 0;                                        // 页卡的index
    private int[]                 yearMOnthOfSend       = new int[3];               // 发件箱搜索时间
    private int[]                 yearMOnthOfRecv       = new int[3];
    /**
     * Each entry is a three-element array of year, zero-based Calendar month and day, filled with
     * today's date in onCreate and changed by the date dialog.
     */
    private List<int[]> yearMOnthList = new ArrayList<int[]>();
    private int        query_type;

    private List<RecvBox> listrecv;
    private List<SendBox> listsend;
    private List<FavBox>  listfav;
    private long          accountid;
    private int           curTimeCountFav;

    /**
     * Only collections and default values are set here, because the Calendar, views and DAOs need
     * the activity context, which is used later in onCreate.
     */
    public SmsActivityOld()
    {
        // 下标0为收件箱，1为发件箱
        yearMOnthList.add(yearMOnthOfRecv);
        yearMOnthList.add(yearMOnthOfSend);
        listrecv = new ArrayList<RecvBox>();
        listsend = new ArrayList<SendBox>();
        listfav = new ArrayList<FavBox>();
        accountid = 0L;
        curTimeCountFav = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // User type 1 gets a different layout; both layouts must provide every view id looked up
        // below, or those findViewById calls return null.
        if (ChmobileApplication.mUser.type == 1) {
        	setContentView(R.layout.sms_teacher);
		} else {
			setContentView(R.layout.sms);
		}
        mInflater = getLayoutInflater();
        monthnum = new int[3];
        inited = new boolean[3];
        footer = new View[3];
        accountid = ChmobileApplication.mUser.id;
        c = Calendar.getInstance();
        yearMOnthOfRecv[0] = c.get(Calendar.YEAR); // 获取当前年份
        yearMOnthOfRecv[1] = c.get(Calendar.MONTH);// 获取当前月份
        yearMOnthOfRecv[2] = c.get(Calendar.DAY_OF_MONTH);// 获取当前日期
        yearMOnthOfSend[0] = c.get(Calendar.YEAR); // 获取当前年份
        yearMOnthOfSend[1] = c.get(Calendar.MONTH);// 获取当前月份
        yearMOnthOfSend[2] = c.get(Calendar.DAY_OF_MONTH);// 获取当前日期
        recvboxdao = new RecvBoxDaoImpl(this);
        sendboxdao = new SendBoxDaoImpl(this);
        favboxdao = new FavBoxDaoImpl(this);
        // Clears every favourites row from the local table at start, so the favourites tab is
        // filled only from server data fetched during this visit.
        favboxdao.execSql("delete from favbox", null);
        tab_num = 3;
        // Defaults to 1 when the intent carries no value; it selects the title, the server query,
        // the new-message send type and is written into every stored row.
        query_type = getIntent().getIntExtra("query_type", 1);
        title = (TextView) findViewById(R.id.title);
        if (ChmobileApplication.mUser.type == 3
        		&& query_type == 1) { // 家长来信
        	title.setText("老师来信");
		} else {
			// The title array is indexed from zero while query_type starts at 1, so query_type 2
			// reads the second entry; the value must stay within the array's length.
			title.setText(getResources().getStringArray(R.array.jjhd_title)[query_type - 1]);
		}
        // Order matters: initview finds the buttons and date label, InitViewPager creates the
        // pages and their ViewHold tags, and initlistview reads those tags, so swapping these
        // calls leads to null views.
        initview();
        InitViewPager();
        initlistview();
        // Both first loads use the one-argument constructor, where isMore stays true, so each page
        // shows its loading row. They are not kept in tasks, so a later getdata for these tabs
        // does not cancel them.
        taskmanager.addTask((Observer) new GetTask(0).execute());
        taskmanager.addTask((Observer) new GetTask(1).execute());
    }

    private void initview() {
        newmsg_btn = (Button) findViewById(R.id.newmsg_btn);
        back_btn = (Button) findViewById(R.id.back_btn);
        revbox_btn = findViewById(R.id.revbox_btn);
        sendbox_btn = findViewById(R.id.sendbox_btn);
        favbox_btn = findViewById(R.id.favbox_btn);
        searchmsg_btn = (Button) findViewById(R.id.searchmsg_btn);
        tvDate = (TextView) findViewById(R.id.date);
        // Calendar months run from 0, so indexes 0 to 8 need a leading zero after adding one:
        // index 8 prints "-09" and index 10 prints "-11".
        if (yearMOnthOfRecv[1] < 9) {
            tvDate.setText(yearMOnthOfRecv[0] + "-0" + (yearMOnthOfRecv[1] + 1));
        } else {
            tvDate.setText(yearMOnthOfRecv[0] + "-" + (yearMOnthOfRecv[1] + 1));
        }
        searchmsg_btn.setOnClickListener(this);
        newmsg_btn.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        sendbox_btn.setOnClickListener(this);
        revbox_btn.setOnClickListener(this);
        favbox_btn.setOnClickListener(this);
        tvDate.setOnClickListener(this);
        toolbarrelativelayout = (ToolbarRelativeLayout) findViewById(R.id.toolbarrelativelayout);
    }

    private void InitViewPager() {
        mPager = (ViewPager) findViewById(R.id.vPager);
        listViews = new ArrayList<View>();
        // Each of the tab_num pages gets its own list, loading row and footer; the ViewHold stored
        // as the page's tag is the only route later code uses to reach them.
        for (int i = 0; i < tab_num; i++) {
            View view = mInflater.inflate(R.layout.pulltorefreshlist, null);
            footer[i] = mInflater.inflate(R.layout.simplelistview_footer, null);
            ViewHold viewhold = new ViewHold();
            viewhold.listview = (PullToRefreshListView) view.findViewById(R.id.list);
            viewhold.llloading = (LinearLayout) view.findViewById(R.id.llloading);
            view.setTag(viewhold);
            listViews.add(view);
        }
        mPager.setAdapter(new ListPagerAdapter(listViews));
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                currIndex = position;
                // Only pages 0 and 1 have a month filter, matching the two entries in
                // yearMOnthList; page 2 hides the date row, and the label is redrawn from the
                // selected page's own month.
                if (currIndex < 2) {
                	findViewById(R.id.rl_date).setVisibility(View.VISIBLE);
                    if (yearMOnthList.get(currIndex)[1] < 9) {
                        tvDate.setText(yearMOnthList.get(currIndex)[0] + "-0" + (yearMOnthList.get(currIndex)[1] + 1));
                    } else {
                        tvDate.setText(yearMOnthList.get(currIndex)[0] + "-" + (yearMOnthList.get(currIndex)[1] + 1));
                    }
				} else {
					findViewById(R.id.rl_date).setVisibility(View.GONE);
				}
                // Keeps the toolbar's button highlight in step with swiping as well as with taps
                // on the tab buttons.
                toolbarrelativelayout.setbutton(position);
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageScrollStateChanged(int arg0) {
            }
        });
        mPager.setCurrentItem(0);
    }

    private void initlistview() {
        // 初始化收件箱
        recvadapter = new RecvBoxAdapter(SmsActivityOld.this, listrecv);
        View view = listViews.get(0);
        ViewHold viewhold = (ViewHold) view.getTag();
        // The tags 0, 1 and 2 on the inner ListViews are what onItemClick and the search button
        // read to know which box a row or page belongs to.
        viewhold.listview.getRefreshableView().setTag(0);
        viewhold.listview.getRefreshableView().setAdapter(recvadapter);
        viewhold.listview.getRefreshableView().setOnItemClickListener(this);
        viewhold.listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            public void onRefresh() {
                // A pull passes isMore false, so onPreExecute skips the loading row and only the
                // pull header shows progress.
                getdata(0, false);
            }
        });
        // 初始化发件箱
        sendadapter = new SendBoxAdapter(SmsActivityOld.this, listsend);
        view = listViews.get(1);
        viewhold = (ViewHold) view.getTag();
        viewhold.listview.getRefreshableView().setTag(1);
        viewhold.listview.getRefreshableView().setAdapter(sendadapter);
        viewhold.listview.getRefreshableView().setOnItemClickListener(this);
        viewhold.listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            public void onRefresh() {
                getdata(1, false);
            }
        });

        // 初始化收藏箱
        favadapter = new FavBoxAdapter(SmsActivityOld.this, listfav);
        view = listViews.get(2);
        viewhold = (ViewHold) view.getTag();
        viewhold.listview.getRefreshableView().setTag(2);
        // Only the favourites list gets a footer, and it is added before the adapter is set; its
        // "has_more" text is changed in onPostExecute when a page comes back short.
        viewhold.listview.getRefreshableView().addFooterView(footer[2]);
        viewhold.listview.getRefreshableView().setAdapter(favadapter);
        viewhold.listview.getRefreshableView().setOnItemClickListener(this);
        viewhold.listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            public void onRefresh() {
                getdata(2, false);
            }
        });
        // The adapter is built on the empty listfav, so this check only adds the footer again if
        // the adapter already reports rows.
        if (favadapter.getCount() > 0) {
            setfootview(2, true);
        }
    }

    private void getdata(int tab, boolean isMore) {
        // An unfinished task for the same tab is cancelled first, so two loads never race to fill
        // the same adapter; its onCancelled then clears the spinner and leaves the TaskManager.
        if (tasks[tab] != null && !CleanUtil.isAsynctaskFinished(tasks[tab])) {
            tasks[tab].cancel(true);
        }
        tasks[tab] = new GetTask(tab, isMore).execute();
        // The cast works because GetTask implements Observer; registering lets onStop cancel this
        // task through cancleAll.
        taskmanager.addTask((Observer) tasks[tab]);
    }

    /**
     * Folds entries that share a msg_id into the first one, joining receivers with commas.
     * Example: entries (5, A), (7, B), (5, C) become (5, "A,C") and (7, B). A null list is left
     * alone.
     */
    public void mergeSendList(List<SendBox> listsend) {
        if (listsend == null) {
            return;
        }
        for (int i = 0; i < listsend.size(); i++) {
            StringBuffer receivers = new StringBuffer();
            receivers.append(listsend.get(i).receiver);
            long msgId = listsend.get(i).msg_id;
            for (int j = i + 1; j < listsend.size(); j++) {
                if (listsend.get(j).msg_id == msgId) {
                    receivers.append("," + listsend.get(j).receiver);
                    listsend.remove(j);
                    listsend.get(i).receiver = receivers.toString();
                    // After remove(j) the next entry has shifted into index j, so stepping j back
                    // makes the loop check it instead of skipping it.
                    j--;
                }
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.date:
            // Refreshes the shared Calendar; the dialog itself opens on the current tab's saved
            // year, month and day, not on today.
            c = Calendar.getInstance();
            startDialog = new DatePickerDialogSon(this, new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    yearMOnthList.get(currIndex)[0] = year;
                    // Only year and month change; the stored day stays as it was and is used again
                    // as the dialog's starting day next time.
                    yearMOnthList.get(currIndex)[1] = monthOfYear;// 月份从0开始
                    if (yearMOnthList.get(currIndex)[1] < 9) {
                        tvDate.setText(yearMOnthList.get(currIndex)[0] + "-0" + (yearMOnthList.get(currIndex)[1] + 1));
                    } else {
                        tvDate.setText(yearMOnthList.get(currIndex)[0] + "-" + (yearMOnthList.get(currIndex)[1] + 1));
                    }
                    // Reloads the current tab with the new month; isMore true makes the loading
                    // row visible while the request runs.
                    getdata(currIndex, true);
                }
            }, yearMOnthList.get(currIndex)[0], yearMOnthList.get(currIndex)[1], yearMOnthList.get(currIndex)[2]);
            DatePickerDialogSon.showDate(startDialog, 3);
            break;
        case R.id.back_btn:
            finish();
            break;
        case R.id.searchmsg_btn:
            ViewHold viewhold = (ViewHold) listViews.get(mPager.getCurrentItem()).getTag();
            // The tag read here is the box index set in initlistview, letting the search screen
            // know whether to look at received, sent or favourite messages.
            int tag = (Integer) viewhold.listview.getRefreshableView().getTag();
            Intent searchin = new Intent(SmsActivityOld.this, SmsSearchOldActivity.class);
            searchin.putExtra("smsbox_tag", tag).putExtra("query_type", query_type);
            startActivity(searchin);
            break;
        case R.id.newmsg_btn:
            Intent newsms = new Intent(SmsActivityOld.this, WriteSmsActivity.class);
            // Query type 1 sends as type 4 for user type 1 and as type 1 for other users; any
            // other query type sends as type 2.
            int sendType = query_type == 1 ? 
            		(ChmobileApplication.mUser.type == 1 ? 4 : 1) : 2;
            newsms.putExtra("send_type", sendType);
            startActivity(newsms);
            break;
        case R.id.revbox_btn:
        	findViewById(R.id.rl_date).setVisibility(View.VISIBLE);
            mPager.setCurrentItem(0);
            break;
        case R.id.sendbox_btn:
        	findViewById(R.id.rl_date).setVisibility(View.VISIBLE);
            mPager.setCurrentItem(1);

            break;
        case R.id.favbox_btn:
        	findViewById(R.id.rl_date).setVisibility(View.GONE);
            mPager.setCurrentItem(2);
            // Each tap on the favourites tab starts a new first-page load, registered for
            // cancellation but not stored in tasks.
            taskmanager.addTask((Observer) new GetTask(2).execute());
            break;
        default:
            break;
        }
    }

    // 取得收件箱、发件箱、收藏箱信息
    private class GetTask extends AsyncTask<Void, Void, Boolean> implements Observer
    {
        private int     tabindex = 0;
        /**
         * True unless the two-argument constructor says otherwise; it controls the loading row
         * and, for favourites, whether to page after the newest shown id or to start over.
         */
        private boolean isMore   = true;
        private List<FavBox> listf;

        public GetTask(int tab)
        {
            this.tabindex = tab;
        }

        public GetTask(int tab, boolean isMore)
        {
            this.tabindex = tab;
            this.isMore = isMore;
        }

        @Override
        protected Boolean doInBackground(Void... arg0)
        {
            try
            {
                // Stays 0 for received and sent, so those server calls get no paging id;
                // favourites may replace it with the first listed id.
                long maxmsgid=  0;
                switch (tabindex)
                {
                case 0:
                    // The month is sent as year followed by a two-digit month with no separator:
                    // Calendar index 2 becomes year + "03", index 11 becomes year + "12".
                    listrecv = ChmobileApplication.client.getRecvBox(SmsActivityOld.this, (yearMOnthList.get(tabindex)[1]<9?yearMOnthList.get(tabindex)[0]+"0"+(yearMOnthList.get(tabindex)[1]+1):""+yearMOnthList.get(tabindex)[0]+""+(yearMOnthList.get(tabindex)[1]+1)), query_type, maxmsgid);
                    if (listrecv != null)
                    {
                        for (int i = 0; i < listrecv.size(); i++)
                        {
                            long msg_id = listrecv.get(i).msg_id;
                            String recvId = listrecv.get(i).senderid;
                            System.out.print(recvId);
                            // Saving stops at the first msg_id already in the local table, so
                            // later rows are not inserted, but the whole fetched list is still
                            // shown.
                            if (recvboxdao.isExist("select * from recvbox where msg_id=?", new String[] { String.valueOf(listrecv.get(i).msg_id) }))
                            {
                                break;
                            }
                            else
                            {
                                listrecv.get(i).accountId = accountid;
                                listrecv.get(i).query_type = query_type;
                                recvboxdao.insert(listrecv.get(i));
                            }
                        }
                        return true;
                    }
                    break;
                case 1:
                	listsend = ChmobileApplication.client.getSendBox(SmsActivityOld.this, (yearMOnthList.get(tabindex)[1]<9?yearMOnthList.get(tabindex)[0]+"0"+(yearMOnthList.get(tabindex)[1]+1):""+yearMOnthList.get(tabindex)[0]+""+(yearMOnthList.get(tabindex)[1]+1)), query_type, maxmsgid);
                    if (listsend != null)
                    {
                        for (int i = 0; i < listsend.size(); i++)
                        {
                            if (sendboxdao.isExist("select * from sendbox where msg_id=?", new String[] { String.valueOf(listsend.get(i).msg_id) }))
                            {
                                break;
                            }
                            else
                            {
                                listsend.get(i).accountId = accountid;
                                listsend.get(i).query_type = query_type;
                                sendboxdao.insert(listsend.get(i));
                            }
                        }
                        return true;
                    }
                    break;
                case 2:
                    // Reset before the call, so a failed request leaves 0 and onPostExecute
                    // neither adds rows nor keeps a stale count.
                    curTimeCountFav = 0;
                    if (isMore)
                    {
                        if (favadapter.favList.size() > 0)
                            maxmsgid = favadapter.favList.get(0).id;
                    }
                    else
                    {
                        // A refresh empties the local favourites table before inserting the fresh
                        // first page, so old rows do not pile up beside new ones.
                        favboxdao.execSql("delete from favbox", null);
                    }

                    // Asks for at most 25 favourites; onPostExecute compares the returned count
                    // with 25 to decide whether to show "no more".
                    listf = ChmobileApplication.client.getFavBox(SmsActivityOld.this, 25, query_type, maxmsgid);
                    if (listf != null)
                    {
                        curTimeCountFav = listf.size();
                        if (curTimeCountFav > 0)
                        {
                            for (FavBox b : listf)
                            {
                                b.query_type = query_type;
                                b.accountId = accountid;
                            }
                            favboxdao.insertList(listf);
                        }
                        return true;
                    }
                    break;
                default:
                    break;
                }
            }
            catch (ClientException e)
            {
                // Handled inside the task, so the method falls through to return false and
                // onPostExecute still runs and clears the loading state.
                doError(e);
            }
            return false;
        }

        @Override
        protected void onPreExecute()
        {
            if (isMore)
            {
                View view = listViews.get(tabindex);
                ViewHold viewhold = (ViewHold) view.getTag();
                viewhold.llloading.setVisibility(View.VISIBLE);
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // Leaves the TaskManager first, so a later cancleAll does not reach a task that has
            // already finished.
            taskmanager.deleteObserver(this);
            if (result)
            {
                switch (tabindex)
                {
                case 0:
                    // Received and sent results replace the adapter contents fully, while
                    // favourites are put in front of the existing list.
                    recvadapter.clear();
                    recvadapter.addCommentList(listrecv);
                    break;
                case 1:
                    sendadapter.clear();
                    sendadapter.addCommentList(listsend);
                    break;
                case 2:
                    // Fewer than 25 rows, including 0, means the server has no further page, so
                    // the footer text changes to "no more".
                    if (curTimeCountFav < 25)
                    {
                        ((TextView) footer[2].findViewById(R.id.has_more)).setText("没有更多了");
                    }
                    // The shown list changes here, on the UI thread, with the notify: changed in
                    // doInBackground, a layout pass in between (the pager scrolling to this tab)
                    // made the ListView throw.
                    if (curTimeCountFav > 0)
                    {
                        if (!isMore)
                            listfav.clear();
                        listfav.addAll(0, listf);
                    }
                    favadapter.notifyDataSetChanged();
                    break;
                default:
                    break;
                }
            }
            else
                AlertUtil.showText(SmsActivityOld.this, "加载失败，检查网络后再试");
            // Runs for success and failure alike, so the pull header and loading row always end.
            dofinish(tabindex);
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled()
        {
            // A cancelled task skips onPostExecute, so it must leave the observer list and end the
            // page's progress views here.
            taskmanager.deleteObserver(this);
            dofinish(tabindex);
            super.onCancelled();
        }

        public void update(Observable observable, Object data)
        {
            // Reacts only to the CANCLE_ALL code and only while the task still runs; cancel(true)
            // also interrupts the background thread if it is blocked.
            if ((Integer) data == TaskManager.CANCLE_ALL && getStatus() == Status.RUNNING)
                cancel(true);
        }
    }

    /**
     * Shared by onCreate, to seed both month arrays, and by the date click, which takes a fresh
     * instance.
     */
    private Calendar c;

    /**
     * Builds the first minute of a month from a zero-based month: index 2 gives year + "-03-01
     * 00:01", index 11 gives year + "-12-01 00:01".
     */
    private String getStdTime(int year, int month) {
        if (month < 9) {
            return year + "-0" + (month + 1) + "-01" + " 00:01";
        } else {
            return year + "-" + (month + 1) + "-01" + " 00:01";
        }

    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // msg_type is the box tag plus one, so received, sent and favourites map to 1, 2 and 3 on
        // the detail screen.
        int tag = (Integer) parent.getTag();
        Intent intent = new Intent(this, SmsDetailActivity.class);
        intent.putExtra("msg_type", tag+1);
        intent.putExtra("sms_type", 1);//老信息
        switch (tag)
        {
        case 0:
            // Rows are counted one past the adapter's items, so position - 1 equal to the count
            // means the tap fell on the row after the last message; that row loads older messages
            // instead of opening one.
            if (position - 1 == recvadapter.getCount())
            {
                String timestamp = "";
                // With an empty list, the current time is the cut-off; otherwise the last shown
                // message's timestamp is, so the local query continues from where the list ends.
                if (position - 1 == 0) {
                	timestamp = DateFormatUtil.format4(new Date());
				} else {
					RecvBox recv = (RecvBox) recvadapter.getItem(recvadapter.getCount() - 1);
                    timestamp = recv.timestamp;
				}
                // Reads older received messages from the local table, not the server, and appends
                // them to the end of the list.
                List<RecvBox> listrecv = recvboxdao.recvlistquerylastmonth(query_type, accountid, timestamp);
                if (listrecv == null || listrecv.size() == 0) {
                    AlertUtil.showText(SmsActivityOld.this, R.string.nomore);
                } else {
                    recvadapter.addCommentList(listrecv);
                }
            }
            else
            {
                intent.putExtra("sms_detail", (RecvBox) recvadapter.getItem(position - 1));
                startActivity(intent);
            }
            break;
        case 1:
            if (position - 1 == sendadapter.getCount())
            {
                String timestamp = "";
                if (position - 1 == 0) {
                	timestamp = DateFormatUtil.format4(new Date());
				} else {
					SendBox send = (SendBox) sendadapter.getItem(sendadapter.getCount() - 1);
                    timestamp = send.timestamp;
				}
                List<SendBox> listsend = sendboxdao.sendlistquerylastmonth(query_type, accountid, timestamp);
                if (listsend == null || listsend.size() == 0) {
                    AlertUtil.showText(SmsActivityOld.this, R.string.nomore);
                } else {
                    sendadapter.addCommentList(listsend);
                }
            }
            else
            {
                intent.putExtra("sms_detail", (SendBox) sendadapter.getItem(position - 1));
                startActivity(intent);
            }
            break;
        case 2:
            if (position - 1 == favadapter.getCount())
            {
                // On the favourites tab the trailing row is the footer, and tapping it pages
                // through the server with isMore true.
                getdata(2, true);
            }
            else
            {
                intent.putExtra("sms_detail", (FavBox) favadapter.getItem(position - 1));
                startActivity(intent);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Ends both progress indicators of one page: the pull-to-refresh header and the loading row
     * shown by onPreExecute.
     */
    private void dofinish(int tabindex) {
        View view = listViews.get(tabindex);
        ViewHold viewhold = (ViewHold) view.getTag();
        viewhold.listview.onRefreshComplete();
        viewhold.llloading.setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
    	super.onStop();
        // Stops every registered task when the screen leaves view, so none keeps loading or
        // touches the views after that.
        taskmanager.cancleAll();
    }

    private void setfootview(int index, boolean visible) {
        ViewHold viewhold = (ViewHold) listViews.get(index).getTag();
        if (visible) {
        	// Removing before adding keeps the footer from being attached twice when this is
        	// called with visible true again.
        	viewhold.listview.getRefreshableView().removeFooterView(footer[index]);
            viewhold.listview.getRefreshableView().addFooterView(footer[index]);
        } else {
        	viewhold.listview.getRefreshableView().removeFooterView(footer[index]);
        }
    }
    
    /**
     * Observable whose observers are the running GetTasks; tasks join through addTask and leave in
     * onPostExecute or onCancelled.
     */
    private  class  TaskManager extends Observable
    {
        public final static int CANCLE_ALL = 0;

        public void cancleAll()
        {
            // Observable skips notifyObservers unless it was marked changed first, so without this
            // call no task would get the cancel.
            setChanged();
            notifyObservers(CANCLE_ALL);
        }

        public void addTask(Observer task)
        {
            addObserver(task);
        }
    }

    /**
     * Per-page holder stored as the page view's tag, so code holding only a tab index can reach
     * that page's list and loading row.
     */
    private class ViewHold {
        public PullToRefreshListView listview;
        public LinearLayout llloading;
    }
}
