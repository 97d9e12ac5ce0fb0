/*
 * Runs the help and feedback screen. A background task fills six category slots, and each slot
 * opens its own question list. The search key opens the search screen with the typed text. One
 * FeedBackAddDialog is made in setView and reused: its Send button starts SendFeedBackTask with
 * the text and, if the dialog still holds a bitmap, the compressed picture path from
 * onActivityResult. Asking for a picture leaves through an album pick and comes back through
 * onActivityResult, which shows the dialog again. Both tasks are kept in fields so onDestroy can
 * cancel them.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.data.model.FeedBackQuestionClazz;
import com.ralsarex.mobile72.js.data.model.Result2;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.BitmapUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.widget.ActionSheet;
import com.ralsarex.mobile72.js.widget.FeedBackAddDialog;

import java.util.List;
import java.util.Map;

/**
 * 帮助与反馈：问题分类（→ FeedBackListActivity）、搜索问题（→ FeedBackSearchActivity）、我的反馈
 * （→ FeedBackMyListActivity），以及写一条新的反馈（FeedBackAddDialog，可带一张图片）。
 */
public class FeedBackActivity extends BaseActivity2 implements
		ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener {

	/**
	 * Matches the album pick's answer in onActivityResult; no other request code is started here.
	 */
	private static final int REQUEST_PICTURE = 1;

	private Button backButton, myFeedBackButton, feedBackButton;
	private EditText searchEditText;
	private TextView[] clazzTextViews;

	private FeedBackAddDialog feedBackAddDialog;
	/** The picture chosen for the feedback being written, as a compressed copy. */
	private String picturePath;

	private AsyncTask<?, ?, ?> getClassifyTask;
	private AsyncTask<?, ?, ?> sendFeedBackTask;

	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_feedback);
	}

	@Override
	protected void initView() {
		backButton = (Button) findViewById(R.id.backButton);
		myFeedBackButton = (Button) findViewById(R.id.myFeedBackButton);
		feedBackButton = (Button) findViewById(R.id.feedBackButton);
		searchEditText = (EditText) findViewById(R.id.searchEditText);
		// There are exactly six slots. GetClassifyTask fills the first min(6, n) and hides the
		// rest: with 4 categories, slots 5 and 6 are hidden, and with 8, the last two categories
		// get no slot.
		clazzTextViews = new TextView[] {
				(TextView) findViewById(R.id.clazzTextView1), (TextView) findViewById(R.id.clazzTextView2),
				(TextView) findViewById(R.id.clazzTextView3), (TextView) findViewById(R.id.clazzTextView4),
				(TextView) findViewById(R.id.clazzTextView5), (TextView) findViewById(R.id.clazzTextView6) };
	}

	@Override
	protected void setView() {
		backButton.setOnClickListener(this);
		myFeedBackButton.setOnClickListener(this);
		feedBackButton.setOnClickListener(this);
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Other editor actions return false, so the keyboard's default handling still
				// runs. The search action is consumed even when the text is empty.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String s = searchEditText.getText().toString();
					if (s.length() == 0) {
						AlertUtil.showText(context, "搜索词为空");
					} else {
						Intent intent = new Intent(context, FeedBackSearchActivity.class);
						intent.putExtra(FeedBackSearchActivity.INTENT_PARAM_SEARCH_TEXT, s);
						startActivity(intent);
					}
					return true;
				}
				return false;
			}
		});
		// Made once and shown again for each feedback, so the text stays while a picture is chosen.
		feedBackAddDialog = new FeedBackAddDialog();
		// The activity is passed for every argument because it implements both
		// ActionSheet.OnActionSheetSelected and DialogInterface.OnCancelListener, which handle the
		// sheet's results below.
		feedBackAddDialog.createSheet(this, this, this);
	}

	@Override
	protected void getData() {
		// The task is kept so onDestroy can cancel it.
		getClassifyTask = new GetClassifyTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.myFeedBackButton:
			startActivity(new Intent(context, FeedBackMyListActivity.class));
			break;
		case R.id.feedBackButton:
			feedBackAddDialog.show();
			break;
		}
	}

	@Override
	public void onClickActionSheet(int whichButton, Object param) {
		switch (whichButton) {
		case FeedBackAddDialog.SEND: {
			// param must be a Map<String, String>; any other type fails the cast here.
			String content = ((Map<String, String>) param).get(FeedBackAddDialog.PARAMS_MESSAGE);
			// While a send is still running, the tap is ignored and the typed content is dropped,
			// so only one submission runs at a time.
			if (!CleanUtil.isAsynctaskFinished(sendFeedBackTask)) {
				return;
			}
			// picturePath is sent only if the dialog still holds a bitmap. A picture removed in
			// the dialog is then not uploaded, even though picturePath still names it.
			sendFeedBackTask = new SendFeedBackTask(content,
					feedBackAddDialog.hasBitMap() ? picturePath : null).execute();
			break;
		}
		case FeedBackAddDialog.ADD_PICTURE: {
			// The album's answer arrives in onActivityResult with REQUEST_PICTURE.
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, REQUEST_PICTURE);
			break;
		}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes only reach super.
		if (requestCode == REQUEST_PICTURE) {
			// The sheet closed when the picture was asked for; it comes back with what was typed.
			feedBackAddDialog.show();
			// A cancelled or empty pick leaves any earlier picture and picturePath as they were.
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				// A null path, meaning compression failed, also keeps the earlier picture.
				String path = BitmapUtil.compressImage(context, data.getData());
				if (path != null) {
					picturePath = path;
					feedBackAddDialog.addPic(BitmapFactory.decodeFile(path));
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		CleanUtil.cancelTask(getClassifyTask);
		CleanUtil.cancelTask(sendFeedBackTask);
		super.onDestroy();
	}

	/**
	 * Loads the FAQ categories into the six category views; views without a category are hidden.
	 */
	private class GetClassifyTask extends AsyncTask<Void, Void, List<FeedBackQuestionClazz>> {
		@Override
		protected void onPreExecute() {
			// mProgressDialog belongs to the base class, and both tasks use it.
			mProgressDialog.setMessage("正在加载...");
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected List<FeedBackQuestionClazz> doInBackground(Void... params) {
			return getApi().getQuestionClassifyList(context);
		}

		@Override
		protected void onPostExecute(List<FeedBackQuestionClazz> result) {
			mProgressDialog.dismiss();
			// A null list means the request failed; the slots keep their layout state.
			if (result == null) {
				AlertUtil.showText(context, R.string.net_failed);
				return;
			}
			for (int i = 0; i < clazzTextViews.length; i++) {
				if (i < result.size()) {
					// These finals are captured by the click listener, so each slot opens its own
					// category with its displayed name.
					final FeedBackQuestionClazz clazz = result.get(i);
					final String name = AppUtils.changeAppName(clazz.classifName);
					clazzTextViews[i].setText(name);
					clazzTextViews[i].setVisibility(View.VISIBLE);
					clazzTextViews[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, FeedBackListActivity.class);
							intent.putExtra(FeedBackListActivity.INTENT_PARAM_CLASSID, clazz.id);
							intent.putExtra(FeedBackListActivity.INTENT_PARAM_CLASSNAME, name);
							startActivity(intent);
						}
					});
				} else {
					// INVISIBLE keeps the slot's space, so the other slots do not move, as they
					// would with GONE.
					clazzTextViews[i].setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Posts the text and an optional picture path. Only on success does it empty the dialog and
	 * forget the picture.
	 */
	private class SendFeedBackTask extends AsyncTask<Void, Void, Result2> {
		private String content;
		private String picPath;

		/**
		 * A null picPath sends text only.
		 */
		public SendFeedBackTask(String content, String picPath) {
			this.content = content;
			this.picPath = picPath;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("正在提交...");
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Result2 doInBackground(Void... params) {
			return getApi().sendFeedBack(context, content, picPath);
		}

		@Override
		protected void onPostExecute(Result2 result) {
			mProgressDialog.dismiss();
			// On failure nothing is cleared, so the user can resend the same text and picture.
			if (Result2.checkResult(context, result, true)) {
				AlertUtil.showText(context, "反馈成功，可在“我的反馈”中查看回复");
				feedBackAddDialog.clear();
				// The path is reset so the next feedback does not carry this picture.
				picturePath = null;
			}
		}
	}
}
