/*
 * Sets up a back button, a title view, and a list whose header and footer rows each hold a
 * progress bar, with a DynamicListAdapter for the rows between them, and exposes paging state
 * through Page. The page index starts at Page.DEFAULT_PAGE and changes only through
 * setCurrentPage; loadHome and loadNextPage do nothing here.
 */
package com.ralsarex.mobile72.js.activity.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.adapter.DynamicListAdapter;
import com.ralsarex.mobile72.js.data.model.Dynamic;
import com.ralsarex.mobile72.js.task.GeneraTask;
import com.ralsarex.mobile72.js.task.TaskManager;

import java.util.List;

public class DynamicBaseActivity extends BaseActivity implements Page { 
	
	protected ListView mListView;
	private View mHeaderView;
	private View mFooterView;
	protected int mCurrentPage = Page.DEFAULT_PAGE;
	/**
	 * Starts true, and no code in this class changes it, so hadMorePage returns true.
	 */
	private boolean mHasMore = true;
	private ProgressBar mTopGIF;
	private ProgressBar mBottomGIF;
	private DynamicListAdapter mAdapter;
	private GeneraTask<List<Dynamic>> mRetrieveTask;
	private GeneraTask<List<Dynamic>> mMoreTask;
	private TextView mTitleView;
	private TextView mBottomText;
	private TaskManager mTaskManager = new TaskManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setupViews needs a content view containing these ids to be in place once super.onCreate
		// returns, since every lookup below goes through findViewById.
		setupViews();
	}

	private void setupViews() {
		mListView = (ListView) findViewById(R.id.list);
		mHeaderView = getLayoutInflater().inflate(R.layout.listview_header, null);
		mTopGIF = (ProgressBar) mHeaderView.findViewById(R.id.rectangleProgressBar);
		// Header and footer are added as selectable rows before setAdapter, so they occupy the
		// first and the last list positions.
		mListView.addHeaderView(mHeaderView, null, true);
		
		mFooterView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		mBottomGIF = (ProgressBar) mFooterView.findViewById(R.id.rectangleProgressBar);
		mBottomText = (TextView) mFooterView.findViewById(R.id.ask_for_more);
		mListView.addFooterView(mFooterView, null, true);
		
		mAdapter = new DynamicListAdapter(this, null);
		mListView.setAdapter(mAdapter);
		
		mTitleView = (TextView) findViewById(R.id.title_text);
		
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}

	@Override
	public void setCurrentPage(int pageIndex) {
		this.mCurrentPage = pageIndex;
	}

	@Override
	public int getCurrentPage() {
		return mCurrentPage;
	}

	@Override
	public boolean hadMorePage() {
		return mHasMore;
	}

	@Override
	public void loadHome() {
		
	}

	@Override
	public void loadNextPage() {
		
	}
}
