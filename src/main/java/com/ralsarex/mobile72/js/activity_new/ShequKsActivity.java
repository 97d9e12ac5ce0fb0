/*
 * Shows one community exam entry passed in through the intent: its picture, title and summary, a
 * button into the question bank, and a rank panel that can be shown or hidden. The panel picks one
 * of three difficulties and one of two periods, which gives six rankings. These are cached in
 * rankList and fetched lazily by GetRankTask the first time a combination is picked.
 * RankListAdapter always reads the slot for the current curDiffcult and curType. Every started
 * task is kept in tasks so that onDestroy can cancel the ones still running.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.EduNewsData;
import com.ralsarex.mobile72.js.data.model.GetKsRankSqRet;
import com.ralsarex.mobile72.js.data.model.KsRankInfo;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.telnenix.api.school.android.ClientException;

import java.util.ArrayList;
import java.util.List;

public class ShequKsActivity extends BaseActivity2 {

    /**
     * Item read from the "data" extra; it supplies the header picture, summary and title, and the
     * screen closes when it is missing.
     */
    private EduNewsData data;
    private ImageView ivNormal, ivMiddle, ivHard, ivSeekRank;
    private View vRank;
    /**
     * Holds each GetRankTask started by getData or changeData so that onDestroy can cancel any
     * that have not finished.
     */
    private List<AsyncTask<?, ?, ?>> tasks = new ArrayList<AsyncTask<?, ?, ?>>();
    /**
     * Set to 1, 2 or 3 by the normal, middle and hard buttons; together with curType it selects
     * one of the six rankList slots.
     */
    private int curDiffcult = 1;
    private int curType = 1; // 1 周排名
    private TextView tvWeek, tvMonth;
    /**
     * Six slots, indexed by curDiffcult + (curType - 1) * 3 - 1; for example hard and monthly
     * gives 3 + 3 - 1 = 5. A null slot has not been fetched yet, while an empty list was fetched
     * but holds no entries.
     */
    private List<List<KsRankInfo>> rankList = new ArrayList<List<KsRankInfo>>(6);
    private boolean isRefreshData;
    private RankListAdapter adapter;

    @Override
    protected void setMainView() {
        setContentView(R.layout.shequ_ks);
    }

    @Override
    protected void initParmas() {
        data = (EduNewsData) getIntent().getSerializableExtra("data");
        // After the toast and finish, this method still runs the loop below, so setView checks
        // data again before using it.
        if (data == null) {
            AlertUtil.showText(context, "获取信息出错！");
            finish();
        }
        // Fills the list with six nulls so that get and set by index work; the capacity given in
        // the constructor does not change the size, which starts at 0.
        for (int i = 0; i < 6; i++) {
            rankList.add(null);
        }
    }

    @Override
    protected void initView() {
        vRank = findViewById(R.id.ll_rank);
        ivSeekRank = (ImageView) findViewById(R.id.see_rank);
        ivNormal = (ImageView) findViewById(R.id.normal);
        ivMiddle = (ImageView) findViewById(R.id.middle);
        ivHard = (ImageView) findViewById(R.id.hard);
        tvWeek = (TextView) findViewById(R.id.week_rank);
        tvMonth = (TextView) findViewById(R.id.month_rank);
    }

    @Override
    protected void setView() {
        if (data != null) {
            ImageDownloader.getinstace(context).download(
                    data.sourceImgUrl,
                    (ImageView) findViewById(R.id.act_pic));
            ((TextView) findViewById(R.id.act_detail)).setText("        "
                    + data.sourceSummary);
            ((TextView) findViewById(R.id.title)).setText(data.sourceTitle);
        }
        findViewById(R.id.visit).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        ivSeekRank.setOnClickListener(this);
        ivNormal.setOnClickListener(this);
        ivMiddle.setOnClickListener(this);
        ivHard.setOnClickListener(this);
        tvWeek.setOnClickListener(this);
        tvMonth.setOnClickListener(this);

        adapter = new RankListAdapter();
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Reset on every click so that only the difficulty and period buttons reload the list;
        // back, visit and see_rank leave it as it is.
        isRefreshData = false;
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.visit:
            // The question bank opens only when the user has at least one class; otherwise the
            // click does nothing.
            if (ChmobileApplication.mUser.clazz == null || ChmobileApplication.mUser.clazz.size() == 0)
                return;
            startActivity(new Intent(context, KsQuestionBankActivity.class));
            break;
        case R.id.see_rank:
            if (vRank.getVisibility() != View.VISIBLE)
                vRank.setVisibility(View.VISIBLE);
            else
                vRank.setVisibility(View.GONE);
            break;
        case R.id.normal:
            isRefreshData = true;
            curDiffcult = 1;
            // The "_d" image marks the chosen difficulty, and the other two are reset to their
            // plain images.
            ivNormal.setImageResource(R.drawable.sqks_btn_normal_d);
            ivMiddle.setImageResource(R.drawable.sqks_btn_middle);
            ivHard.setImageResource(R.drawable.sqks_btn_hard);
            break;
        case R.id.middle:
            isRefreshData = true;
            curDiffcult = 2;
            ivNormal.setImageResource(R.drawable.sqks_btn_normal);
            ivMiddle.setImageResource(R.drawable.sqks_btn_middle_d);
            ivHard.setImageResource(R.drawable.sqks_btn_hard);
            break;
        case R.id.hard:
            isRefreshData = true;
            curDiffcult = 3;
            ivNormal.setImageResource(R.drawable.sqks_btn_normal);
            ivMiddle.setImageResource(R.drawable.sqks_btn_middle);
            ivHard.setImageResource(R.drawable.sqks_btn_hard_d);
            break;
        case R.id.week_rank:
            isRefreshData = true;
            // The chosen period is shown in blue and the other in black.
            tvWeek.setTextColor(0xff3c8ae0);
            tvMonth.setTextColor(0xff000000);
            curType = 1;
            break;
        case R.id.month_rank:
            isRefreshData = true;
            curType = 2;
            tvMonth.setTextColor(0xff3c8ae0);
            tvWeek.setTextColor(0xff000000);
            break;
        }
        if (isRefreshData)
            changeData();
    }

    @Override
    protected void getData() {
        // Fetches normal difficulty, weekly, which matches the starting values of curDiffcult and
        // curType, so the first list loads without a click.
        tasks.add(new GetRankTask(1, 1).execute());
    }

    @Override
    protected void onDestroy() {
        for (AsyncTask<?, ?, ?> task : tasks) {
            if (!CleanUtil.isAsynctaskFinished(task))
                CleanUtil.cancelTask(task);
        }
        super.onDestroy();
    }

    private void changeData() {
        // Clears the list first so that rows from the previous selection are not shown while a
        // request is pending.
        adapter.clearData();
        // For example, middle and weekly gives 2 + (1 - 1) * 3 - 1 = slot 1; a null there starts a
        // request instead of showing data.
        if (rankList.get(curDiffcult + (curType - 1) * 3 - 1) == null) {
            tasks.add(new GetRankTask(curDiffcult, curType).execute());
            AlertUtil.showText(context, "正在请求数据...");
        } else {
            // An empty cached list still shows a toast, and the adapter is then pointed at it,
            // which leaves zero rows.
            if (rankList.get(curDiffcult + (curType - 1) * 3 - 1).size() == 0)
                AlertUtil.showText(context, "暂时还没有排名数据");
            adapter.changeData();
        }
    }
    private class GetRankTask extends AsyncTask<Void, Void, GetKsRankSqRet> {

        private int dif;
        private int type;

        public GetRankTask(int dif, int type) {
            this.dif = dif;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected GetKsRankSqRet doInBackground(Void... params) {
            GetKsRankSqRet ret = null;
            try {
                // A ClientException is swallowed and leaves ret null, which onPostExecute reports
                // as a network error.
                ret = getApi().getKsRankSq(context, dif, type);
            } catch (ClientException e) {
            }
            return ret;
        }

        @Override
        protected void onPostExecute(GetKsRankSqRet result) {
            super.onPostExecute(result);
            if (result != null) {
                // A result code of 1 is treated as success; any other code shows desc and leaves
                // the slot null, so picking that combination again retries the request.
                if (result.result == 1) {
                    // Uses the same index as changeData, with the terms in another order: dif 2
                    // and type 2 gives 3 + 1 = 4. The adapter then reads the slot for the current
                    // selection, so a reply for a combination the user has already left is cached
                    // but not shown.
                    rankList.set((type - 1) * 3 + dif - 1, result.ranks);
                    adapter.changeData();
                } else {
                    AlertUtil.showText(context, result.desc);
                }
            } else {
                AlertUtil.showText(context, "网络连接出错");
            }
        }
    }

    private class RankListAdapter extends BaseAdapter {

        private List<KsRankInfo> rankData;

        public void changeData() {
            // The slot may still be null while its request is running; getCount then returns 0.
            rankData = rankList.get(curDiffcult + (curType - 1) * 3 - 1);
            notifyDataSetChanged();
        }

        public void clearData() {
            rankData = null;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return rankData == null ? 0 : rankData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.sqks_rank_list_item, null);
            // the current user's own entry is the last row and gets highlighted
            if (position == rankData.size() - 1 && rankData.get(position).userId == ChmobileApplication.mUser.id) {
                // Highlight colours for the current user's own row.
                convertView.setBackgroundColor(0xffc7def6);
                ((TextView) convertView.findViewById(R.id.rank)).setTextColor(0xff2f86d8);
                ((TextView) convertView.findViewById(R.id.name)).setTextColor(0xff2f86d8);
                ((TextView) convertView.findViewById(R.id.num)).setTextColor(0xff2f86d8);
            } else {
                // Colours are reset here because a recycled row may still carry the highlight from
                // an earlier position.
                convertView.setBackgroundColor(0x0);
                ((TextView) convertView.findViewById(R.id.rank)).setTextColor(0xff000000);
                ((TextView) convertView.findViewById(R.id.name)).setTextColor(0xff000000);
                ((TextView) convertView.findViewById(R.id.num)).setTextColor(0xff000000);
            }
            ((TextView) convertView.findViewById(R.id.rank)).setText(""
                    + rankData.get(position).number);
            ((TextView) convertView.findViewById(R.id.name)).setText(""
                    + rankData.get(position).nickname);
            ((TextView) convertView.findViewById(R.id.num)).setText(""
                    + rankData.get(position).passNum);
            return convertView;
        }
    }
}
