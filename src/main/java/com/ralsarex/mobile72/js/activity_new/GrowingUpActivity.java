/*
 * Shows a paged feed of growth records, either for a class when userType is 1 or for one child of
 * the parent user otherwise. Intent extras are read first, then setView wires up the list, the
 * comment frame and the first load. For a parent, GetParentStudentInfo fetches the children,
 * selects the first one, loads its feed and, when there are several children, builds a popup to
 * switch between them. The fields page, hasMore, curStudent and getDynamicTask are shared by
 * scroll paging, child switching and the reload after a comment, and they keep loads from
 * overlapping. The adapter asks for a comment through handler, and CommentTask posts it.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.adapter.GrowingUpListAdapter;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.Comment;
import com.ralsarex.mobile72.js.data.model.Dynamic;
import com.ralsarex.mobile72.js.data.model.GetDyncamicRet;
import com.ralsarex.mobile72.js.data.model.Result2;
import com.ralsarex.mobile72.js.data.model.V2User;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.util.TextUtil;
import com.ralsarex.mobile72.js.widget.CommonFrame;
import com.telnenix.api.school.android.ClientException;

import java.util.List;

public class GrowingUpActivity extends BaseActivity2 {

	/**
	 * Width in pixels, also used to centre the popup under the name label: with a label 200 wide,
	 * the x offset is (200 - 400) / 2 = -100.
	 */
	private static final int POPUP_WINDOW_WIDTH = 400; // 窗口宽度

	public static String INTENT_PARAM_ID = "INTENT_PARAM_ID";
	public static String INTENT_PARAM_USER_TYPE = "INTENT_PARAM_USER_TYPE";
	public static String INTENT_PARAM_CLASS_ID = "INTENT_PARAM_CLASS_ID";
	public static String INTENT_PARAM_CLASS_NAME = "INTENT_PARAM_CLASS_NAME";
	protected static String INTENT_PARAM_NICKNAME = "INTENT_PARAM_NICKNAME";
	
	
	/**
	 * The five fields below are filled by getIntentParams, and each keeps its default (0 or null)
	 * when its extra is absent.
	 */
	private long userId;
	private long clazzId;
	private String nickname;
	private int userType;
	private String clazzName;
	
	private GrowingUpListAdapter adapter;
	private ListView lvDynamic;
	private List<V2User> students;// 家长对应的孩子列表
	private AsyncTask<?, ?, ?> getDynamicTask;
	private V2User curStudent; // 当前选中的学生
	private FrameLayout bottomContent;
	private TextView nicknameTextView;
	private PopupWindow mPopupWin;


	private ImageView iconImageView;

	/**
	 * Next 1-based page to request. It goes up only after a successful load and is reset to 1 when
	 * the child changes or after a comment.
	 */
	private int page = 1;
	/**
	 * Page size, which is also the threshold used to decide hasMore.
	 */
	private int pageNum = 10;
	private boolean hasMore = true;
	/**
	 * Set only when the parent has more than one child, so mPopupWin exists whenever the label
	 * click acts on this flag.
	 */
	private boolean isDisplayWin = false;
	protected int activePos;
	protected CommonFrame frame;
	protected Comment replyComment;
	private String commitContent;

	/**
	 * The adapter posts MSG_COMMENT with the item position in arg1 and the comment being answered
	 * in obj. Both are stored for CommentTask, and then the input frame is shown.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_COMMENT: // 评论
				activePos = msg.arg1;
				replyComment = (Comment) msg.obj;
				frame.showFrame();
				break;
			}
		}
	};
	
	@Override
	protected void getIntentParams() {
		// The current field value (0) is passed as the default, so a missing extra leaves it
		// unchanged.
		userId = getIntent().getLongExtra(INTENT_PARAM_ID, userId);
		clazzId = getIntent().getLongExtra(INTENT_PARAM_CLASS_ID, clazzId);
		nickname = getIntent().getStringExtra(INTENT_PARAM_NICKNAME);
		userType = getIntent().getIntExtra(INTENT_PARAM_USER_TYPE, userType);
		clazzName = getIntent().getStringExtra(INTENT_PARAM_CLASS_NAME);
		Log.i("TAG", "userId:"+userId+",clazzId:"+clazzId+",userType:"+userType+",clazzName:"+clazzName);
	}
	
	@Override
	protected void setMainView() {
		setContentView(R.layout.yxt_growingup_list);
	}

	@Override
	protected void setView() {
		findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.btnBack).setOnClickListener(this);
		((Button) findViewById(R.id.btnAddGrowingup))
				.setVisibility(View.GONE);

		lvDynamic = (ListView) findViewById(R.id.svList);
		adapter = new GrowingUpListAdapter(this,handler);
		lvDynamic.setAdapter(adapter);

		bottomContent = (FrameLayout) findViewById(R.id.bottom_container);
		initFrame();

		nicknameTextView = (TextView) findViewById(R.id.tvGrowingUserName);
		iconImageView = (ImageView) findViewById(R.id.iconImageView);
		
		// Only the parent view lets the name label open the child picker.
		if(userType != 1){
			nicknameTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isDisplayWin) {
						boolean isShow = mPopupWin.isShowing();
						if (isShow) {
							mPopupWin.dismiss();
						} else {
							int w = nicknameTextView.getWidth();
							mPopupWin.showAsDropDown(nicknameTextView,
									(w - POPUP_WINDOW_WIDTH) / 2, 0);
						}
					}
				}
			});
		}

		// The class view loads at once, while the parent view must fetch the children first,
		// because the feed request needs curStudent.id.
		if(userType != 1){
			new GetParentStudentInfo().execute();// 获取家长对应的孩子
		}else{
			getDynamicTask = new GetDynamicTask().execute();
		}

		lvDynamic.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Checked only when the scroll state changes. With 10 rows, it fires when position
				// 9 is the last one visible.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {// 是否滚动到底部
					// A load starts only while more pages may exist, a child is known in parent
					// mode, and no earlier load is still running.
					if (hasMore // 翻页开关
							&& (userType == 1 || curStudent != null)
							&& (getDynamicTask == null || getDynamicTask
									.getStatus() != AsyncTask.Status.RUNNING)) {
						getDynamicTask = new GetDynamicTask().execute();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	private void initFrame() {
		// Input is checked against a 140-character limit before it is posted.
		frame = CommonFrame.createCommentFrame(this,
				new CommonFrame.OnCommitBtnClick() {

					@Override
					public void onCommit(String content) {
						if (TextUtil
								.checkUserInput(getApplicationContext(), content,
										140)) {
							// Kept in a field because CommentTask reads it on its background
							// thread.
							commitContent = content;
							new CommentTask().execute();
						}
					}
				});
		bottomContent.addView(frame);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;

		case R.id.btnAddGrowingup:
			context.startActivity(new Intent(context, YxtGrowingupNewActivity.class));
			break;
		}
	}
	
	@SuppressWarnings("deprecation")
	private void setupPopWindow() {
		// The popup is focusable and touchable outside, with a background drawable, so touches
		// outside it can close it.
		mPopupWin = new PopupWindow(context);
		mPopupWin.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popup_window_bg));
		mPopupWin.setWidth(POPUP_WINDOW_WIDTH);
		mPopupWin.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWin.setOutsideTouchable(true);
		mPopupWin.setTouchable(true);
		mPopupWin.setFocusable(true);
		View popView = getLayoutInflater().inflate(R.layout.popup_listview,
				null);
		mPopupWin.setContentView(popView);

		final ListView classListView = (ListView) popView
				.findViewById(R.id.class_listview);
		// 孩子列表
		final MenuAdapter menuAdapter = new MenuAdapter();
		classListView.setAdapter(menuAdapter);

		classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int pos, long arg3) {
				V2User std = (V2User) adapterView.getItemAtPosition(pos);
				// Picking the current child only closes the popup. A new child restarts at page 1
				// and replaces any load still in flight.
				if (std.id != curStudent.id) {
					curStudent = std;
					nicknameTextView.setText(std.nickname);
					CleanUtil.cancelTask(getDynamicTask);
					page = 1;
					getDynamicTask = new GetDynamicTask().execute();
				}
				mPopupWin.dismiss();
			}
		});

	}
	
	/**
	 * Lists the children's nicknames for the popup and inflates a new row on each call. It is only
	 * created after students has been loaded.
	 */
	private class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return students.size();
		}
		
		@Override
		public Object getItem(int position) {
			return students.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView,
							ViewGroup parent) {

			TextView tv = (TextView) getLayoutInflater().inflate(
					R.layout.popup_listview_item, null);
			tv.setText(students.get(position).nickname);
			return tv;
		}
	}
	
	/***
	 * 评论内容
	 * 
	 */
	private class CommentTask extends AsyncTask<Void, Void, Result2> {

		Dynamic dynamic = null;

		@Override
		protected Result2 doInBackground(Void... params) {
			// Reads the item at activePos, which the handler set. An empty position gives a blank
			// Result2 and skips the API call, and a ClientException leaves the result null.
			dynamic = adapter.getItem(activePos);
			Result2 result;
			if (dynamic == null) {
				result = new Result2();
			} else {
				result = null;
				try {
					result = getApi().addCommentGrowing(
							context,
							dynamic.appid,
							dynamic.recordid,
							dynamic.user.id,
							commitContent);
				} catch (ClientException e) {

				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result2 result) {
			super.onPostExecute(result);

			// After a successful comment the feed reloads from page 1, but only when no load is
			// already in progress.
			if (Result2.checkResult(context, result, true)) {
				frame.hideFrame();
				AlertUtil.showText(context, "评论成功");
				if (CleanUtil.isAsynctaskFinished(getDynamicTask)) {
					page = 1;
					getDynamicTask = new GetDynamicTask().execute();
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	
	/***
	 * 加载动态列表
	 * 
	 */
	private class GetDynamicTask extends
			AsyncTask<Void, Void, GetDyncamicRet> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// One progress dialog is shown for each load, and onPostExecute dismisses it.
			mProgressDialog.setTitle("正在加载...");
			mProgressDialog.show();
		}

		@Override
		protected GetDyncamicRet doInBackground(Void... params) {
			GetDyncamicRet ret = null;
			try {
				// 此处暂分为班级成长和孩子成长
				if (userType == 1) {
					Log.i("TAG", "getClassGrowing:111111111111111111111111"+clazzId);
					ret = getApi().getClassGrowing(context,
							clazzId, page, pageNum);
				} else {
					Log.i("TAG", "getUserGrowing:22222222222222222222222");
					ret = getApi().getUserGrowing(context,
							curStudent.id, page, pageNum);
				}
			} catch (ClientException e) {

			}
			return ret;
		}

		@Override
		protected void onPostExecute(GetDyncamicRet result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			
			// The header is refreshed on every load. The avatar URL is passed to
			// ImageDownloader.detelefile before the image is downloaded again into iconImageView.
			if (userType == 1) {
				nicknameTextView.setText(clazzName);
			} else {
				nicknameTextView.setText(curStudent.nickname);
				ImageDownloader.detelefile(AppUtils
						.getUserProfileUrl(curStudent.id));
				ImageDownloader.getinstace(context).download(
						AppUtils.getUserProfileUrl(curStudent.id),
						iconImageView);
			}

			// 成功获取动态列表
			if (Result2.checkResult(context, result)) {
				// The first page replaces the list, and later pages are appended.
				if (page == 1) {
					adapter.clear();
				}
				// With pageNum 10, a page of 7 items turns paging off. A full page of 10 keeps it
				// on, even if the next page turns out to be empty.
				if (result.data != null) {
					// Paging stops when a page returns fewer than pageNum items.
					if (result.data.size() < pageNum) {
						hasMore = false;
					} else {
						hasMore = true;
					}
				} else {
					hasMore = false;
				}
				adapter.addMore(result.data);
				adapter.notifyDataSetChanged();
				// The page advances only on success, so a failed page is requested again on the
				// next scroll to the bottom.
				page++;
			}

		}
	}
	
	
	/***
	 * 获取家长对应的孩子
	 * 
	 */
	protected class GetParentStudentInfo extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Log.i("TAG", "GetParentStudentInfo11111111111111111111111:"+userId);
				// Any exception is logged and leaves students as it was, which starts as null.
				students = ChmobileApplication.client.getParentStudentInfo(
						context, userId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.i("TAG", "students.size():"+(students != null ? students.size() : 0));
			// With no children nothing loads, the popup is never built, and a null curStudent
			// blocks scroll paging.
			if (students != null && students.size() >= 1) {
				curStudent = students.get(0);
				if (students.size() > 1) {
					isDisplayWin = true;
				}
				getDynamicTask = new GetDynamicTask().execute();
				setupPopWindow();
			}
		}
	}
}
