/*
 * Searches the signed-in user's contacts by a text and lists the matches. The first query comes
 * from the launching intent, and later queries come from the keyboard's search action. Each search
 * runs a SearchFriendTask that queries V2ContacksDaoImpl in the background, then replaces dataList
 * and refreshes SearchAdapter, which reads dataList on every call. Tapping a row opens
 * ContacksUserInfoActivity with that row's contact id. A running task is cancelled before a new
 * one starts, and the task is handed to CleanUtil when the activity is destroyed.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.V2ContacksDaoImpl;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.data.model.V2Contacks;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class ContacksSearchFriendActivity extends BaseActivity2 {
	/**
	 * Intent extra key holding the text to search for when this screen opens.
	 */
	public final static String INTENT_PARAM_SEARCH_TEXT="SEARCH_TEXT";
	private SearchFriendTask searchFriendTask;
	private TextView searchEmptyTextView;
	private EditText searchEditText;
	private Button cancelButton;
	private ListView searchListView;
	
	private SearchAdapter searchAdapter;
	/**
	 * Starts empty so the adapter reports zero rows before the first search finishes; each
	 * finished search replaces it rather than changing it.
	 */
	private List<V2Contacks> dataList = new ArrayList<V2Contacks>();
	
	/**
	 * Holds the latest submitted query; the background task reads it, so it must be set before
	 * execute is called.
	 */
	private String searchText;
	
	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_contacks_search_friend);
	}
	
	@Override
	protected void getIntentParams() {
		searchText=getIntent().getStringExtra(INTENT_PARAM_SEARCH_TEXT);
	}
	@Override
	protected void initView() {
		searchEmptyTextView=(TextView)findViewById(R.id.searchEmptyTextView);
		searchEditText=(EditText)findViewById(R.id.searchEditText);
		cancelButton=(Button)findViewById(R.id.cancelButton);
		searchListView=(ListView)findViewById(R.id.searchListView);
		
		searchAdapter=new SearchAdapter();
		searchListView.setAdapter(searchAdapter);
		
		// mProgressDialog is not declared in this class, and this class never shows it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	@Override
	protected void setView() {
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text does not start a search or clear the listed results.
				searchEditText.setText("");
				searchEditText.clearFocus();
				InputMethodManager manager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				cancelButton.setVisibility(View.GONE);
			}
		});
		
		searchEditText.setText(searchText);
		searchEditText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true only when a search starts tells the editor the action was
				// consumed; otherwise default handling runs.
				boolean flag=false;
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					InputMethodManager manager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					manager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
					String text=searchEditText.getText().toString();
					// An empty query is rejected with a toast and no search, while whitespace-only
					// text still searches.
					if(text.length()==0){
						Toast.makeText(context, "昵称不能为空", Toast.LENGTH_LONG).show();
					}else{
						searchText=text;
						// An older task still running could replace dataList with stale results
						// when it finished late, so it is cancelled; a cancelled AsyncTask skips
						// onPostExecute.
						if(searchFriendTask!=null && searchFriendTask.getStatus()==Status.RUNNING){
							searchFriendTask.cancel(true);
						}
						searchFriendTask=new SearchFriendTask();
						searchFriendTask.execute();
						flag=true;
					}
				}
				return flag;
			}
		});
		searchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The cancel button is shown only while the search field has focus.
				if(hasFocus){
					cancelButton.setVisibility(View.VISIBLE);
				}else{
					cancelButton.setVisibility(View.GONE);
				}
			}
		});
		
		searchListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(context,ContacksUserInfoActivity.class);
				// id is the value from getItemId, the contact's id, so the extra is stored as a
				// long.
				intent.putExtra("ID", id);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void getData() {
		// The first search uses whatever searchText holds here, normally the intent extra.
		searchFriendTask=new SearchFriendTask();
		searchFriendTask.execute();
	}
	
	@Override
	protected void onDestroy() {
		CleanUtil.cancelTask(searchFriendTask);
		super.onDestroy();
	}
	
	public class SearchAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return dataList.size();
		}
		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The contact id becomes the row id passed to the item click listener.
			return dataList.get(position).id;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				// Rows are inflated only when no recycled view is given, so every field below is
				// set on each call to overwrite a recycled row's old data.
				convertView=LayoutInflater.from(context).inflate(R.layout.v2_contacks_search_friend_list_item, null);
			}
			V2Contacks data=dataList.get(position);
			
			TextView nicknameTextView=(TextView)convertView.findViewById(R.id.nicknameTextView);
			nicknameTextView.setText(data.nickname);
			
			ImageDownloader downloader=ImageDownloader.getinstace(context);
			downloader.download(AppUtils.getUserProfileUrl(data.id), (ImageView)convertView.findViewById(R.id.iconImageView));
			
			// numbers of up to 7 characters are not shown
			String tel=data.tel;
			// For example, a tel of "1234567" (7 characters) shows blank, while an 11-character
			// number shows in full.
			if(tel==null || tel.length()<=7){
				tel="";
			}
			TextView telTextView=(TextView)convertView.findViewById(R.id.telTextView);
			telTextView.setText(tel);
			
			TextView typeTextView=(TextView)convertView.findViewById(R.id.typeTextView);
			// a recycled row may still have the label hidden
			typeTextView.setVisibility(View.VISIBLE);
			// Types 1, 2 and 3 get a label from User.getType and their own border drawable; any
			// other type hides the label.
			switch (data.type) {
			case 1:
				typeTextView.setText(User.getType(data.type));
				typeTextView.setBackgroundResource(R.drawable.v2_teacher_boder);
				break;
			case 2:
				typeTextView.setText(User.getType(data.type));
				typeTextView.setBackgroundResource(R.drawable.v2_student_boder);
				break;
			case 3:
				typeTextView.setText(User.getType(data.type));
				typeTextView.setBackgroundResource(R.drawable.v2_parent_boder);
				break;
			default:
				typeTextView.setVisibility(View.GONE);
				break;
			}
			return convertView;
		}
	}
	
	public class SearchFriendTask extends AsyncTask<Void, Void, Void>{
		/**
		 * Set by doInBackground on the worker thread and read in onPostExecute on the main thread.
		 */
		private List<V2Contacks> found;
		@Override
		protected Void doInBackground(Void... params) {
			V2ContacksDaoImpl dao=new V2ContacksDaoImpl(context);
			// The result list is built off the main thread and swapped into dataList wholesale
			// in onPostExecute, so the list is not filled in place.
			found=dao.Search(ChmobileApplication.mUser.id, searchText);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			Log.i("TAG", "onPostExecute");
			// The adapter's methods read the dataList field each time, so assigning the new list
			// and notifying is enough to redraw.
			dataList=found;
			Log.i("TAG", "size:"+dataList.size());
			searchAdapter.notifyDataSetChanged();
			// The empty-result message is shown only when the search returned no contacts, and
			// hidden again after a search that finds some.
			if(dataList.size()==0){
				searchEmptyTextView.setVisibility(View.VISIBLE);
			}else{
				searchEmptyTextView.setVisibility(View.GONE);
			}
		}
	}
}
