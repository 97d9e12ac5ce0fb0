/*
 * Shows a paged list of news items for the fixed section in sectionIds, with a tappable header row
 * that reloads and a footer row that loads the next page. onCreate builds the list, installs the
 * click handler and starts the first load. RetrieveTask and MoreTask fetch pages in the background
 * and share one listener, which tells them apart by comparing the finished task with the
 * mRetrieveTask and mMoreTask fields. That listener then updates the adapter, the loading
 * indicator, the footer text and mCurrentPage. Tapping an item opens one of two detail screens and
 * fires an AddLogTask.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.adapter.AbstractStreamAdapter;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.data.model.EduNewsData;
import com.ralsarex.mobile72.js.data.model.LogRet;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.task.GeneraTask;
import com.ralsarex.mobile72.js.task.TaskAdapter;
import com.ralsarex.mobile72.js.task.TaskListener;
import com.ralsarex.mobile72.js.task.TaskManager;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.telnenix.api.school.android.ClientException;

import java.text.MessageFormat;
import java.util.List;

public class EduNewsShequActivity extends BaseActivity {

	protected User mUser;
	private static final int mFooterViewItemCount = 1;
	/**
	 * Last page that has been merged into the list; a reload resets it to 1, and each non-empty
	 * "more" result raises it by one.
	 */
	protected int mCurrentPage = 1;
	
	private Context context;
	
	private ProgressBar mBottomGIF;
	private RelativeLayout mTopGIF;
	private TextView mBottomText;
	private View mHeaderView;
	private View mFooterView;

	protected ListView mListView;
	/**
	 * Both task fields are read by mRetrieveListener, which uses reference equality with them to
	 * decide which branch of its callbacks to run.
	 */
	private GeneraTask<List<EduNewsData>> mMoreTask;
	private GeneraTask<List<EduNewsData>> mRetrieveTask;
	private SheQuHdListAdapter mAdapter;
	private final int pageSize = 10;
	protected TextView mTitleView;
	
	/**
	 * Passed unchanged to every getEduNews call, both for the first page and for the following
	 * pages.
	 */
	private String sectionIds = "4038";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edu_news_shequ);
		
		context = this;

		setupViews();

		// The click listener is installed before the first load starts, so the header and footer
		// rows respond even while that load is still running.
		registerList(getListView());
		if (shuldRetrieve()) {
			doRetrieve();
		}
	}
	
	private void setupViews() {
		mListView = (ListView) findViewById(R.id.list);
		
		mTopGIF = (RelativeLayout) findViewById(R.id.loadingBar);
		
		mHeaderView = getLayoutInflater().inflate( R.layout.listview_header, null);
		// The header occupies list position 0, and the item click handler treats a tap there as a
		// request to reload from page 1.
		mListView.addHeaderView(mHeaderView, null, true);

		mFooterView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		mBottomGIF = (ProgressBar) mFooterView.findViewById(R.id.rectangleProgressBar);
		mBottomText = (TextView) mFooterView.findViewById(R.id.ask_for_more);
		// The footer is always the last list position, and a tap on it loads the next page.
		mListView.addFooterView(mFooterView, null, true);
		
		mAdapter = new SheQuHdListAdapter(this);
		mListView.setAdapter(mAdapter);
		
		findViewById(R.id.titlebtn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
    public  List<EduNewsData> getList() throws ClientException {
    	// Always asks for page 1 with 10 items per page, whatever mCurrentPage holds.
    	return getApi().getEduNews(context,sectionIds,1,10).push_contents;
    }
    
    public  List<EduNewsData> getMore() throws ClientException {
    	// Requests the page after mCurrentPage; for example, with mCurrentPage at 1 it fetches
    	// page 2. mCurrentPage only advances once that result turns out non-empty.
    	return getApi().getEduNews(context,sectionIds,(mCurrentPage + 1),10).push_contents;

    }

    public void onListItemClick(EduNewsData t)  {
    	// Items titled "口算大比拼" open ShequKsActivity with the whole item passed as the "data"
    	// extra. All other items open EduCommuActActivity with only the id. Both branches log the
    	// visit with source type 16 and the item id as text.
    	if(t.sourceTitle.equals("口算大比拼")){
    		startActivity(new Intent(this,
    				ShequKsActivity.class).putExtra("data", t));
    		new AddLogTask(16L,t.id+"").execute();
    	}else{
    		Intent intent = new Intent();
    		intent.putExtra("id", t.id);
    		intent.setClass(context, EduCommuActActivity.class);
    		startActivity(intent);
    		new AddLogTask(16L,t.id+"").execute();
    	}
    }
    


    public String getSuffix(){
    	return "社区活动";
    }

    protected boolean shuldRetrieve() {
        return true;
    }
    
	protected void onRetrieveFail() {
		AlertUtil.showText(this, MessageFormat.format("获取{0}失败",
				getSuffix()));
	}
	
	public AbstractStreamAdapter getListAdapter() {
		return mAdapter;
	}

	public void goTop() {
		// Selects index 1, which is the first data row just below the header view.
		mListView.setSelection(mFooterViewItemCount);
	}

    public ListView getListView() {
        return mListView;
    }
    
    public void showList() {
        mListView.setVisibility(View.VISIBLE);
        findViewById(R.id.empty).setVisibility(View.GONE);
    }
    public void showEmpty() {
        mListView.setVisibility(View.GONE);
        findViewById(R.id.empty).setVisibility(View.VISIBLE);
    }
	
	
	private void registerList(ListView listView) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getCount includes the header and the footer. For example, with 10 loaded items
				// the count is 12: position 0 is the header, positions 1 to 10 are items, and
				// position 11 is the footer.
				int count = mListView.getCount();
				if (position == 0) {
					doRetrieve();
				} else if (position == count - 1) {
					doMore();
				} else {
					EduNewsData t = (EduNewsData) parent
							.getItemAtPosition(position);
	        		onListItemClick(t);
				}
			}
		});
	}

    private class RetrieveTask extends GeneraTask<List<EduNewsData>> {

        @Override
        public List<EduNewsData> _doInBackground(Object... params) throws ClientException {
            return getList();
        }
    }

    private class MoreTask extends GeneraTask<List<EduNewsData>> {
        
        @Override
        public List<EduNewsData> _doInBackground(Object... params) throws ClientException {
            return getMore();
        }
    }
    
    private TaskManager mTaskManager = new TaskManager();
    
    public void doRetrieve() {
        // A tap on the header while a reload is still running is ignored, so two reloads never
        // overlap and addNew is not applied twice.
        if (mRetrieveTask != null && mRetrieveTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        // The field is assigned before execute so that the listener's task == mRetrieveTask checks
        // already match when its callbacks arrive.
        mRetrieveTask = new RetrieveTask();
        mRetrieveTask.setTaskListener(mRetrieveListener);
        mRetrieveTask.execute();
        mTaskManager.addTask(mRetrieveTask);
        
    }
    
    public void doMore() {
        if (mMoreTask != null && mMoreTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        mMoreTask = new MoreTask();
        mMoreTask.setTaskListener(mRetrieveListener);
        mMoreTask.execute();
        mTaskManager.addTask(mMoreTask);
    }

    
    private TaskListener<List<EduNewsData>> mRetrieveListener = new TaskAdapter<List<EduNewsData>>() {
		@Override
		public void onPreExecute(GeneraTask<List<EduNewsData>> task) {
			// Only a reload resets the page counter; a "more" load just shows the loading
			// indicator.
			if (task == mRetrieveTask) {
				mTopGIF.setVisibility(View.VISIBLE);
	            mCurrentPage = 1;
			}
			if (task == mMoreTask) {
				mTopGIF.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void onPostExecute(GeneraTask<List<EduNewsData>> task,
				List<EduNewsData> result) {
			mTopGIF.setVisibility(View.GONE);
			// On a reload, a null result is treated as failure and shows a toast. An empty list
			// shows the empty view. Otherwise the items go through addNew, the list is shown and
			// it scrolls to the first item.
			if (task == mRetrieveTask) {
				findViewById(R.id.loadingBar).setVisibility(View.GONE);
				if (result != null) {
	                mBottomText.setText("更多");
					if (result.size() > 0) {
				        mAdapter.addNew(result);
				        showList();
				        goTop();
					} else {
					    showEmpty();
					}
				} else {
				    onRetrieveFail();
				}
			} else if (task == mMoreTask) {
				// On a "more" load, the page counter only advances after a non-empty result, so a
				// retry after a failure or an empty page asks for the same page again.
				mBottomGIF.setVisibility(View.GONE);
	            if (result != null) {
					if (result.size() > 0) {
						mAdapter.addMore(result);
						mCurrentPage += 1;
		                mBottomText.setText("更多");
					} else {
		                mBottomText.setText(MessageFormat.format("没有更多{0}了",
		                        getSuffix()));
					}
				} else {
					mBottomText.setText("获取更多失败");
				}				
			}
		}
	};

    /**
     * Binds each EduNewsData to a row of edu_news_shequ_item: the title goes into shequ_name, and
     * the image from sourceImgUrl is loaded through the shared ImageDownloader instance.
     */
    private class SheQuHdListAdapter extends AbstractStreamAdapter<EduNewsData, ViewHolder> {
    	
    	protected ImageDownloader mImageLoader;

		public SheQuHdListAdapter(Activity ctx) {
			super(ctx);
			mImageLoader = ImageDownloader.getinstace(ctx);
		}

		@Override
		public void bindView(int position, ViewHolder holder, EduNewsData t) {
			mImageLoader.download(t.sourceImgUrl, holder.pic);
			holder.title.setText(t.sourceTitle);
		}

		@Override
		public int getItemLayoutId() {
			return R.layout.edu_news_shequ_item;
		}

		@Override
		public ViewHolder createHolder(View view) {
			ViewHolder holder = new ViewHolder();
			holder.pic = (ImageView) view.findViewById(R.id.imageView);
			holder.title = (TextView) view.findViewById(R.id.shequ_name);
			return holder;
		}
    }
    
    private class ViewHolder{
    	public ImageView pic;
    	public TextView title;
    	public int id;
    }
    
    @Override
    protected void onDestroy() {
    	// Hands both load tasks to CleanUtil.cancelTask before the base teardown. mMoreTask is
    	// still null here if the footer was never tapped.
    	CleanUtil.cancelTask(mMoreTask);
    	CleanUtil.cancelTask(mRetrieveTask);
    	super.onDestroy();
    }
   
    /**
     * Sends one log entry in the background with the fixed value 500002L, the given source type
     * and the source id. The result is returned from doInBackground, and nothing else is done with
     * it.
     */
    class AddLogTask extends AsyncTask<Void, Void, LogRet> {
    	private long source_type;
    	private String source_id;
    	
    	public AddLogTask(long sourcetype,String sourceid){
    		source_type = sourcetype;
    		source_id = sourceid;
    	}
    	@Override
    	protected LogRet doInBackground(Void... params){
    		LogRet ret = null;
    		try{
    			// A ClientException is caught and null is returned, so a failed log call does not
    			// interrupt opening the detail screen.
    			ret = getApi().addLog(getApplicationContext(), 500002L, source_type, source_id);
    		}catch (ClientException e) {

    		}
    		return ret;
    	}
    }
    
}
