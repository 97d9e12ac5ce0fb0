/*
 * Lets the user choose a difficulty (1 to 3), asks the server which edition of that level's
 * question bank is current, and either opens KsGamePlayingActivity or offers to download the bank
 * first. A tap on begin_calc runs GetQuestionsTask. It compares the server's timeLine with the one
 * saved in the "ks" SharedPreferences under time_1, time_2 or time_3. If they differ,
 * showDownloadDialog can start downLoadTask, which saves the new timeLine and then opens the game.
 * Both tasks share one ProgressDialog, and onDestroy cancels any task still held.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.data.model.KsQuestions;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.DownFile;
import com.ralsarex.mobile72.js.widget.CustomDialog;
import com.telnenix.api.school.android.ClientException;

public class KsQuestionBankActivity extends BaseActivity implements OnClickListener{
	/**
	 * Held so that begin_calc cannot start a second check while one is running, level changes are
	 * refused while a download is pending, and onDestroy can cancel both.
	 */
	private AsyncTask<?, ?, ?> getBankTask, downloadTask;
	private Context context;
	protected ProgressDialog mProgressDialog;
	/**
	 * Indexed by level minus one, so level 2 reads and writes time_2; each key holds the timeLine
	 * of the bank last downloaded for that level.
	 */
	private static final String[] timeParams = {"time_1","time_2","time_3"};
	/**
	 * 0 means no level is chosen yet, and begin_calc refuses to start. It is static, so onCreate
	 * resets it to keep a value from an earlier instance from counting as a choice.
	 */
	public static int degreeOfDiffcult = 0;//这一轮游戏的难度（1为普通，2为中等，3为困难）
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ks_question_bank);
		context = this;
		degreeOfDiffcult = 0;
		initView();
		setView();
	}

	private void setView(){
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.class_rank).setOnClickListener(this);
		findViewById(R.id.normal_level).setOnClickListener(this);
		findViewById(R.id.middle_level).setOnClickListener(this);
		findViewById(R.id.hard_level).setOnClickListener(this);
		findViewById(R.id.begin_calc).setOnClickListener(this);
	}
	
	private void initView(){
		// Created once and reused by both tasks; each task only shows it if it is not already
		// showing.
		mProgressDialog = new ProgressDialog(this);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back:
				finish();
				break;
			case R.id.class_rank://到班级排行榜查看更多
				startActivity(new Intent(context,KsRankActivity.class));
		    	break;
			case R.id.begin_calc://开始计算
				// A check starts only after a level button has set a value from 1 to 3.
				if(degreeOfDiffcult == 0){
					AlertUtil.showText(context,"还没有选择难度哦!");
				}else{
					// The new check is launched only when CleanUtil.isAsynctaskFinished accepts
					// the current getBankTask, so repeated taps while one check is pending do not
					// stack requests.
					if(CleanUtil.isAsynctaskFinished(getBankTask)){
						getBankTask = new GetQuestionsTask().execute();
					}
				}
		    	break;
			case R.id.normal_level:
				onItemClick(1);
				break;
			case R.id.middle_level:
				onItemClick(2);
				break;
			case R.id.hard_level:
				onItemClick(3);
				break;
			
		}
	}
	
	private void onItemClick(int position){
		// A download task that is not FINISHED (pending or running) blocks the change. A null task
		// or a finished one lets the new level through.
		if(downloadTask != null && downloadTask.getStatus() != Status.FINISHED){
			AlertUtil.showText(context, "在正下载题库，请耐心等待一下吧...");
		}else{
			degreeOfDiffcult = position;
			changeDegreeView(position);
		}
	}
	
	/**
	 * Highlights the chosen level and shows its selector. Any value other than 1, 2 or 3, such as
	 * 0, clears all three.
	 */
	private void changeDegreeView(int position){
		switch (position) {
		case 1:
			findViewById(R.id.normal_level).setBackgroundResource(R.drawable.ks_grade_selected);
			findViewById(R.id.middle_level).setBackgroundResource(R.drawable.ks_grade_not_selected);
			findViewById(R.id.hard_level).setBackgroundResource(R.drawable.ks_grade_not_selected);
			findViewById(R.id.normal_selector).setVisibility(View.VISIBLE);
			findViewById(R.id.middle_selector).setVisibility(View.INVISIBLE);
			findViewById(R.id.hard_selector).setVisibility(View.INVISIBLE);
			break;
		case 2:
			findViewById(R.id.normal_level).setBackgroundResource(R.drawable.ks_grade_not_selected);
			findViewById(R.id.middle_level).setBackgroundResource(R.drawable.ks_grade_selected);
			findViewById(R.id.hard_level).setBackgroundResource(R.drawable.ks_grade_not_selected);
			findViewById(R.id.normal_selector).setVisibility(View.INVISIBLE);
			findViewById(R.id.middle_selector).setVisibility(View.VISIBLE);
			findViewById(R.id.hard_selector).setVisibility(View.INVISIBLE);
			break;
		case 3:
			findViewById(R.id.normal_level).setBackgroundResource(R.drawable.ks_grade_not_selected);
			findViewById(R.id.middle_level).setBackgroundResource(R.drawable.ks_grade_not_selected);
			findViewById(R.id.hard_level).setBackgroundResource(R.drawable.ks_grade_selected);
			findViewById(R.id.normal_selector).setVisibility(View.INVISIBLE);
			findViewById(R.id.middle_selector).setVisibility(View.INVISIBLE);
			findViewById(R.id.hard_selector).setVisibility(View.VISIBLE);
			break;
		default:
			findViewById(R.id.normal_level).setBackgroundResource(R.drawable.ks_grade_not_selected);
			findViewById(R.id.middle_level).setBackgroundResource(R.drawable.ks_grade_not_selected);
			findViewById(R.id.hard_level).setBackgroundResource(R.drawable.ks_grade_not_selected);
			findViewById(R.id.normal_selector).setVisibility(View.INVISIBLE);
			findViewById(R.id.middle_selector).setVisibility(View.INVISIBLE);
			findViewById(R.id.hard_selector).setVisibility(View.INVISIBLE);
			break;
	}
	}
	
	private void showDownloadDialog(final long oldTime, final KsQuestions result){
		String title, msg, confirm;
		// 0 is the getLong default when the level has no saved key, so it selects the
		// first-download wording; any other value selects the update wording.
		if(oldTime == 0){
			title = "没有题库";
			msg = "您目前没有题库哦，赶紧下载吧";
			confirm = "免费下载";
		}
		else{
			title = "题库更新";
			msg = "您的题库有更新啦，速速更新来比拼吧";
			confirm = "立即更新";
		}
		new CustomDialog(context).setCustomTitle(title)
			.setMessage(msg)
			.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The download starts only from the positive button. Cancelling saves nothing,
					// so the next begin_calc shows this dialog again.
					downloadTask = new downLoadTask(result).execute();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
	}
	
	@Override
	protected void onDestroy() {
		// cancel(true) also interrupts the background work, and clearing the field drops the
		// reference to the finished activity.
		if(downloadTask != null){
			downloadTask.cancel(true);
			downloadTask = null;
		}
		if (getBankTask != null) {
			getBankTask.cancel(true);
			getBankTask = null;
		}
		super.onDestroy();
	}

	private class GetQuestionsTask extends AsyncTask<Void, Void, Result>{
		private int type;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage("正在检查题库更新...");
			
			if(!mProgressDialog.isShowing()){
				mProgressDialog.show();
			}
		}

		@Override
		protected Result doInBackground(Void... params) {
			// The level is copied at the start of the check, so onPostExecute reads the matching
			// key even if the user picks another level meanwhile. For example, a check started at
			// level 2 reads time_2.
			type = degreeOfDiffcult;
			Result result = null;
			try {
				// A ClientException leaves result null, which onPostExecute reports as a network
				// error.
				result = getApi().getQuestionsEdition(context,type);
			} catch (ClientException e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if(mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
			if(result != null){
				if(result.result == 1){
					if(result.data != null){
						SharedPreferences sharedPreferences = getSharedPreferences("ks", Context.MODE_PRIVATE);
						long oldtime = sharedPreferences.getLong(timeParams[type-1], 0);
						// Any difference, newer or older, triggers the dialog. For example, with
						// nothing saved (0) and a server timeLine of 1500, it shows the no-bank
						// dialog; only an exact match goes straight to the game.
						if(oldtime != result.data.timeLine){
							showDownloadDialog(oldtime,result.data);
						}else{
							startActivity(new Intent(context,KsGamePlayingActivity.class));
						}
					}else{
						AlertUtil.showText(context, "暂时还没有题库");
					}
				}else{
					AlertUtil.showText(context, "获取题库出错 " + (result.desc != null ? result.desc : ""));
				}
			}else{
				AlertUtil.showText(context, "网络连接出错");
			}
		}
		
	}
	private class downLoadTask extends AsyncTask<Void, Void, Integer>{
		private KsQuestions bankDetail;
		
		public downLoadTask(KsQuestions bankDetail) {
			this.bankDetail = bankDetail;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage("正在下载题库...");
			if(!mProgressDialog.isShowing()){
				mProgressDialog.show();
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Writes into the app's private files directory with "/" plus the bank's type, e.g.
			// "/3" for level 3; a return value of 0 is treated as success.
			return new DownFile().downfile(bankDetail.fileName, getFilesDir().toString(), "/" + bankDetail.type);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
			if(result == 0){
				AlertUtil.showText(context, "下载完成");
				SharedPreferences sharedPreferences = getSharedPreferences("ks", Context.MODE_PRIVATE);
				Editor editor = sharedPreferences.edit();
				// The key comes from the server's bankDetail.type, not from the selected level.
				// The timeLine is saved only after a successful download, so a failed one prompts
				// again next time; commit finishes before the game starts.
				editor.putLong(timeParams[bankDetail.type-1], bankDetail.timeLine);
				editor.commit();
				startActivity(new Intent(context,KsGamePlayingActivity.class));
			}else{
				AlertUtil.showText(context, "下载失败");
			}
		}
		
	}
}
