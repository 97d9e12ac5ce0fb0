/*
 * Shows the result of a mental-arithmetic game from the KsScore passed as the my_score extra, with
 * a praise panel and rank when isUp is 1 and a try-again panel otherwise. The share button posts a
 * generated mood text through the client in a background task that shows the base-class progress
 * dialog while it runs. shareTask is kept so that a tap during a running submission only shows a
 * wait message. The difficulty label and share text index degreeStr with
 * KsQuestionBankActivity.degreeOfDiffcult.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.KsScore;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.telnenix.api.school.android.ClientException;

public class KsGameResultActivity extends BaseActivity2 {

	
	private KsScore myScore;
	private AsyncTask<?, ?, ?> shareTask;
	/**
	 * Indexed with degreeOfDiffcult - 1, so the expected range is 1 to 3; for example 2 maps to
	 * 中等.
	 */
	private String[] degreeStr = { "简单", "中等", "困难" };
	
	@Override
	protected void setMainView() {
		setContentView(R.layout.ks_game_result);
	}

	@Override
	protected void getIntentParams() {
		myScore = (KsScore) getIntent().getSerializableExtra("my_score");
		if(myScore==null){
			finish();
		}
	}

	@Override
	protected void initView() {
		((TextView)findViewById(R.id.name)).setText(ChmobileApplication.mUser.nickname);

		// 将头像地址的末尾 6 个字符替换为 "big"
		String profileUrl = ChmobileApplication.mUser.profile_url;
		// substring needs a profile_url of at least 6 characters, otherwise it throws
		// StringIndexOutOfBoundsException.
		ImageDownloader.getinstace(context).download(profileUrl.substring(0, profileUrl.length() - 6) + "big", (ImageView) findViewById(R.id.avatar));
	}

	@Override
	protected void setView() {
		findViewById(R.id.share).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.class_rank).setOnClickListener(this);
		if(myScore.isUp==1){
			findViewById(R.id.ll_well_done).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_not_done_well).setVisibility(View.INVISIBLE);
			((TextView)findViewById(R.id.rank)).setText(""+myScore.rank);
		}else{
			findViewById(R.id.ll_well_done).setVisibility(View.INVISIBLE);
			findViewById(R.id.ll_not_done_well).setVisibility(View.VISIBLE);
		}
		ImageDownloader.getinstace(context).download(myScore.profileUrl, (ImageView) findViewById(R.id.avatar));
		((TextView)findViewById(R.id.name)).setText(""+myScore.nickname);
		((TextView)findViewById(R.id.level)).setText(""+myScore.passNum);
		((TextView)findViewById(R.id.model)).setText(degreeStr[KsQuestionBankActivity.degreeOfDiffcult-1]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.class_rank:
			startActivity(new Intent(context,KsRankActivity.class));
			break;
		case R.id.back:
			finish();
			break;
		case R.id.share:
			if(shareTask!=null&&shareTask.getStatus()!=AsyncTask.Status.FINISHED){
				AlertUtil.showText(context, "正在提交，请耐心等一下吧...");
			}else{
				shareTask=new ShareMyScoreTask().execute();
			}
			break;
		default:
			break;
		}
	}
	
	private class ShareMyScoreTask extends AsyncTask<Void, Void, com.ralsarex.mobile72.js.data.model.Result> {
		private String content;
		@Override
		protected com.ralsarex.mobile72.js.data.model.Result doInBackground(Void... params) {
			// The text depends on progress: no level passed gives a plain invitation, a rank above
			// 20 gives only the level, and rank 20 or below also names the class at
			// HomeTabActivity.classIndex. Example: passNum 5 with rank 3 yields a text with level
			// 5, the class name and rank 3.
			if(myScore.passNum==0){
				content="我正在玩《口算大比拼》，小伙伴们快来pk吧！！";
			}else if(myScore.rank>20){
				content="我在《口算大比拼》"+degreeStr[KsQuestionBankActivity.degreeOfDiffcult-1]+"模式中闯到了第"+myScore.passNum+"关，小伙伴们不服来战！！";
			}else{
				content="我在《口算大比拼》"+degreeStr[KsQuestionBankActivity.degreeOfDiffcult-1]+"模式中闯到了第"+myScore.passNum+"关，成功晋级"+ChmobileApplication.mUser.clazz.get(HomeTabActivity.classIndex).name+"第"+myScore.rank+"名啦，小伙伴们不服来战！！";
			}
			com.ralsarex.mobile72.js.data.model.Result ret = null;
			try {
				ret = ChmobileApplication.client.addMood(context, content);
			} catch (ClientException e) {
			}
			return ret;
		}

		@Override
		protected void onPostExecute(com.ralsarex.mobile72.js.data.model.Result result) {
			mProgressDialog.dismiss();
			// Only a non-null result whose result field is 1 counts as success; a swallowed
			// ClientException returns null and shows the failure message.
			if(result!=null&&result.result==1){
				AlertUtil.showText(context, "分享成功!");
			}else{
				AlertUtil.showText(context, "分享失败!");
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("正在提交...");
			mProgressDialog.show();
			super.onPreExecute();
		}

	}
}
