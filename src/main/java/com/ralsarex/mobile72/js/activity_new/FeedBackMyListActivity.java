/*
 * Pages through the user's own feedback entries and shows each title with a replied or
 * awaiting-reply icon. getData loads the first page, and the more button loads the next while
 * hasMore is set and no fetch is running. Each non-empty page advances pageIndex and is appended
 * to feedBackData. Tapping a row opens the detail screen with that entry's id.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.data.model.FeedBack;
import com.ralsarex.mobile72.js.util.CleanUtil;

import java.util.ArrayList;
import java.util.List;

public class FeedBackMyListActivity extends BaseActivity2 {

	private Button backButton, moreButton;
	private ListView feedBackListView;
	/**
	 * pageIndex is the next page to request, starting at 1; it advances only after a non-empty
	 * page.
	 */
	private int pageIndex = 1, pageSize = 10;
	/**
	 * Cleared once an empty page arrives and never set again.
	 */
	private boolean hasMore = true;
	private GetFeedBackTask getFeedBackTask;
	private FeedBackAdapter adapter;
	private List<FeedBack> feedBackData = new ArrayList<FeedBack>();

	@Override
	protected void setMainView() {
		super.setMainView();
		this.setContentView(R.layout.v2_feedback_my_list);
	}

	@Override
	protected void initView() {
		super.initView();
		feedBackListView = (ListView) findViewById(R.id.feedBackListView);
		backButton = (Button) findViewById(R.id.backButton);
		moreButton = (Button) findViewById(R.id.moreButton);
		backButton = (Button) findViewById(R.id.backButton);
	}

	@Override
	protected void setView() {
		super.setView();
		adapter = new FeedBackAdapter();
		feedBackListView.setAdapter(adapter);
		feedBackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context,FeedBackMyShowActivity.class);
				// id comes from getItemId, which is feedBackData.get(position).id; there is no
				// header, so positions match list indexes directly.
				intent.putExtra("INTENT_PARAM_FEEDBACK_ID",id);
				startActivity(intent);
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

				// A new task is needed for each page because an AsyncTask can run only once;
				// skipping this while one is running avoids asking for the same page twice.
				if (getFeedBackTask == null
						|| getFeedBackTask.getStatus() != AsyncTask.Status.RUNNING) {
					getFeedBackTask = new GetFeedBackTask();
					getFeedBackTask.execute();
				}
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void getData() {
		super.getData();
		getFeedBackTask = new GetFeedBackTask();
		getFeedBackTask.execute();
	}

	@Override
	protected void onDestroy() {
		// Cancels a pending fetch so its callbacks do not touch a destroyed activity.
		CleanUtil.cancelTask(getFeedBackTask);
		super.onDestroy();
	}

	protected class FeedBackAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return feedBackData.size();
		}

		@Override
		public Object getItem(int position) {
			return feedBackData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return feedBackData.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.v2_feedback_my_list_item, null);
			}
			FeedBack item = feedBackData.get(position);
			TextView titleTextView = (TextView) convertView
					.findViewById(R.id.titleTextView);
			titleTextView.setText(item.askTitle);
			ImageView statusImageView = (ImageView) convertView
					.findViewById(R.id.statusImageView);
			// Only the exact string "1" counts as replied; any other value, including null, shows
			// the awaiting-reply icon, and calling equals on the literal avoids a null
			// dereference.
			statusImageView
					.setImageResource("1".equals(item.isReplay) ? R.drawable.v2_replied
							: R.drawable.v2_toreply);
			return convertView;
		}
	}

	protected class GetFeedBackTask extends
			AsyncTask<Void, Void, List<FeedBack>> {
		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("正在加载...");
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected List<FeedBack> doInBackground(Void... arg0) {
			// Unlike the question list, this request takes no category, only the page.
			return getApi().getFeedBackList(context, pageIndex, pageSize);
		}

		@Override
		protected void onPostExecute(List<FeedBack> result) {
			mProgressDialog.dismiss();
			// A null result and an empty list both stop further paging.
			if (result == null || result.size() <= 0) {
				Toast.makeText(context, "已经是全部内容。", Toast.LENGTH_SHORT).show();
				hasMore = false;
			} else {
				// For example, after page 1 loads, the next tap requests page 2.
				pageIndex++;
				for (int i = 0; i < result.size(); i++) {
					feedBackData.add(result.get(i));
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
}
