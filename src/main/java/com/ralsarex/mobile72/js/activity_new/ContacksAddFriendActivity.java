/*
 * Searches users by nickname, shows them page by page in a list and sends friend requests. The
 * keyboard action resets the list and starts a SearchFriendTask, whose result appends rows and
 * moves page forward. Scrolling to the bottom fetches the next page while hasMore holds. Tapping a
 * non-friend's button opens a ContacksAddFriendDialog, and its SEND choice comes back through
 * onClickActionSheet to start an AddFriendTask. Both tasks share one progress dialog.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.data.model.singleUser;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.widget.ActionSheet;
import com.ralsarex.mobile72.js.widget.ContacksAddFriendDialog;
import com.telnenix.api.school.android.ClientException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 添加好友
 */
public class ContacksAddFriendActivity extends BaseActivity2 implements ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener {
	
	private EditText searchEditText;// 搜索输入框
	private Button backButton,// 返回按钮
			cancelButton;// 取消按钮
	
	private ListView userListView;// 用户列表
	/**
	 * The adapter's only data source: the search task appends to it, and a new search clears it.
	 */
	private List<singleUser> userData = new ArrayList<singleUser>();// 用户数据
	private UserAdapter userAdapter;// 用户适配器
	
	private SearchFriendTask searchFriendTask;// 查找好友
	private AddFriendTask addFriendTask;// 添加好友
	private String searchText;// 搜索关键字
	/**
	 * page is the next page to request. It starts at 1, is reset by each new search and is raised
	 * only after a non-null reply.
	 */
	private int page = 1,// 页码
			pageSize = 10;// 条数
	/**
	 * Any non-empty page sets this to true and an empty page sets it to false, so the end of the
	 * results is known only after one empty reply, even when the last page had fewer than pageSize
	 * rows.
	 */
	private boolean hasMore = false;// 是否还有更多
	
