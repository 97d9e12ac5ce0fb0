/*
 * Pages through the questions of one category, whose id comes from the intent, and lists their
 * titles under a header showing the category name. getData fetches the first page, and the more
 * button fetches the next one while hasMore is set and no fetch is running. Each non-empty page
 * advances pageIndex, rewrites the titles and contents through AppUtils.changeAppName, is appended
 * to questionData and refreshes the adapter. An empty or null page clears hasMore. Tapping a row
 * opens the detail screen with that question, and the other button opens the user's own feedback
 * list.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.data.model.FeedBackQuestion;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.CleanUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 典型问题
 */
public class FeedBackListActivity extends BaseActivity2 {
	/**
	 * Intent extra keys: the caller must supply a non-zero category id, and may supply a name for
	 * the header.
	 */
	public static final String INTENT_PARAM_CLASSID = "INTENT_PARAM_CLASSID";
	public static final String INTENT_PARAM_CLASSNAME = "INTENT_PARAM_CLASSNAME";
	private Button backButton,moreButton,myFeedBackButton;
	private ListView questionListView;
	private long classId; // 分类id

	private List<FeedBackQuestion> questionData = new ArrayList<FeedBackQuestion>();
	/**
	 * pageIndex is the next page to request, starting at 1; it changes only in onPostExecute.
	 */
	private int pageIndex = 1, pageSize = 10;
	/**
	 * Cleared once an empty page arrives and never set again, so later taps only show a toast.
	 */
	private boolean hasMore = true;
	private GetClassifyQuestionTask getClassifyQuestionTask;
	private QuestionAdapter adapter;
	private String className;
	private TextView classTextView;

	@Override
	protected void setMainView() {
		super.setMainView();
		setContentView(R.layout.v2_feedback_list);
	}

	@Override
	protected void getIntentParams() {
		super.getIntentParams();
		classId = getIntent().getLongExtra(INTENT_PARAM_CLASSID, 0);
		className = getIntent().getStringExtra(INTENT_PARAM_CLASSNAME);
		// A missing extra defaults to 0 and counts as invalid; finish() does not stop this method
		// from returning normally.
		if (classId == 0) {
			Toast.makeText(context, "分类ID无效！", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void initView() {
		super.initView();
		questionListView = (ListView) findViewById(R.id.questionListView);
		moreButton = (Button) findViewById(R.id.moreButton);
		backButton = (Button) findViewById(R.id.backButton);
		myFeedBackButton = (Button) findViewById(R.id.myFeedBackButton);
		
	}

	@Override
	protected void setView() {
		super.setView();
		adapter = new QuestionAdapter();
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.v2_feedback_list_headerview, null);
		classTextView = (TextView) headerView.findViewById(R.id.classTextView);
		classTextView.setText(className);
		// The header is added before setAdapter, as older ListView versions require.
		questionListView.addHeaderView(headerView);
		questionListView.setAdapter(adapter);
		questionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 第0项为头部视图
				if (position > 0) {
					// The header shifts the positions by one, so list position 3 maps to
					// questionData index 2.
					FeedBackQuestion question = (FeedBackQuestion) adapter.getItem(position - 1);
					Intent intent = new Intent(context,FeedBackShowActivity.class);
					// The whole question object travels as an extra, so FeedBackQuestion must be
					// Serializable or Parcelable.
					intent.putExtra("INTENT_PARAM_QUESTION",question);
					startActivity(intent);
				}
			}
		});

		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!hasMore) {
					Toast.makeText(context, "已经是全部内容。", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				// An AsyncTask runs only once, so each page needs a new instance; skipping this
				// while one is running stops the same pageIndex from being requested twice.
				if (getClassifyQuestionTask == null
						|| getClassifyQuestionTask.getStatus() != AsyncTask.Status.RUNNING) {
					getClassifyQuestionTask = new GetClassifyQuestionTask();
					getClassifyQuestionTask.execute();
				}
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		myFeedBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,FeedBackMyListActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void getData() {
		super.getData();
		getClassifyQuestionTask = new GetClassifyQuestionTask();
		getClassifyQuestionTask.execute();
	}

	@Override
	protected void onDestroy() {
		// Cancels a pending fetch so its callbacks do not touch a destroyed activity.
		CleanUtil.cancelTask(getClassifyQuestionTask);
		super.onDestroy();
	}

	protected class QuestionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return questionData.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem is also reached from the click listener with the position already shifted by
			// one.
			Log.d("121321",position+"");
			return questionData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return questionData.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when the list offers one, and inflates a new one only
			// when none is given.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.v2_feedback_list_item, null);
			}
			FeedBackQuestion item = questionData.get(position);
			TextView titleTextView = (TextView) convertView
					.findViewById(R.id.titleTextView);
			titleTextView.setText(item.questionTitle);
			return convertView;
		}

	}

	protected class GetClassifyQuestionTask extends
			AsyncTask<Void, Void, List<FeedBackQuestion>> {
		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("正在加载...");
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected List<FeedBackQuestion> doInBackground(Void... arg0) {
			// Runs off the main thread; it reads pageIndex and classId, which do not change while
			// the fetch is in progress.
			return getApi().getQuestionList(context, classId, pageIndex,
					pageSize);
		}

		@Override
		protected void onPostExecute(List<FeedBackQuestion> result) {
			mProgressDialog.dismiss();
			// A null result and an empty list both end paging, so a failed request also stops
			// further loading.
			if (result == null || result.size() <= 0) {
				Toast.makeText(context, "已经是全部内容。", Toast.LENGTH_SHORT).show();
				hasMore = false;
			} else {
				// After page 1 loads, pageIndex becomes 2, and that is the page the next tap
				// requests.
				pageIndex++;
				for (int i = 0; i < result.size(); i++) {
					// The text is rewritten before the items join questionData, so the list and
					// the detail screen show the changed wording.
					result.get(i).questionContent = AppUtils.changeAppName(result.get(i).questionContent);
					result.get(i).questionTitle = AppUtils.changeAppName(result.get(i).questionTitle);
				}
				for (int i = 0; i < result.size(); i++) {			
					questionData.add(result.get(i));
				}
			
				// Runs only when items were added; an empty page leaves the list as it was.
				adapter.notifyDataSetChanged();
			}
		}
	}
}
