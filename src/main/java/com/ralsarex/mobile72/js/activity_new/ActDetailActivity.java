/*
 * Shows one event's details, loaded by the id from the launching intent, and lets the user sign up
 * for it. onResume starts GetActTask unless a load has already delivered. The task fetches the
 * detail and parses its HTML content, with images, off the UI thread, and onPostExecute stores
 * actionDetailRet and fills the screen through refreshView and refreshSubView. Tapping the sign-up
 * image needs actionDetailRet to be loaded; joinInBackground submits the sign-up, and on success
 * takeInFlag blocks later attempts on this screen.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.ActionDetailRet;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.BitmapUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.widget.CustomDialog;
import com.telnenix.api.school.android.ClientException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class ActDetailActivity extends BaseActivity{
	private Button back;
	private LinearLayout loadingBar;
	private ProgressDialog mpDialog;
	private LinearLayout actDetailSub;
	private LinearLayout contentArea;
	private long id;
	/**
	 * Last load started by onResume; the back and my_act buttons cancel it, and onDestroy hands it
	 * to CleanUtil.
	 */
	private AsyncTask<?, ?, ?> task;
	private ActionDetailRet actionDetailRet;
	/**
	 * Built in the background with imageGetter, so every image is already fetched when
	 * refreshSubView sets it on the UI thread.
	 */
	private Spanned contentText;
	private Context context;
	private TextView oldPrice;
	private TextView nowPrice;
	private TextView joinNum;
	private TextView maxNum;
	private ImageView TakeIn;
	private Button myAct;
	/**
	 * Prefix for the relative image sources in the content HTML; the system property
	 * mobile72.events replaces the built-in default.
	 */
	private final String BASE_URL = System.getProperty("mobile72.events", "http://events.portal.example");
	/**
	 * Set only after a successful sign-up through this screen; after that, taps only show a toast.
	 */
	private boolean takeInFlag = false;
	/**
	 * True once GetActTask has delivered; onResume reads it so coming back to this screen does not
	 * reload.
	 */
	private boolean isFinished = false;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.act_detail);
	    // initParams must run first, because initView builds mpDialog with context.
	    initParams();
    	initView();
    }
	private void initView(){
		back = (Button) findViewById(R.id.back);
		myAct = (Button) findViewById(R.id.my_act);
		loadingBar = (LinearLayout) findViewById(R.id.loadingBar);
		loadingBar.setVisibility(View.GONE);
		contentArea = (LinearLayout) findViewById(R.id.content_area);
		actDetailSub = (LinearLayout) findViewById(R.id.act_detail_sub);
		oldPrice = (TextView) findViewById(R.id.old_price_btn);
		nowPrice = (TextView) findViewById(R.id.price_btn);
		joinNum = (TextView) findViewById(R.id.join_num_btn);
		maxNum = (TextView) findViewById(R.id.total_num_btn);
		mpDialog = new ProgressDialog(context);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setTitle("系统提示");
		mpDialog.setMessage("数据提交中...");
		mpDialog.setIndeterminate(false);
        mpDialog.setCancelable(true);
        TakeIn = (ImageView) findViewById(R.id.take_in);
        back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				task.cancel(true);
				finish();
			}
		});
        myAct.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancels the load and opens ActActivity with startype 1 without finishing this
				// screen. If the load had not delivered yet, isFinished is still false, so the
				// next onResume starts it again.
				task.cancel(true);
				Intent intent = new Intent();
            	intent.putExtra("startype", 1);
            	intent.setClass(ActDetailActivity.this, ActActivity.class);
            	startActivity(intent);				
			}
		});
        TakeIn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps do nothing until the detail has loaded.
				if (actionDetailRet != null)
				{
					if (takeInFlag)
					{
						Toast.makeText(context, "您已经报名成功，不可重复报名", Toast.LENGTH_SHORT).show();
					}
					else
					{
						// feeType 0 submits at once; any other value is shown in the prompt as the
						// amount of phone credit to deduct, and the user must confirm.
						if (actionDetailRet.feeType==0)
						{
							joinInBackground();
						}
						else
						{
							// The local full check is exact equality; for example buyers 50 and
							// limit 50 stops here.
							if (actionDetailRet.buyers == actionDetailRet.limit)
							{
								AlertUtil.showText(context, "无法报名，已满员");
							}
							else
							{
								new CustomDialog(context).setCustomTitle("系统提示")
								.setMessage("是否扣除"+actionDetailRet.feeType+"元话费立刻报名?")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										joinInBackground();
									}
								})
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
							}
						}
					}
				}
			}
		});        
	}
	/**
	 * Calls takeInAction on a background thread and reports the result on the UI thread.
	 */
	private void joinInBackground()
	{
		// The spinner covers the submission until onPostExecute dismisses it.
		mpDialog.show();
		new AsyncTask<Void, Void, Result>() {
			// Set on the background thread and read in onPostExecute on the UI thread.
			private ClientException error;
			@Override
			protected Result doInBackground(Void... params) {
				try {
					return ChmobileApplication.client.takeInAction(context, id);
				} catch (ClientException e) {
					error = e;
					return null;
				}
			}
			@Override
			protected void onPostExecute(Result ret) {
			// An exception goes to doError and skips the result messages.
			if (error != null)
			{
				doError(error);
				return;
			}
			String strMsg = null;
			mpDialog.dismiss();
			// Only result 1 counts as success.
			if (ret != null && ret.result == 1)
			{
				Toast.makeText(context, "报名成功", Toast.LENGTH_SHORT).show();
				takeInFlag=true;
			}
			else
			{
				// a missing result is reported as a plain failure
				switch (ret == null ? 0 : ret.result) {
				case 0:
					strMsg = "报名失败";
					break;
				case -1:
					strMsg = "未登录，报名失败";
					break;
				case -2:
					strMsg = "无手机号，报名失败";
					break;
				case -3:
					strMsg = "已报名，报名失败";
					break;				
				case -4:
					strMsg = "满员，报名失败";
					break;
				case -5:
					strMsg = "活动已结束，报名失败";
					break;
				// Any other code leaves strMsg null for the toast.
				default:
					break;
				}
				Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();;
			}
			}
		}.execute();
	}
	/**
	 * Fills the lower detail panel; does nothing while actionDetailRet is null.
	 */
	private void refreshSubView()
	{
		if (actionDetailRet != null)
		{
			((TextView)actDetailSub.findViewById(R.id.act_address)).setText(actionDetailRet.address);
			((TextView)actDetailSub.findViewById(R.id.join_in_time)).setText(actionDetailRet.startTime+"~"+actionDetailRet.endTime);
			((TextView)actDetailSub.findViewById(R.id.during_time)).setText(actionDetailRet.b1);
			((TextView)actDetailSub.findViewById(R.id.connect_way)).setText(actionDetailRet.contact);
			String strMaxBuyers;
			// maxBuyers 0 means no limit and shows "无"; for example 30 shows "30人".
			if (actionDetailRet.maxBuyers == 0)
			{
				strMaxBuyers = "无";
			}
			else
			{
				strMaxBuyers = actionDetailRet.maxBuyers+"人";
			}
			((TextView)actDetailSub.findViewById(R.id.limit)).setText(strMaxBuyers);
			// The group-buyer row is shown only when grouppurchaseflag is 1; otherwise the whole
			// group_layout is hidden.
			if (actionDetailRet.grouppurchaseflag==1)
			{
				((TextView)actDetailSub.findViewById(R.id.part_num)).setText(actionDetailRet.groupbuyer+"人");
			}
			else
			{
				actDetailSub.findViewById(R.id.group_layout).setVisibility(View.GONE);
			}
			((TextView)actDetailSub.findViewById(R.id.join_num)).setText(actionDetailRet.buyers+"人");
			((TextView)actDetailSub.findViewById(R.id.cur_price)).setText(actionDetailRet.nowPrice+"元");
			((TextView)actDetailSub.findViewById(R.id.pre_price)).setText(actionDetailRet.oriPrice+"元");
			((TextView)actDetailSub.findViewById(R.id.act_comment)).setText(Html.fromHtml(actionDetailRet.description));
			((TextView)actDetailSub.findViewById(R.id.act_content)).setText(contentText);
		}
	}
	/**
	 * Assumes actionDetailRet is set; it is called only from onPostExecute after a successful
	 * load.
	 */
	private void refreshView()
	{
		// cityId 0 shows the whole province; any other value indexes R.array.citys directly, so
		// cityId 3 picks the fourth entry.
		if (actionDetailRet.cityId == 0)
		{
			((TextView)findViewById(R.id.city)).setText("全省");
		}
		else
		{
			((TextView)findViewById(R.id.city)).setText(getResources().getStringArray(R.array.citys)[actionDetailRet.cityId]);
		}
		((TextView)findViewById(R.id.act_name)).setText(actionDetailRet.title);
		ImageDownloader.getinstace(context).download(actionDetailRet.descImg2,
				(ImageView)findViewById(R.id.act_pic));
		oldPrice.setText(actionDetailRet.oriPrice+"元");
		nowPrice.setText(actionDetailRet.nowPrice+"元");
		joinNum.setText(actionDetailRet.buyers+"人已报名");
		String maxText;
		// Same rule as the sub panel: 0 shows no quota limit, otherwise for example 30 shows
		// "30名额".
		if (actionDetailRet.maxBuyers == 0)
		{
			maxText = "无名额限制";
		}
		else
		{
			maxText = actionDetailRet.maxBuyers+"名额";
		}
		maxNum.setText(maxText);
		refreshSubView();
	}
	private class GetActTask extends AsyncTask<Void, Void, ActionDetailRet> {
		@Override
		protected ActionDetailRet doInBackground(Void... params) {
			ActionDetailRet actionDetail = null;
			try {
				actionDetail = ChmobileApplication.client.getRainbowActionById(context, id);
				if (actionDetail != null && actionDetail.result == 1) {
					// Parsing runs here because imageGetter opens a network stream for each image,
					// which must stay off the UI thread.
					contentText = Html.fromHtml(actionDetail.content, imageGetter, null);
				}
			} catch (ClientException e) {
				// actionDetail stays null, so onPostExecute shows the failure toast and closes the
				// screen.
				doError(e);
			}
			return actionDetail;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isFinished = false;
			loadingBar.setVisibility(View.VISIBLE);
			contentArea.setVisibility(View.INVISIBLE);
		}
		@Override
		protected void onPostExecute(ActionDetailRet result) {
			super.onPostExecute(result);
			isFinished = true;
			loadingBar.setVisibility(View.GONE);
			// A null result or any result other than 1 closes the screen after a failure toast.
			if (result != null && result.result == 1) {
				actionDetailRet = result;
				contentArea.setVisibility(View.VISIBLE);
				refreshView();
			} else {
				Toast.makeText(context, "获取失败", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};
	private void initParams() {
		// -1 when the intent carries no id.
		id = getIntent().getLongExtra("id", -1);
		context = this;
	}
	@Override
	protected void onResume() {
		// Loads on the first resume and again after a load that was cancelled before it delivered.
		if(!isFinished)
		{
			task = new GetActTask().execute();
		}
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		CleanUtil.cancelTask(task);
		super.onDestroy();
	}
	/**
	 * Joins BASE_URL and each img source as plain strings, so source "/a.png" becomes BASE_URL +
	 * "/a.png"; it blocks on the stream in the calling thread.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			URL url;
			try {
				url = new URL(BASE_URL + source);
				drawable = Drawable.createFromStream(url.openStream(), null); // 获取网路图片
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A failed fetch returns null without scaling.
			if (drawable != null) {
			drawable = BitmapUtil.zoomDrawable(drawable);
			// Bounds come from the scaled drawable, so it is drawn at the size zoomDrawable
			// produced.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			}
			return drawable;
		}
	};
}