	private ProgressDialog mProgressDialog;// 滚轮
	
	
	// 设置视图
	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_contacks_add_friend);
	}
	
	// 初始化参数
	@Override
	protected void initParmas() {
		// initView attaches this adapter to the list, so it must exist before initView runs.
		userAdapter = new UserAdapter();
	}
	
	// 初始化视图
	@Override
	protected void initView() {
		searchEditText = (EditText) findViewById(R.id.searchEditText);
		backButton = (Button) findViewById(R.id.backButton);
		cancelButton = (Button) findViewById(R.id.cancelButton);
		
		userListView = (ListView) findViewById(R.id.userListView);
		userListView.setAdapter(userAdapter);
		
		mProgressDialog = new ProgressDialog(this);
        // One dialog is built here and reused by both tasks: each shows it in onPreExecute and
        // dismisses it in onPostExecute.
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	// 设置监听
	@Override
	protected void setView() {
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Clears the query, drops focus and hides the soft keyboard, and hides this button. Rows
		// already listed stay until the next search.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchEditText.setText("");
				searchEditText.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				cancelButton.setVisibility(View.GONE);
			}
		});
		
		// The cancel button is visible only while the search box has focus.
		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					cancelButton.setVisibility(View.VISIBLE);
				} else {
					cancelButton.setVisibility(View.GONE);
				}
			}
		});
		
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The list is emptied and page reset before the text is checked, so even an empty
				// query clears earlier results. Returning false leaves the action unconsumed.
				userData.clear();
				page = 1;
				userAdapter.notifyDataSetChanged();
				
				searchText = searchEditText.getText().toString();
				if (searchText.length() == 0) {
					Toast.makeText(ContacksAddFriendActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// A previous search that is still pending or running is cancelled; a cancelled
					// AsyncTask calls onCancelled instead of onPostExecute, so its page is not
					// appended to the fresh list.
					if (searchFriendTask != null
							&& searchFriendTask.getStatus() != AsyncTask.Status.FINISHED) {
						searchFriendTask.cancel(true);
						searchFriendTask = null;
					}
					searchFriendTask = new SearchFriendTask();
					searchFriendTask.execute();
				}
				return false;
			}
		});
		
		userListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when the last row is on screen and scrolling changes state; such a
				// change while hasMore is true starts another page request unless one is running.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					if (hasMore && CleanUtil.isAsynctaskFinished(searchFriendTask)) {
						searchFriendTask = new SearchFriendTask();
						searchFriendTask.execute();
						userAdapter.notifyDataSetChanged();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	/**
	 * 
	 * 查找好友
	 *
	 */
	public class SearchFriendTask extends AsyncTask<Void, Void, List<singleUser>> {
		
		@Override
		protected List<singleUser> doInBackground(Void... params) {
			List<singleUser> result = null;
			try {
				// searchText, page and pageSize are read from the activity fields when the task
				// runs. A ClientException is printed and gives a null result.
				result = ChmobileApplication.client.getFriendList(ContacksAddFriendActivity.this, searchText, page, pageSize);
			} catch (ClientException e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage("正在提交...");
	        mProgressDialog.show();
		}
		
		@Override
		protected void onPostExecute(List<singleUser> result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// A null result changes nothing. Example: the first search returns 10 users, so page
			// becomes 2 and hasMore becomes true; scrolling down fetches page 2, which returns 0,
			// so page becomes 3 and hasMore becomes false.
			if (result != null) {
				page ++;
				if (result.size() != 0) {
					hasMore = true;
					for (singleUser item : result) {
						userData.add(item);
					}
					userAdapter.notifyDataSetChanged();
				} else {
					hasMore = false;
				}
			}
		}
	}
	
	/**
	 * 
	 * 添加好友
	 *
	 */
	public class AddFriendTask extends AsyncTask<String, Void, Result> {
		
		@Override
		protected Result doInBackground(String... params) {
			Result result = null;
			try {
				// params[0] is the friend id as a decimal string and params[1] is the message, in
				// the order onClickActionSheet passes them.
				long friend_id = Long.parseLong(params[0]);
				String message = params[1] ;
				result = ChmobileApplication.client.addfriend(ContacksAddFriendActivity.this, friend_id, message);
			} catch (ClientException e) {
				// The exception goes to the base class's doError and the result stays null, so
				// onPostExecute only dismisses the dialog.
				doError(e);
			}
			return result;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage("正在提交...");
	        mProgressDialog.show();
		}
		
		@Override
		protected void onPostExecute(Result result) {
			mProgressDialog.dismiss();
			// The server's desc text is shown whether the request succeeded or not.
			if (result != null) {
				AlertUtil.showText(ContacksAddFriendActivity.this, result.desc);
			}
		}
	}
	
	class UserAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return userData.size();
		}
		
		@Override
		public Object getItem(int position) {
			return userData.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if(view == null) {
				// The layout's original button text is saved in the tag when the row is inflated.
				// A recycled row that showed the friend label can then get that text back.
				view = LayoutInflater.from(context).inflate(R.layout.v2_contacks_add_friend_list_item, null);
				Button inflatedButton = (Button) view.findViewById(R.id.addFriendButton);
				inflatedButton.setTag(inflatedButton.getText());
			}
			// Each call fetches the avatar with the last six characters of profile_url replaced by
			// "big".
			final singleUser user = userData.get(position);
			// 头像地址去掉末尾尺寸后缀，换成大图
			ImageDownloader.getinstace(context).download(user.profile_url.substring(0, user.profile_url.length() - 6)+"big" , (ImageView) view.findViewById(R.id.iconImageView));
			((TextView) view.findViewById(R.id.nicknameTextView)).setText(user.nickname);
			String tel = user.dn;
			((TextView) view.findViewById(R.id.telTextView)).setText(tel);
			
			TextView typeTextView = (TextView) view.findViewById(R.id.typeTextView);
			// Type 1 gets the teacher border, 2 the student border and 3 the parent border. Any
			// other value leaves the label as the recycled row had it.
			switch ((int)user.type) {
			case 1:
				typeTextView.setText(User.getType((int)user.type));
				typeTextView.setBackgroundResource(R.drawable.v2_teacher_boder);
				break;
			case 2:
				typeTextView.setText(User.getType((int)user.type));
				typeTextView.setBackgroundResource(R.drawable.v2_student_boder);
				break;
			case 3:
				typeTextView.setText(User.getType((int)user.type));
				typeTextView.setBackgroundResource(R.drawable.v2_parent_boder);
				break;
			}
			
			Button addButton = (Button) view.findViewById(R.id.addFriendButton);
			// Friends get their text changed and no listener; non-friends get the original text
			// back and a click listener.
			if (user.is_friend) {
				addButton.setText("已是好友");
				addButton.setOnClickListener(null);
			} else {
				// The listener is set again on every bind, so a recycled button always opens the
				// dialog for this row's user.
				addButton.setText((CharSequence) addButton.getTag());
				addButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The dialog gets the user id. The activity is passed as both its
						// action-sheet listener and its cancel listener.
						ContacksAddFriendDialog dialog = new ContacksAddFriendDialog(user.id);
						dialog.showSheet(ContacksAddFriendActivity.this, ContacksAddFriendActivity.this, ContacksAddFriendActivity.this);
					}
				});
			}
			return view;
		}
		
	}
	
	// 销毁
	@Override
	protected void onDestroy() {
		// Both the search task and any running add request are cancelled here.
		CleanUtil.cancelTask(searchFriendTask);
		CleanUtil.cancelTask(addFriendTask);
		super.onDestroy();
	}

	@Override
	public void onClickActionSheet(int which, Object params) {
		// Only SEND is handled. Its params map carries the FRIEND_ID and MESSAGE strings that
		// AddFriendTask expects.
		switch (which) {
		case ContacksAddFriendDialog.SEND:
			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) params;
			String friend_id = map.get("FRIEND_ID");
			String message = map.get("MESSAGE");
			addFriendTask = new AddFriendTask();
			addFriendTask.execute(friend_id, message);
			break;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}
}
