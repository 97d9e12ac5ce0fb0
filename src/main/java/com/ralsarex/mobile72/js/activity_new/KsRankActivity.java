/*
 * Shows the current class's weekly ranking for three difficulty levels, with one tab per level.
 * getData fires one GetRankTask per level at once, and each successful reply is cached in
 * rankBeans at index level minus one. Only the level-1 reply redraws the screen by itself. Tab
 * taps call doForChangeType, which redraws the list, the last-week footer and the user's own
 * current-week area from the cache without a new request.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.KsRankBean;
import com.ralsarex.mobile72.js.data.model.KsRankInfo;
import com.ralsarex.mobile72.js.data.model.KsRankRet;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.telnenix.api.school.android.ClientException;

import java.util.List;

public class KsRankActivity extends BaseActivity2 {
	private RankListAdapter adapter;
	private View footView;
	/**
	 * One slot per level, still null until that level's task succeeds; doForChangeType treats null
	 * as no data.
	 */
	private KsRankBean rankBeans[] = new KsRankBean[3];
	@Override
	protected void setMainView() {
		setContentView(R.layout.ks_rank);
	}

	@Override
	protected void initView() {
		// Kept invisible until doForChangeType decides whether the user's last-week rank belongs
		// under the list.
		footView = getLayoutInflater().inflate(R.layout.ks_rank_foot_view, null);
		footView.setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.class_name)).setText(ChmobileApplication.mUser.clazz.get(HomeTabActivity.classIndex).name);
		((TextView)findViewById(R.id.name)).setText(ChmobileApplication.mUser.nickname);
		// Drops the last six characters of profile_url and appends "big". For example, a
		// 30-character URL keeps its first 24 characters; a URL shorter than six characters makes
		// substring throw.
		ImageDownloader.getinstace(context).download(ChmobileApplication.mUser.profile_url.substring(0, ChmobileApplication.mUser.profile_url.length()-6)+"big", (ImageView)findViewById(R.id.avatar));
	}

	@Override
	protected void setView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.normal_rank).setOnClickListener(this);
		findViewById(R.id.middle_rank).setOnClickListener(this);
		findViewById(R.id.hard_rank).setOnClickListener(this);
		((ListView)findViewById(R.id.list)).addFooterView(footView);
		adapter = new RankListAdapter();
		((ListView)findViewById(R.id.list)).setAdapter(adapter);
	}

	@Override
	protected void getData() {
		// The three requests run together and can finish in any order; only level 1 triggers a
		// redraw when it arrives.
		new GetRankTask(1).execute();//参数为难度：普通1，中等2，困难3
		new GetRankTask(2).execute();
		new GetRankTask(3).execute();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back:
				finish();
				break;
			case R.id.normal_rank:
				doForChangeType(1);
				break;
			case R.id.middle_rank:
				doForChangeType(2);
				break;
			case R.id.hard_rank:
				doForChangeType(3);
				break;
		}
	}
	
	/**
	 * Works only from cached data. Tapping a tab before that level's reply has arrived shows the
	 * no-data message.
	 */
	private void doForChangeType(int type){
		changeRankTypeView(type);
		if(rankBeans[type - 1] == null){//没有该难度的排行数据
			footView.setVisibility(View.GONE);
			adapter.setData(null);
			adapter.notifyDataSetChanged();
			AlertUtil.showText(context, "暂时还没有排名数据");
		}else{
			// The footer shows last week's rank only for a positive best score and when the user
			// is missing from the listed ranks. It is hidden first so it never shows another
			// level's values.
			footView.setVisibility(View.GONE);
			// For example, a best score of 85 with the user absent from the list shows last week's
			// rank and 85. A score of 0 or less leaves the footer hidden.
			if(rankBeans[type - 1].myPreWeekBestScore > 0){//先处理footView
				if(!checkIfInTheTwenty(type)){//如果没在top20内，则显示上周排名和最高成绩。如果在20内，则不显示

					((TextView)footView.findViewById(R.id.last_week_rank)).setText("" + rankBeans[type - 1].myPreWeekRank);
					((TextView)footView.findViewById(R.id.score)).setText("" + rankBeans[type - 1].myPreWeekBestScore);
					footView.setVisibility(View.VISIBLE);
				}
			}
			adapter.setData(rankBeans[type - 1].ranks);//处理list
			adapter.notifyDataSetChanged();
			// A rank of 0 or less is treated as not having played this week, and the placeholder
			// views replace the score.
			if(rankBeans[type - 1].myCurWeekRank > 0){//处理个人数据
				((TextView)findViewById(R.id.my_cur_rank)).setText("" + rankBeans[type - 1].myCurWeekRank);
				((TextView)findViewById(R.id.my_best_score)).setText("" + rankBeans[type - 1].myCurWeekBestScore);
				findViewById(R.id.fl_cur_week_score).setVisibility(View.VISIBLE);
				findViewById(R.id.no_cur_week).setVisibility(View.INVISIBLE);
				findViewById(R.id.no_cur_week_1).setVisibility(View.INVISIBLE);
			}else{//这周榜单没有个人数据，则说明这周没有玩，则进行相应处理
				findViewById(R.id.fl_cur_week_score).setVisibility(View.INVISIBLE);
				findViewById(R.id.no_cur_week).setVisibility(View.VISIBLE);
				findViewById(R.id.no_cur_week_1).setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Scans the whole list, whatever its length, for an entry whose userId equals the logged-in
	 * user's id. A null list gives false, so the footer may still show.
	 */
	private boolean checkIfInTheTwenty(int type){
		boolean inTheTwenty = false;
		if(rankBeans[type - 1].ranks != null){
			for(KsRankInfo ranks : rankBeans[type - 1].ranks){
				if(ranks.userId == ChmobileApplication.mUser.id){
					inTheTwenty = true;
					break;
				}
			}
		}
		return inTheTwenty;
	}
	
	private void changeRankTypeView(int type){
		if(type == 1){
			findViewById(R.id.normal_rank).setBackgroundResource(R.drawable.ks_noraml_btn_l);
			findViewById(R.id.middle_rank).setBackgroundResource(R.drawable.ks_middle_btn_g);
			findViewById(R.id.hard_rank).setBackgroundResource(R.drawable.ks_hard_btn_g);
		}else if(type == 2){
			findViewById(R.id.normal_rank).setBackgroundResource(R.drawable.ks_noraml_btn_g);
			findViewById(R.id.middle_rank).setBackgroundResource(R.drawable.ks_middle_btn_l);
			findViewById(R.id.hard_rank).setBackgroundResource(R.drawable.ks_hard_btn_g);
		}else{
			findViewById(R.id.normal_rank).setBackgroundResource(R.drawable.ks_noraml_btn_g);
			findViewById(R.id.middle_rank).setBackgroundResource(R.drawable.ks_middle_btn_g);
			findViewById(R.id.hard_rank).setBackgroundResource(R.drawable.ks_hard_btn_l);
		}
	}
	
	private class GetRankTask extends AsyncTask<Void,Void,KsRankRet>{
		private int type = 0;//1,2,3分别为普通，中等，困难
		public GetRankTask(int type) {
			this.type = type;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shared by all three tasks, so whichever finishes first dismisses it.
			mProgressDialog.setMessage("正在查询排行...");
			
			if(!mProgressDialog.isShowing()){
				mProgressDialog.show();
			}
		}



		@Override
		protected KsRankRet doInBackground(Void... params) {
			KsRankRet ret = null;
			try {
				// The class id comes from the class selected by HomeTabActivity.classIndex. A
				// ClientException leaves ret null, which is reported as a network error.
				ret = getApi().queryRankKs(context, ChmobileApplication.mUser.clazz.get(HomeTabActivity.classIndex).id,type);
			} catch (ClientException e) {
			}
			return ret;
		}

		@Override
		protected void onPostExecute(KsRankRet result) {
			super.onPostExecute(result);
			if(mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
			if(result != null){
				if(result.result == 1){
					// The data is stored even if null; doForChangeType then shows the no-data
					// message for that level.
					rankBeans[type - 1] = result.data;
					// Levels 2 and 3 are only cached here and appear once their tab is tapped.
					if(type == 1){//三个难度的数据分别保存，默认显示普通难度
						doForChangeType(1);
					}
					
				}else{
					AlertUtil.showText(context, "查询失败:" + (result.desc != null ? result.desc : ""));
				}
			}else{
				AlertUtil.showText(context, "网络连接出错");
			}
		}
		
	}
	
	private class RankListAdapter extends BaseAdapter{
		private List<KsRankInfo> data;
		public void setData(List<KsRankInfo> data){
			this.data = data;
		}
		
		@Override
		public int getCount() {
			// A null list yields zero rows, which doForChangeType uses to clear the list.
			return data != null ? data.size(): 0;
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
			// Rows are recycled, so the background and the mark are set on every call in both
			// branches to keep a reused row from keeping its old look.
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.ks_rank_item, null);
			}
			// Odd positions (1, 3, 5, …) get the striped background, and even ones have it cleared
			// with 0.
			if(position % 2 == 1){
				convertView.setBackgroundResource(R.drawable.ks_rank_bg);
			}else {
				convertView.setBackgroundResource(0);
			}
			// Positions 0, 1 and 2 get the red mark, and every later row gets the yellow one.
			if(position < 3){//小于前三名,才显示红色标志
				convertView.findViewById(R.id.rank_img).setBackgroundResource(R.drawable.ks_rank_mark_red);
			}else{
				convertView.findViewById(R.id.rank_img).setBackgroundResource(R.drawable.ks_rank_mark_yellow);
			}
			KsRankInfo rankInfo = data.get(position);
			((TextView)convertView.findViewById(R.id.rank_num)).setText(""+rankInfo.number);
			((TextView)convertView.findViewById(R.id.name)).setText(""+rankInfo.nickname);
			((TextView)convertView.findViewById(R.id.level)).setText(""+rankInfo.passNum);
			
			return convertView;
		}
	}
}
