/*
 * Searches FAQ questions by text and lists their titles, 50 per page. The first term comes from
 * the intent and is searched in getData. A search-key press starts again at page 1 and cancels any
 * running search, while a tap on the list footer asks for the next page. SearchTask fetches on a
 * worker thread, then in onPostExecute updates the shared pageIndex, hasMore and questionData that
 * SearchAdapter reads. Tapping a row opens FeedBackShowActivity with that question.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.data.model.FeedBackQuestion;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.CleanUtil;

import java.util.ArrayList;
import java.util.List;

public class FeedBackSearchActivity extends BaseActivity2 {

	public static final String INTENT_PARAM_SEARCH_TEXT = "SEARCH_TEXT";
	
	private TextView searchEmptyTextView;
	private EditText searchEditText;
	private Button cancelButton;

	/**
	 * Backing list for SearchAdapter, changed only in onPostExecute on the main thread: cleared
	 * for page 1, appended for later pages.
	 */
	private List<FeedBackQuestion> questionData = new ArrayList<FeedBackQuestion>();// 咨询集合

	private ListView searchListView;

	private View footerView;
	private SearchAdapter searchAdapter;
	private AsyncTask<?, ?, ?> searchTask;

	private String searchText;
	/**
	 * Last page that loaded successfully; the footer asks for pageIndex + 1.
	 */
	private int pageIndex = 1;
	private int defaultPageSize = 50;
	/**
	 * Reset to true when a page-1 search starts, and set false once a page comes back shorter than
	 * defaultPageSize.
	 */
	private boolean hasMore = true;
	
	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_feedback_search);
	}
	@Override
	protected void getIntentParams() {
		searchText = getIntent().getStringExtra(INTENT_PARAM_SEARCH_TEXT);
	}
	@Override
	protected void initView() {
		searchEmptyTextView = (TextView) findViewById(R.id.searchEmptyTextView);
		searchEditText = (EditText) findViewById(R.id.searchEditText);
		cancelButton = (Button) findViewById(R.id.cancelButton);
		
		searchListView = (ListView) findViewById(R.id.searchListView);
		
		footerView = LayoutInflater.from(context).inflate(
				R.layout.simplelistview_footer, null);
		footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasMore) {
					// A next page is started only when CleanUtil.isAsynctaskFinished returns true
					// for the current task.
					if(CleanUtil.isAsynctaskFinished(searchTask)){
						searchTask = new SearchTask(pageIndex + 1).execute();
					}
				} else {
					AlertUtil.showText(context, "没有更多了");
				}

			}
		});
		searchListView.addFooterView(footerView);
		searchAdapter = new SearchAdapter();
		searchListView.setAdapter(searchAdapter);
		
		// Replaces mProgressDialog with a title-less dialog, which SearchTask shows and dismisses.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
	}
	@Override
	protected void setView() {
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				searchEditText.setText("");
				searchEditText.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				cancelButton.setVisibility(View.GONE);
			}
		});
		searchEditText.setText(searchText);
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int actionId,
					KeyEvent arg2) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

					String s = searchEditText.getText().toString();
					if (s.length() == 0) {
						Toast.makeText(context, "搜索词为空", Toast.LENGTH_LONG)
								.show();
						// Returning false leaves the action unconsumed; the keyboard has already
						// been hidden either way.
						return false;
					} else {
						searchText = s;
						// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute,
						// so results for the old term never reach the list.
						if (searchTask != null
								&& searchTask.getStatus() == AsyncTask.Status.RUNNING) {
							searchTask.cancel(true);
						}
						searchTask = new SearchTask(1).execute();
						return true;
					}
				}
				return false;
			}
		});
		
		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					cancelButton.setVisibility(View.VISIBLE);
				} else {
					cancelButton.setVisibility(View.GONE);
				}
			}
		});
		
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				// No header view is added, so the click index equals the position in questionData.
				FeedBackQuestion question = (FeedBackQuestion)searchAdapter.getItem(index);
				Intent intent = new Intent(context, FeedBackShowActivity.class);
				intent.putExtra(FeedBackShowActivity.INTENT_PARAM_QUESTION, question);
				startActivity(intent);
			}
		});
	}
	@Override
	protected void getData() {
		searchTask = new SearchTask(1).execute();
	}
	@Override
	protected void onDestroy() {
		CleanUtil.cancelTask(searchTask);
		super.onDestroy();
	}
	public class SearchTask extends AsyncTask<Void, Void, List<FeedBackQuestion>> {

		private int page;

		public SearchTask(int page) {
			this.page = page;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage("正在加载...");
			mProgressDialog.show();
			// A fresh search restores hasMore and the footer text before fetching, undoing the end
			// state left by an earlier term.
			if (page == 1) {
				hasMore = true;
				((TextView) footerView.findViewById(R.id.has_more))
						.setText("查看更多");
			}
		}

		@Override
		protected List<FeedBackQuestion> doInBackground(Void... params) {
			return getApi().getFaqQuestionListByContent(context, searchText, page, defaultPageSize);
		}

		@Override
		protected void onPostExecute(List<FeedBackQuestion> result) {
			mProgressDialog.dismiss();
			if (result != null) {
				// pageIndex moves only on a non-null result, so after a failed page a footer tap
				// asks for that same page again.
				pageIndex = page;
				// With a page size of 50, a page of 37 items ends paging; a full page of 50 keeps
				// hasMore true, and the next request ends it if it returns fewer.
				if (result.size() < defaultPageSize) {
					hasMore = false;
					((TextView) footerView.findViewById(R.id.has_more))
							.setText("没有更多了");
				}
				if (page == 1) {
					questionData.clear();
				}
				questionData.addAll(result);
				
				// AppUtils.changeAppName is applied to the title and content of every item in the
				// list, including those from earlier pages, each time a page arrives.
				for (int i = 0; i < questionData.size(); i++) {
					questionData.get(i).questionContent = AppUtils.changeAppName(questionData.get(i).questionContent);
					questionData.get(i).questionTitle = AppUtils.changeAppName(questionData.get(i).questionTitle);
				}
				searchAdapter.notifyDataSetChanged();
			} else {
				// A null result is reported as a network failure, and the list is left as it was.
				AlertUtil.showText(context, R.string.net_failed);
			}

		}

	}
	
	
	public class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return questionData.size();
		}

		@Override
		public Object getItem(int position) {
			return questionData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids come from each question's id field.
			return questionData.get(position).id;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows are reused; a new row is inflated with no parent only when none is
			// given.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.v2_feedback_list_item, null);
			}
			final FeedBackQuestion item = questionData.get(position);
			TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
			titleTextView.setText(item.questionTitle);
			
			return convertView;
		}
	}
}
