/*
 * Shows a paged list of activities loaded from the school client, either for a chosen city
 * (startype 0, with a city picker and a button that opens the personal variant) or for the current
 * user (otherwise, with name, avatar and counts). Each load runs in GetActTask, which pages from
 * the id of the last loaded item, appends the results to the shared actions list and refreshes
 * ActAdapter. The adapter lays rows out as a header, a first section, then either a load-more
 * footer or a second header with more items and a footer. The click listener maps positions with
 * the compareNum that getView computes, either opening ActDetailActivity with a background log
 * request or starting the next load. Once the first section reports its last page, tapping the
 * footer sets toShowWill and a new type so later loads fill the second section.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.ActData;
import com.ralsarex.mobile72.js.data.model.ActMainRet;
import com.ralsarex.mobile72.js.data.model.LogRet;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.widget.SimpleListPopupWindow;
import com.telnenix.api.school.android.ClientException;

import java.util.ArrayList;
import java.util.List;

public class ActActivity extends BaseActivity {

    private Context context;
    /**
     * The load in flight; replaced on every fetch and cancelled before navigating, switching city
     * or leaving.
     */
    private AsyncTask<?, ?, ?> task;
    private ListView actList;
    /**
     * Appended to by GetActTask.onPostExecute and read by both the adapter and the click listener,
     * so positions in both map onto the same list.
     */
    private List<ActData> actions;
    private Button back;

    private List<String> cityName;
    /**
     * 数据加载是否已完成
     */
    private boolean isFinished;

    /**
     * Sent with each request: 0 for the first section, then 1 on the main page or 2 on the
     * personal page once the second section is requested.
     */
    private int type = 0;

    /**
     * True once the second section has been requested; adds one row (its header) to the adapter
     * count and changes how compareNum is computed.
     */
    private boolean toShowWill = false;

    private int endactnum;
    private int willstartactnum;
    /**
     * Position of the row between the two sections; written in getView and read by the click
     * listener, so clicks map correctly only after the list has been drawn.
     */
    private int compareNum = 0;

    public int flag;
    /**
     * 分页用的最后一条活动 id
     */
    private long id;

    /**
     * Copied from each successful response; 1 means the current section has no more pages, which
     * also makes the next request restart from id 0.
     */
    private int isLastPage;
    class AddLogTask extends AsyncTask<Void, Void, LogRet> {

        private long source_type;
        private String source_id;

        public AddLogTask(long sourcetype, String sourceid) {
            this.source_type = sourcetype;
            this.source_id = sourceid;
        }

        @Override
        protected LogRet doInBackground(Void... params) {
            try {
                // Returns null on a client error, so a failed log write is silently dropped.
                return getApi().addLog(getApplicationContext(), 500002L, source_type, source_id);
            } catch (ClientException e) {
                return null;
            }
        }

    }
    private AdapterView.OnItemClickListener onActItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View convertView, int index, long id) {
            Intent intent;
            // Tapping the top header does nothing.
            if (index == 0) {

            } else if (index > 0 && index < compareNum) {
                // Any running load is cancelled before leaving for the detail screen; the log
                // request is started after the detail activity, independent of it.
                task.cancel(true);
                intent = new Intent();
                intent.putExtra("id", actions.get(index - 1).id);
                intent.setClass(context, ActDetailActivity.class);
                startActivity(intent);
                new AddLogTask(14, actions.get(index - 1).id + "").execute();
            } else if (index == compareNum) {
                task.cancel(true);
                // When the first section is exhausted the first tap here switches to the second
                // section; later taps while isLastPage is 1 only cancel the current task.
                if (isLastPage == 1) {
                    if (!toShowWill) {
                        toShowWill = true;
                        // Main page asks for type 1, personal page for type 2; doInBackground
                        // resets the paging id to 0 because isLastPage is still 1.
                        type = startype == 0 ? 1 : 2;
                        task = new GetActTask().execute();
                    }
                } else {
                    task = new GetActTask().execute();
                    ((ActAdapter) actList.getAdapter()).notifyDataSetChanged();
                }
            } else if (index > compareNum && index < actions.size() + 2) {
                task.cancel(true);
                intent = new Intent();
                intent.putExtra("id", actions.get(index - 2).id);
                intent.setClass(context, ActDetailActivity.class);
                startActivity(intent);
                new AddLogTask(14, actions.get(index - 2).id + "").execute();
            } else {
                // Reached only for the final footer when toShowWill is set; loads another page or
                // shows the no-more text on the tapped view.
                task.cancel(true);
                if (isLastPage == 0) {
                    task = new GetActTask().execute();
                    ((ActAdapter) actList.getAdapter()).notifyDataSetChanged();
                } else {
                    ((TextView)convertView.findViewById(R.id.ask_for_more)).setText("没有更多了");
                }
            }
        }
    };

    /**
     * Keeps one pre-inflated view per row kind and hands it out from cloneView, inflating a
     * replacement each time, so every getView call returns a newly created view and ignores the
     * recycled one.
     */
    class ActAdapter extends BaseAdapter {

        private List<ActData> actionList;
        /**
         * A single holder reused for every item row; it always points at the widgets of the
         * pending, not yet returned, item view.
         */
        private ViewHold viewHold;
        private View hasMoreView;
        private View titleView;
        private View convertView;

        public ActAdapter(Context context, List<ActData> actionList) {
            // Holds its own reference, so whoever replaces actions must also replace this field.
            this.actionList = actionList;

            titleView = LayoutInflater.from(context).inflate(R.layout.act_num_title,
                    null);

            hasMoreView = LayoutInflater.from(context).inflate(
                    R.layout.listview_footer, null);

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.act_item, null);
            viewHold = new ViewHold();

            viewHold.pic = (ImageView) convertView.findViewById(R.id.pic);
            viewHold.title = (TextView) convertView.findViewById(R.id.title);
            viewHold.time = (TextView) convertView.findViewById(R.id.time);
            viewHold.address = (TextView) convertView.findViewById(R.id.adress);
            viewHold.num = (TextView) convertView.findViewById(R.id.num);
            convertView.setTag(viewHold);

        }

        @Override
        public int getCount() {
            // Header plus items plus footer, one more row for the second header when toShowWill is
            // set.
            return toShowWill ? actions.size() + 3 : actions.size() + 2;
        }

        @Override
        public Object getItem(int positon) {
            return null;
        }

        @Override
        public long getItemId(int positon) {
            return 0;
        }

        @Override
        public View getView(int position, View _convertView, ViewGroup parent) {
            // Background alternates by position parity and is applied to the pending item view
            // before it is filled.
            convertView.setBackgroundResource(position % 2 == 0 ? R.drawable.act_item_sel : R.drawable.act_item_sel_rev);

            View curView = _convertView;
            if (toShowWill) {
                // With the second section shown, the split falls after the started activities;
                // otherwise after all loaded items, where the footer sits.
                compareNum = startedactnum + 1;
            } else {
                compareNum = actionList.size() + 1;
            }

            if (position == 0) {

                String content;
                if (startype == 0) {
                    content = startedactnum + "  项活动正在进行";
                } else {
                    content = startedactnum + "  项活动正在参加";
                }
                SpannableStringBuilder style = new SpannableStringBuilder(
                        content);
                // The span ends at the digit count minus one, so for 125 it covers the first two
                // characters.
                style.setSpan(new BackgroundColorSpan(0x355ca6), 0, String
                                .valueOf(startedactnum).length() - 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) titleView.findViewById(R.id.cur_act))
                        .setText(style);
                curView = cloneView(0);

            } else if (position > 0 && position < compareNum) {

                // Data is written into the pending view before cloneView(1) hands it out;
                // reversing these steps would fill the replacement instead.
                viewHold = (ViewHold) convertView.getTag();
                ActData action = actionList.get(position - 1);
                viewHold.setData(action.descImg2, action.title, action.b1,
                        action.address, action.buyers, action.maxBuyers,
                        getStateId(action));

                curView = cloneView(1);

            } else if (position == compareNum) {

                // Main page labels the second section with the will-start count, the personal page
                // with the ended count, while the span length always uses willstartactnum.
                if (toShowWill) {
                    String content;
                    if (startype == 0) {
                        content = willstartactnum + "  项活动即将进行";
                    } else {
                        content = endactnum + "  项活动已经结束";
                    }
                    SpannableStringBuilder style = new SpannableStringBuilder(
                            content);
                    style.setSpan(new BackgroundColorSpan(0x355ca6), 0, String
                                    .valueOf(willstartactnum).length() - 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((TextView) titleView.findViewById(R.id.cur_act))
                            .setText(style);
                    curView = cloneView(0);
                } else {
                    curView = cloneView(2);
                }
            } else if (position > compareNum
                    && position < actionList.size() + 2) {

                viewHold = (ViewHold) convertView.getTag();
                ActData action = actionList.get(position - 2);
                viewHold.setData(action.descImg2, action.title, action.b1,
                        action.address, action.buyers, action.maxBuyers,
                        getStateId(action));

                curView = cloneView(1);
            } else {
                curView = cloneView(2);
            }

            return curView;
        }

        /**
         * Returns the pending view of kind i (0 header, 1 item, 2 footer) and inflates its
         * replacement; for items it also repoints the shared holder at the new widgets and tags
         * the new view with it.
         */
        private View cloneView(int i) {
            View curV = null;
            switch (i) {
                case 0:
                    curV = titleView;
                    titleView = LayoutInflater.from(context).inflate(R.layout.act_num_title,
                            null);
                    break;
                case 1:
                    curV = convertView;
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.act_item, null);

                    viewHold.pic = (ImageView) convertView.findViewById(R.id.pic);
                    viewHold.title = (TextView) convertView
                            .findViewById(R.id.title);
                    viewHold.time = (TextView) convertView.findViewById(R.id.time);
                    viewHold.address = (TextView) convertView
                            .findViewById(R.id.adress);
                    viewHold.num = (TextView) convertView.findViewById(R.id.num);
                    convertView.setTag(viewHold);
                    break;
                case 2:
                    curV = hasMoreView;
                    hasMoreView = LayoutInflater.from(context).inflate(R.layout.listview_footer, null);
                    // The footer starts with the no-more text only when the second section is
                    // exhausted.
                    if (type > 0 && isLastPage == 1) {
                        ((TextView)curV.findViewById(R.id.ask_for_more)).setText("没有更多了");
                    }
                    break;
                default:
            }
            return curV;
        }

        /**
         * Returns a badge drawable id, or 0 for none. Unlimited activities (maxBuyers 0) are hot
         * above 30 buyers; limited ones are full when buyers equal the limit and hot above 80
         * percent of it, e.g. limit 50 with 41 buyers is hot, with 40 gets no badge.
         */
        private int getStateId(ActData action) {
            int id = 0;
            if (action.maxBuyers == 0) {
                if (action.buyers > 30) {
                    id = R.drawable.act_hot;
                }
            } else if (action.maxBuyers == action.buyers) {
                id = R.drawable.act_full;
            } else if (0.8 * action.maxBuyers < action.buyers) {
                id = R.drawable.act_hot;
            }
            return id;
        }

        class ViewHold {
            public ImageView pic;
            public TextView title;
            public TextView time;
            public TextView address;
            public TextView num;

            public void setData(String url, String titleStr, String time,
                                String addressStr, int buyers, int maxBuyers, int numStateId) {
                // The image is loaded through the shared ImageDownloader into this holder's
                // current pic view.
                ImageDownloader.getinstace(context).download(url, pic);
                title.setText(titleStr);
                this.time.setText(time);
                address.setText(addressStr);

                // Example: 12 buyers with no limit gives "12已报名 无名额限制", limit 40 gives "12已报名
                // 40名额"; the highlight covers the buyer part minus its last character.
                String content = buyers + "已报名 "
                        + (maxBuyers == 0 ? "无名额限制" : (maxBuyers + "名额"));
                SpannableStringBuilder style = new SpannableStringBuilder(
                        content);
                style.setSpan(new BackgroundColorSpan(0xff4e00), 0,
                        String.valueOf(buyers + "已报名").length() - 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                num.setText(style);
            }
        }
    }

    private View.OnClickListener onCityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mPopupWin.show(city);
        }
    };

    private AdapterView.OnItemClickListener onCityItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
            // The popup position doubles as the city id sent with requests and as the index into
            // the city string array.
            cityId = position;
            type = 0;
            toShowWill = false;
            // Reset to the first section with a new empty list, so the next request pages from id
            // 0 whatever isLastPage holds.
            actions = new ArrayList<ActData>();
            ((ActAdapter) actList.getAdapter()).actionList = actions;
            // The choice is stored so prepareData restores it on the next start.
            SharedPreferences shPreferences = getSharedPreferences(rainbow_act, 0);
            SharedPreferences.Editor editor = shPreferences.edit();
            editor.putInt("cityId", cityId);
            editor.commit();
            ((TextView)findViewById(R.id.city)).setText(getResources().getStringArray(R.array.citys)[cityId]);
            task.cancel(true);
            task = new GetActTask().execute();
        }
    };

    private TextView city;
    private SimpleListPopupWindow mPopupWin;

    private int startype = -1;
    private int startedactnum;
    private ImageButton myAct;


    private static final String rainbow_act = "rainbow_act";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be read before initParams and initView, which both branch on it.
        startype = getIntent().getIntExtra("startype", 0);
        if (startype == 0) {
            setContentView(R.layout.act_main_page);
        } else {
            setContentView(R.layout.act_my);
        }

        // Sets context and actions, which initView passes to the adapter, so it has to run first.
        initParams();
        initView();

    }

    private LinearLayout loadingBar;

    private void initView() {
        back = (Button) findViewById(R.id.back);
        actList = (ListView) findViewById(R.id.list);
        loadingBar = (LinearLayout) findViewById(R.id.loadingBar);
        loadingBar.setVisibility(View.GONE);
        // The list stays hidden until the first successful load makes it visible.
        actList.setAdapter(new ActAdapter(context, actions));
        actList.setOnItemClickListener(onActItemClickListener);
        actList.setVisibility(View.INVISIBLE);
        actList.setDivider(null);

        switch (startype) {
            case 0:
                myAct = (ImageButton) findViewById(R.id.my_act);
                myAct.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        task.cancel(true);
                        Intent intent = new Intent();
                        // Opens a second instance of this activity in personal mode.
                        intent.putExtra("startype", 1);
                        intent.setClass(ActActivity.this, ActActivity.class);
                        startActivity(intent);
                    }
                });

                city = (TextView) findViewById(R.id.city);

                mPopupWin = new SimpleListPopupWindow(this);
                mPopupWin.setOnItemClickListener(onCityItemClickListener);
                cityName = new ArrayList<String>();
                String[] str = getResources().getStringArray(R.array.citys);
                for (int i = 0; i < str.length; i++) {
                    cityName.add(str[i]);
                }
                mPopupWin.setAdapter(new SimpleListPopupWindow.PopupWinAdapter<String>(this, cityName) {
                    @Override
                    public void bindData(int position, TextView textView, String data) {
                        textView.setText(data);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    }
                });
                city.setOnClickListener(onCityClickListener);
                break;
            case 1:
                name = (TextView) findViewById(R.id.name);
                head = (ImageView) findViewById(R.id.head_pic);
                underWay = (TextView) findViewById(R.id.underway_num);
                finished = (TextView) findViewById(R.id.finished_num);

                name.setText(ChmobileApplication.mUser.nickname);
                ImageDownloader
                        .getinstace(context)
                        .download(ChmobileApplication.mUser.profile_url.substring(0, ChmobileApplication.mUser.profile_url.length() - 6) + "big", head);

                head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserSpaceActivity.start(
                                context,
                                ChmobileApplication.mUser,
                                1);
                    }
                });
                break;
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                task.cancel(true);
                finish();
            }
        });

    }

    private TextView name;
    private ImageView head;
    private TextView underWay;
    private TextView finished;

    private void refreshView() {
        // Only the personal layout has the count fields, which are looked up in initView case 1.
        if (startype != 0) {
            underWay.setText(startedactnum + "");
            finished.setText(endactnum + "");
        }
    }

    private void prepareData() {
        switch (startype) {
            case 0:
                SharedPreferences shPreferences = getSharedPreferences(rainbow_act, 0);
                // Defaults to city index 1 when nothing was saved.
                cityId = shPreferences.getInt("cityId", 1);
                city.setText(cityName.get(cityId));
            // Case 0 has no break, so after restoring the city it falls through and starts the
            // load; startype values other than 0 and 1 load nothing.
            case 1:
                task = new GetActTask().execute();
        }

    }

    private int cityId = 0;


    private void initParams() {
        context = this;
        actions = new ArrayList<ActData>();
        pageCount = 10;
        // -1 on the main page; the personal page sends the logged-in user's id.
        userId = startype == 0 ? -1 : ChmobileApplication.mUser.id;

    }

    public int pageCount;
    public long userId;

    @Override
    protected void onResume() {
        // Data is loaded on the first resume and again on later resumes until a request has
        // completed, unless a load is still running.
        if (!isFinished && (task == null || task.isCancelled()
                || task.getStatus() == AsyncTask.Status.FINISHED)) {
            prepareData();
        }
        super.onResume();
    }

    private class GetActTask extends AsyncTask<Void, Void, ActMainRet> {

        @Override
        protected ActMainRet doInBackground(Void... params) {

            // The server's last-page flag starts the next request from id 0, as when switching to
            // the second section; otherwise it continues after the last loaded item, or from 0 on
            // an empty list.
            if (isLastPage == 1) {
                id = 0;
            } else {
                id = actions.size() > 0 ? actions.get(actions.size() - 1).id : 0;
            }
            flag = 2;
            // Cleared before the request so a cancelled or failed load still counts as unfinished
            // in onResume; onPostExecute sets it back only when the task is not cancelled.
            isFinished = false;
            try {
                return ChmobileApplication.client.getRainbowAction(context, userId, type, cityId, flag, id, pageCount);
            } catch (ClientException e) {
                // The exception goes to doError and null reaches onPostExecute, which reports
                // failure and closes the activity.
                doError(e);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingBar.setVisibility(View.VISIBLE);
            // The list stays disabled until a load succeeds.
            actList.setEnabled(false);

        }

        @Override
        protected void onPostExecute(ActMainRet result) {
            super.onPostExecute(result);
            isFinished = true;
            loadingBar.setVisibility(View.GONE);
            // Only result code 1 counts as success; anything else, including a null after a client
            // error, shows the fetch-failed toast and finishes the activity.
            if (result != null && result.result == 1) {
                startedactnum = result.startedactnum;
                willstartactnum = result.willstartactnum;
                endactnum = result.endactnum;
                isLastPage = result.isLastPage;

                // Results are appended to the list the adapter holds, so earlier pages stay in
                // place.
                for (int i = 0; i < result.act_params.size(); i++) {
                    actions.add(result.act_params.get(i));
                }
                actList.setEnabled(true);
                actList.setVisibility(View.VISIBLE);
                ((ActAdapter) actList.getAdapter()).notifyDataSetChanged();
                // Updates the personal page counters from the counts just stored.
                refreshView();
            } else {
                Toast.makeText(context, "获取失败", Toast.LENGTH_LONG).show();
                finish();
            }

        }
    }

    @Override
    protected void onDestroy() {
        // The running load is handed to CleanUtil before the activity is torn down.
        CleanUtil.cancelTask(task);
        super.onDestroy();
    }
}
