/*
 * Lists a school's notices and lets the user search them by keyword. The school id comes from the
 * logged-in user's class at classIndex. GetSchoolNoticeTask fills schoolNoticelist, and
 * GetSearchNoticeTask fills searchNoticelist. The static isSearch flag decides which list
 * NoticeAdapter shows and which list an item click reads from; a search with results sets it, and
 * back, an item click or the back key clears it. In this file the normal list is fetched only in
 * setView, and pull-to-refresh only ends the refresh indicator.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.SchoolNotice;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.widget.PullToRefreshBase;
import com.ralsarex.mobile72.js.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SchoolNoticeListActivity extends BaseActivity2{
	PullToRefreshListView listView;
	/**
	 * Each fetched page is inserted item by item at index 0, so a page ends up reversed and ahead
	 * of anything already in the list.
	 */
	public List<SchoolNotice> schoolNoticelist = new ArrayList<SchoolNotice>();
	public List<SchoolNotice> searchNoticelist = new ArrayList<SchoolNotice>();
	protected NoticeAdapter adapter;
	/**
	 * The task handles are kept so that a new task starts only when CleanUtil reports the previous
	 * one finished.
	 */
	private AsyncTask<?, ?, ?> getSchoolNoticeTask;
	private AsyncTask<?, ?, ?> getSearchNoticeTask;
	private long school_id;
	private Button backButton, searchButton, cancelButton;
	private TextView title, content, datetime;
	private EditText searchEditText;
	/**
	 * The search text is read by GetSearchNoticeTask on its background thread.
	 */
	private String key = "";
	/**
	 * Page numbers start at 1 and advance only after a page returns items.
	 */
	private int pageIndex = 1;
	private int searchpageIndex = 1;
	private long notice_id;
	private int pageSize = 10;
	private SchoolNotice searchNotice;
	/**
	 * Being static, the flag is shared by all instances and outlives finish(), which is why every
	 * exit path shown here resets it.
	 */
	public static boolean isSearch = false;

	@Override
	protected void setMainView() {
		super.setMainView();
		setContentView(R.layout.school_notice_list);
	}

	@Override
	protected void initParmas() {
		super.initParmas();
		school_id = ChmobileApplication.mUser.clazz.get(classIndex).school.id;
		adapter = new NoticeAdapter();
	}

	@Override
	protected void initView() {
		super.initView();
		listView = (PullToRefreshListView) findViewById(R.id.list);
		backButton = (Button) findViewById(R.id.backButton);
		searchEditText = (EditText) findViewById(R.id.searchEditText);
		searchButton = (Button) findViewById(R.id.searchButton);
		cancelButton = (Button) findViewById(R.id.cancelButton);
		

	}

	@Override
	protected void setView() {
		super.setView();
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isSearch = false;
				finish();
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				key = searchEditText.getText().toString();
				if(!TextUtils.isEmpty(key)){
					if (adapter != null) {
						// Resetting to page 1 makes the next result clear the old search list
						// rather than add to it.
						searchpageIndex = 1;
						// Only one search runs at a time; a repeated tap is ignored while one is running.
						if (CleanUtil.isAsynctaskFinished(getSearchNoticeTask))
							getSearchNoticeTask = new GetSearchNoticeTask().execute();
					}
				}else{
					Toast.makeText(SchoolNoticeListActivity.this, "搜索内容不能为空！", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchEditText.setText("");
				searchEditText.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0); 
			}
		});
		// The adapter is attached before any data arrives, so getCount returns 0 until the first
		// task finishes.
		listView.getRefreshableView().setAdapter(adapter);
		if (adapter != null) {
			if (CleanUtil.isAsynctaskFinished(getSchoolNoticeTask))
				getSchoolNoticeTask = new GetSchoolNoticeTask().execute();
		}
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listView.onRefreshComplete();
			}
		});
		
		listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(context,SchoolNoticeShowActivity.class);
				// position is offset by one for the list header
				if(isSearch){
					intent.putExtra("notice_id", searchNoticelist.get(position-1).getId());
				}else{
					intent.putExtra("notice_id", schoolNoticelist.get(position-1).getId());
				}
				// Leaving search mode here means the list switches back to the normal notices once
				// notifyDataSetChanged runs.
				isSearch = false;
				adapter.notifyDataSetChanged();

				context.startActivity(intent);
			}
			
		});
		
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
			   
		    @Override  
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
		        // Only the search IME action starts a search, but returning true consumes every
		        // editor action.
		        if(actionId == EditorInfo.IME_ACTION_SEARCH){
		        	key = searchEditText.getText().toString();
		        	if(!TextUtils.isEmpty(key)){
						if (adapter != null) {
							searchpageIndex = 1;
							if (CleanUtil.isAsynctaskFinished(getSearchNoticeTask))
								getSearchNoticeTask = new GetSearchNoticeTask().execute();
						}
					}else{
						Toast.makeText(SchoolNoticeListActivity.this, "搜索内容不能为空！", Toast.LENGTH_SHORT).show();
					}
		        }
		        return true;
		    }
		}); 
		
		searchEditText.addTextChangedListener(textWatcher);
		
		
	}
	
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// The search and cancel buttons are visible only while the field has text.
			if(searchEditText.getText().toString().length() >0){
				searchButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.VISIBLE);
			}else{
				searchButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
			}
		}
	};
	@Override
    public  boolean  onKeyDown(int keyCode, KeyEvent event)  {
        if (keyCode==KeyEvent.KEYCODE_BACK){
          isSearch = false;
          finish();
        }
        // After finishing on back, returning false leaves the event unhandled for any other
        // listener.
        return false;
    }
	
	protected class GetSchoolNoticeTask extends AsyncTask<Void, Void, List<SchoolNotice>>{

		@Override
		protected List<SchoolNotice> doInBackground(Void... arg0) {
			List<SchoolNotice> result = null;
			try{
				result = getApi().getSchoolNotice(context, school_id,pageIndex,pageSize);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return result;
		}
		
		protected void onPostExecute(List<SchoolNotice> result) {
			// A null result, which comes from a caught exception, gets the same toast as an empty
			// page.
			if(result == null || result.size()<=0){
				Toast.makeText(context, "已经是全部内容!", Toast.LENGTH_SHORT).show();
			}else{
				// Example: if page 1 returns [n1, n2, n3], the list becomes [n3, n2, n1] and
				// pageIndex moves to 2.
				if(pageIndex == 1){
					schoolNoticelist.clear();
				}
				for(SchoolNotice sn : result){
					schoolNoticelist.add(0, sn);
				}
				adapter.notifyDataSetChanged();
				pageIndex++;
			}
		}
		
	}
	
	protected class GetSearchNoticeTask extends AsyncTask<Void, Void, List<SchoolNotice>>{

		@Override
		protected List<SchoolNotice> doInBackground(Void... arg0) {
			List<SchoolNotice> result = null;
			try{
				result = getApi().getSchoolSearchNotice(context, school_id, key, searchpageIndex, pageSize);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return result;
		}
		
		protected void onPostExecute(List<SchoolNotice> result) {
			// The adapter is rebuilt and reattached on each search result; the normal list is kept
			// for when search mode ends.
			adapter = new NoticeAdapter();
			listView.getRefreshableView().setAdapter(adapter);
			// The first-page clear happens before the result is checked, so a failed first search
			// leaves searchNoticelist empty.
			if(searchpageIndex == 1){
				searchNoticelist.clear();
			}
			if(result != null && result.size()>0){
				for(SchoolNotice sn : result){
					searchNoticelist.add(0, sn);
				}
				isSearch = true;
				searchpageIndex ++;
			}else{
				// Only an empty, non-null first page counts as "nothing found"; a null result or
				// an empty later page gets the end-of-content toast.
				if(searchpageIndex == 1&&result != null&&result.size()==0){
					Toast.makeText(context, "没有找到你搜索的内容!", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(context, "已经是全部内容!", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}
	
	protected class NoticeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Both count and item lookups follow isSearch, so the flag and the list contents must
			// change together.
			return isSearch?searchNoticelist.size():schoolNoticelist.size();
		}

		@Override
		public Object getItem(int position) {
			return isSearch?searchNoticelist.get(position):schoolNoticelist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is simply the row position, not the notice id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.school_notice_list_item,
						null);
			}
			
			// The row views are looked up on every bind and stored in activity fields, which each
			// call overwrites.
			title = (TextView)convertView.findViewById(R.id.title);
			content = (TextView)convertView.findViewById(R.id.content);
			datetime =  (TextView)convertView.findViewById(R.id.datetime);
			
			if(isSearch){
				// searchNotice ends up holding the most recently bound search row.
				searchNotice = searchNoticelist.get(position);
				title.setText(searchNotice.title);
				content.setText(searchNotice.description);
				datetime.setText(searchNotice.created_at);
			}else{
				SchoolNotice notice = schoolNoticelist.get(position);
				title.setText(notice.title);
				content.setText(notice.description);
				datetime.setText(notice.created_at);
			}
			return convertView;
		}

		

	}
}
