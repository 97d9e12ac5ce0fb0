/*
 * Shows two switchable feeds of dynamics, one for a chosen class and one for friends, each kept in
 * a ListViewFrag with its own adapter, page counter and loading task. GetDynamicTask fetches a
 * page in the background and either replaces a feed (page 1) or appends to it; the radio group,
 * pull-to-refresh, footer taps, the class picker and onResume all start it through curListFrag or
 * classFrag. Tapping an item runs GetDetailTask before opening it, and a MSG_COMMENT reaching the
 * handler opens the comment frame whose commit runs CommentTask. A new load starts only once
 * CleanUtil reports that list's previous task finished.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.adapter.DynamicListAdapter;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.Clazz;
import com.ralsarex.mobile72.js.data.model.Comment;
import com.ralsarex.mobile72.js.data.model.Dynamic;
import com.ralsarex.mobile72.js.data.model.GetDyncamicRet;
import com.ralsarex.mobile72.js.data.model.Result2;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.Chmobileutil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.TextUtil;
import com.ralsarex.mobile72.js.widget.CommonFrame;
import com.ralsarex.mobile72.js.widget.RefreshListView;
import com.telnenix.api.school.android.ClientException;

import java.util.List;

public class ClassDynamicActivity extends BaseActivity2 {
	/**
	 * Read in onResume: when set true, the visible list reloads page 1 and the flag is reset to
	 * false.
	 */
	public static boolean hasChanged;
	private RadioGroup rgDynamics;
	/**
	 * curListFrag points at whichever feed is visible; refresh, footer loads, item taps and
	 * comments all act on it.
	 */
	private ListViewFrag classFrag, friendFrag, curListFrag;
	/**
	 * Class whose feed classFrag loads: taken from the intent extra (0 when absent) and replaced
	 * when a class is picked in the popup.
	 */
	private long classId;

	/**
	 * replyComment and activePos are set together by the MSG_COMMENT case; activePos is the
	 * adapter index in curListFrag that CommentTask comments on.
	 */
	protected Comment replyComment;
	protected int activePos;
	private AsyncTask<?, ?, ?> getDetailTask;
	protected CommonFrame frame;
	private FrameLayout bottomContent;
	private String commitContent;
	private PopupWindow popupWindow;
	/**
	 * Both adapters receive this handler; a MSG_COMMENT carries the item position in arg1 and a
	 * Comment in obj, which may be null.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_COMMENT:
				activePos = msg.arg1;
				replyComment = (Comment) msg.obj;
				frame.showFrame();
				break;

			default:
				break;
			}
		}

	};
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The RefreshListView keeps a header row at position 0, so tapping the first dynamic
			// gives 1, which maps to adapter index 0, while a tap on the header becomes -1 and is
			// ignored.
			position -= 1;
			if (position >= 0 && CleanUtil.isAsynctaskFinished(getDetailTask))
				getDetailTask = new GetDetailTask(curListFrag.adapter.getItem(position)).execute();

		}

	};

	/**
	 * Per-feed state: type 0 loads the class feed and 1 the friend feed, page is the last page
	 * loaded successfully, and getDynamicTask is that feed's single in-flight load.
	 */
	private class ListViewFrag {
		/**
		 * Starts true and is recomputed from the page size after every successful load.
		 */
		boolean hasMore = true;
		int page;
		View footerView;
		DynamicListAdapter adapter;
		RefreshListView lvDynamic;
		View headerView;
		ProgressBar pb;
		int type;
		private AsyncTask<?, ?, ?> getDynamicTask;
	}

	private TextView titleTextView;
	private PopupWindow mPopupWin;// 班级选择popwindow
	private List<Clazz> mClazz;
	private Clazz mCurrentClazz;

	/**
	 * Popup width in pixels, also used to centre the popup under the title.
	 */
	private static final int POPUP_WINDOW_WIDTH = 400;

	/**
	 * Lists classes by name for the picker; every row is inflated anew and getItemId is 0 for all
	 * rows, so the click handler reads the Clazz through getItemAtPosition.
	 */
	private class ClassAdapter extends BaseAdapter {
		private List<Clazz> mData;

		public ClassAdapter(Context context, List<Clazz> mData) {
			this.mData = mData;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TextView tv = (TextView) getLayoutInflater().inflate(R.layout.popup_listview_item, null);
			tv.setText(mData.get(position).name);

			return tv;
		}

	}

	/**
	 * Reads mClazz when building the adapter, so initListFrag assigns mClazz before calling this.
	 * Focusable plus outside-touchable lets a tap elsewhere close the picker.
	 */
	private void setupPopWindow() {

		mPopupWin = new PopupWindow(this);
		mPopupWin.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_window_bg));

		mPopupWin.setWidth(POPUP_WINDOW_WIDTH);
		mPopupWin.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		mPopupWin.setOutsideTouchable(true);
		mPopupWin.setTouchable(true);
		mPopupWin.setFocusable(true);

		View contentView = getLayoutInflater().inflate(R.layout.popup_listview, null);
		mPopupWin.setContentView(contentView);

		ListView listView = (ListView) contentView.findViewById(R.id.class_listview);
		ClassAdapter adapter = new ClassAdapter(this, mClazz);
		listView.setAdapter(adapter);

		// 设置item的监听器

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				Clazz item = (Clazz) parent.getItemAtPosition(position);
				// Choosing the class already shown does nothing; a new class clears the class
				// list and reloads it from page 1 with the new classId.
				if (mCurrentClazz == null || item.id != mCurrentClazz.id) {
					mCurrentClazz = item;
					classId = mCurrentClazz.id;
					titleTextView.setText(mCurrentClazz.name);
					classFrag.adapter.clear();
					if (CleanUtil.isAsynctaskFinished(classFrag.getDynamicTask)) {
						classFrag.getDynamicTask = new GetDynamicTask(classFrag, 1, 0).execute();
					}

				}
			}

		});

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch first closes the add menu popup and is then dispatched as usual, so the menu
		// closes even when the touch lands on some other view.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * The class id travels as the "class_id" extra, which initParmas reads back.
	 */
	public static void start(Context con, long classId) {
		Intent intent = new Intent(con, ClassDynamicActivity.class);
		intent.putExtra("class_id", classId);
		con.startActivity(intent);
	}

	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_class_space);
	}

	@Override
	protected void initParmas() {
		classId = getIntent().getLongExtra("class_id", 0L);

	}

	private void initFrame() {
		// The frame's commit button hands over the typed text; it is stored in commitContent
		// because CommentTask reads it from the field rather than taking a parameter.
		frame = CommonFrame.createCommentFrame(ClassDynamicActivity.this, new CommonFrame.OnCommitBtnClick() {

			@Override
			public void onCommit(String s) {
				// Only text that passes checkUserInput with a limit of 140 starts a comment
				// request.
				if (TextUtil.checkUserInput(getApplicationContext(), s, 140)) {
					commitContent = s;
					new CommentTask().execute();
				}

			}
		});
		// bottomContent has to be looked up before this runs, which is why initView calls
		// initFrame last.
		bottomContent.addView(frame);
	}

	/**
	 * Posts commitContent as a comment on the dynamic at activePos in the visible list, then
	 * reloads that list.
	 */
	private class CommentTask extends AsyncTask<Void, Void, Result2> {
		Dynamic dynamic = null;

		@Override
		protected Result2 doInBackground(Void... params) {
			// If the adapter yields no dynamic, an empty Result2 goes to checkResult instead of
			// making a request.
			dynamic = curListFrag.adapter.getItem(activePos);
			if (dynamic == null)
				return new Result2();

			Result2 result = null;
			try {
				// A ClientException leaves result null, and checkResult in onPostExecute decides
				// how that is reported.
				result = getApi().addCommentV2(context, dynamic.getAppId(), dynamic.source_id, dynamic.user.id,
						commitContent);
			} catch (ClientException e) {
			}
			return result;

		}

		@Override
		protected void onPostExecute(Result2 result) {
			super.onPostExecute(result);
			if (Result2.checkResult(context, result, true)) {
				frame.hideFrame();
				AlertUtil.showText(context, "评论成功");
				// Reloading page 1 makes the new comment show up; the reload is skipped while
				// another load for this list is running.
				if (CleanUtil.isAsynctaskFinished(curListFrag.getDynamicTask))
					curListFrag.getDynamicTask = new GetDynamicTask(curListFrag, 1, 0).execute();
				curListFrag.adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * The hint names the user being replied to when replyComment is set, otherwise it is a generic
	 * prompt; both cases use the same button label.
	 */
	protected void showFrame() {
		if (replyComment != null) {
			frame.setHint("回复" + replyComment.user.name + "：");
			frame.setCommitBtn("发送");
		} else {
			frame.setHint("说点什么吧...");
			frame.setCommitBtn("发送");
		}
		frame.showFrame();
	}

	@Override
	protected void initView() {
		initListFrag();
		// Add menu with two entries whose clicks go to onClick, which opens the matching compose
		// screen and dismisses the menu.
		View contentView = LayoutInflater.from(context).inflate(R.layout.v2_space_add_pop, null);
		contentView.findViewById(R.id.fl_shuoshuo).setOnClickListener(this);
		contentView.findViewById(R.id.fl_photo).setOnClickListener(this);

		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		rgDynamics = (RadioGroup) findViewById(R.id.rg_dynamic);
		bottomContent = (FrameLayout) findViewById(R.id.bottom_container);
		initFrame();

	}

	private void initListFrag() {
		mClazz = ChmobileApplication.mUser.clazz;

		// classIndex, when not -1, picks the starting class from the user's class list; with -1
		// the title stays unset until a class is chosen.
		if (classIndex != -1) {
			mCurrentClazz = mClazz.get(classIndex);
		}

		setupPopWindow();
		titleTextView = (TextView) findViewById(R.id.title);
		if (mCurrentClazz != null)
			titleTextView.setText(mCurrentClazz.name);
		titleTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isShow = mPopupWin.isShowing();
				if (isShow) {
					mPopupWin.dismiss();
				} else {
					int width = titleTextView.getWidth();
					// A negative-capable x offset centres the 400-pixel popup: a 600-pixel title
					// gives (600 - 400) / 2 = 100, a 300-pixel title gives -50.
					mPopupWin.showAsDropDown(titleTextView, (width - POPUP_WINDOW_WIDTH) / 2, 0);

				}
			}
		});

		// The class feed uses R.id.list and is the visible list on start, so getData loads it
		// first.
		classFrag = new ListViewFrag();
		classFrag.type = 0;
		classFrag.footerView = LayoutInflater.from(context).inflate(R.layout.listview_footer, null);
		classFrag.footerView.setOnClickListener(this);
		classFrag.lvDynamic = (RefreshListView) findViewById(R.id.list);
		classFrag.lvDynamic.setDividerHeight(0);
		classFrag.lvDynamic.addFooterView(classFrag.footerView);
		classFrag.adapter = new DynamicListAdapter(this, handler);
		classFrag.lvDynamic.setAdapter(classFrag.adapter);
		classFrag.lvDynamic.setOnItemClickListener(onItemClickListener);
		classFrag.lvDynamic.setonRefreshListener(onRefreshListener);
		classFrag.headerView = classFrag.lvDynamic.getHeaderView();
		((ViewGroup) classFrag.headerView.findViewById(R.id.ll_my_space)).setVisibility(View.GONE);
		classFrag.headerView.findViewById(R.id.avatar).setVisibility(View.GONE);
		classFrag.pb = (ProgressBar) findViewById(R.id.progress);
		curListFrag = classFrag;

		// The friend feed uses R.id.list1 and stays empty until its tab is first selected.
		friendFrag = new ListViewFrag();
		friendFrag.type = 1;
		friendFrag.footerView = LayoutInflater.from(context).inflate(R.layout.listview_footer, null);
		friendFrag.footerView.setOnClickListener(this);
		friendFrag.lvDynamic = (RefreshListView) findViewById(R.id.list1);
		friendFrag.lvDynamic.addFooterView(friendFrag.footerView);
		friendFrag.adapter = new DynamicListAdapter(this, handler);
		friendFrag.lvDynamic.setAdapter(friendFrag.adapter);
		friendFrag.lvDynamic.setonRefreshListener(onRefreshListener);
		friendFrag.lvDynamic.setOnItemClickListener(onItemClickListener);
		// The one spinner serves both lists (GetDynamicTask shows it for either).
		friendFrag.pb = classFrag.pb;
		friendFrag.headerView = friendFrag.lvDynamic.getHeaderView();
		((ViewGroup) friendFrag.headerView.findViewById(R.id.ll_my_space)).setVisibility(View.GONE);
		friendFrag.headerView.findViewById(R.id.avatar).setVisibility(View.GONE);
	}

	@Override
	protected void setView() {
		AppUtils.setOnClickForViews(this, new int[] { R.id.back, R.id.add }, this);
		rgDynamics.setOnCheckedChangeListener(onCheckedChangeListener);
	}

	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.rb_class) {
				curListFrag = classFrag;
				classFrag.lvDynamic.setVisibility(View.VISIBLE);
				friendFrag.lvDynamic.setVisibility(View.INVISIBLE);
			} else {
				curListFrag = friendFrag;
				classFrag.lvDynamic.setVisibility(View.INVISIBLE);
				friendFrag.lvDynamic.setVisibility(View.VISIBLE);
			}
			// Lazy loading: a feed fetches page 1 the first time it is shown while empty, and
			// switching back to a filled feed keeps its rows.
			if (curListFrag.adapter.getCount() == 0 && CleanUtil.isAsynctaskFinished(curListFrag.getDynamicTask))
				curListFrag.getDynamicTask = new GetDynamicTask(curListFrag, 1, 0).execute();
		}
	};

	private RefreshListView.OnRefreshListener onRefreshListener = new RefreshListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			if (CleanUtil.isAsynctaskFinished(curListFrag.getDynamicTask))
				curListFrag.getDynamicTask = new GetDynamicTask(curListFrag, 1, 0).execute();

		}
	};

	@Override
	protected void getData() {
		// Uses classFrag, so it depends on initView having built the lists first.
		classFrag.getDynamicTask = new GetDynamicTask(classFrag, 1, 0).execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:

			finish();
			break;
		case R.id.add:

			if (popupWindow.isShowing())
				popupWindow.dismiss();
			else
				popupWindow.showAsDropDown(findViewById(R.id.add), 10, 20);
			break;
		case R.id.footer:
			// Footer paging: after page 2 returned a full page, a tap asks for page 3 with type 1;
			// after a short page it only shows a message.
			if (curListFrag.hasMore) {
				if (CleanUtil.isAsynctaskFinished(curListFrag.getDynamicTask)) {
					curListFrag.getDynamicTask = new GetDynamicTask(curListFrag, curListFrag.page + 1, 1).execute();
				}
			} else
				AlertUtil.showText(context, "没有更多了");
			break;
		case R.id.fl_photo:
			startActivity(new Intent(context, SendphotoActivityNew.class));
			popupWindow.dismiss();
			break;
		case R.id.fl_shuoshuo:
			startActivity(new Intent(context, WriteShuoshuoActivity.class));
			popupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * type selects the progress UI only (0 shows the shared spinner, 1 the footer text and bar);
	 * which feed is fetched comes from frag.type.
	 */
	private class GetDynamicTask extends AsyncTask<Void, Void, GetDyncamicRet> {
		private int pageNum;
		private int type;
		private ListViewFrag frag;

		// 0 下拉刷新 1点击底端加载更多
		private GetDynamicTask(ListViewFrag frag, int pageNum, int type) {
			this.pageNum = pageNum;
			this.type = type;
			this.frag = frag;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			switch (type) {
			case 0:
				frag.pb.setVisibility(View.VISIBLE);
				break;
			case 1:
				((TextView) frag.footerView.findViewById(R.id.ask_for_more)).setText("正在加载...");
				frag.footerView.findViewById(R.id.rectangleProgressBar).setVisibility(View.VISIBLE);
			default:
				break;
			}
		}

		@Override
		protected GetDyncamicRet doInBackground(Void... params) {
			GetDyncamicRet ret = null;
			try {
				// Class feeds need classId, read when the task runs, so a class picked during a
				// load affects only later requests.
				ret = frag.type == 0 ? getApi().getClassDynamicV2(context, classId, 0, pageNum, -1)
						: getApi().getFriendDynamicV2(context, 0, pageNum, -1);
			} catch (ClientException e) {
			}

			return ret;
		}

		@Override
		protected void onPostExecute(GetDyncamicRet result) {
			super.onPostExecute(result);
			// The spinner is hidden after every load, failed ones included, and the footer resets
			// for type 1.
			frag.pb.setVisibility(View.INVISIBLE);
			switch (type) {
			case 1:
				((TextView) frag.footerView.findViewById(R.id.ask_for_more)).setText("查看更多");
				frag.footerView.findViewById(R.id.rectangleProgressBar).setVisibility(View.INVISIBLE);
			default:
				break;
			}
			if (Result2.checkResult(context, result)) {
				// page advances only on success, so a failed footer load retries the same page
				// next time.
				frag.page = pageNum;
				if (pageNum == 1) {
					frag.adapter.clear();
				}
				// A page of 30 or more items means more may follow; 12 items sets hasMore false
				// and replaces the footer text so further taps stop loading.
				if (result.data != null && result.data.size() >= 30) {
					frag.hasMore = true;
				} else {
					frag.hasMore = false;
					((TextView) frag.footerView.findViewById(R.id.ask_for_more)).setText("没有更多了");
				}

				// Page 1 has just cleared the adapter, so this replaces the list; later pages are
				// appended.
				frag.adapter.addMore(result.data);
				frag.adapter.notifyDataSetChanged();
			}
		}
	}

	private class GetDetailTask extends AsyncTask<Void, Void, Result2> {
		private Dynamic dynamic;

		public GetDetailTask(Dynamic t) {
			dynamic = t;
		}

		@Override
		protected Result2 doInBackground(Void... params) {
			Result2 result = null;
			try {
				// Diaries and shuoshuo are fetched first, photos pass with a local result of code
				// 0, and leave messages and unknown types leave result null.
				switch (dynamic.feed_type) {
				case Dynamic.TYPE_DIARY:
					result = getApi().getBlogDetailV2(context, dynamic.source_id);
					break;
				case Dynamic.TYPE_SHUOSHUO:
					result = getApi().getShuoshuoDetailV2(context, dynamic.source_id);
					break;
				case Dynamic.TYPE_LEAVE_MESSAGE:
					break;
				case Dynamic.TYPE_PHOTO:
					result = new Result2();
					result.code = 0;
					break;
				default:
					break;
				}
			} catch (ClientException e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result2 result) {
			super.onPostExecute(result);
			// The detail screen opens only when checkResult accepts the result.
			if (Result2.checkResult(context, result))
				Chmobileutil.launchActivity(context, dynamic);
		}
	}

	@Override
	protected void onResume() {
		frame.refreshInputView();
		// The reload waits if a load is already running for this list, but hasChanged is reset
		// either way.
		if (hasChanged) {
			if (CleanUtil.isAsynctaskFinished(curListFrag.getDynamicTask))
				curListFrag.getDynamicTask = new GetDynamicTask(curListFrag, 1, 0).execute();
			hasChanged = false;
		}
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back closes an open comment frame before it leaves the screen.
		if (frame.isShown())
			frame.hideFrame();
		else
			super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		CleanUtil.cancelTask(getDetailTask);
		// The feeds are null-checked because they exist only after initView has run.
		if (classFrag != null)
			CleanUtil.cancelTask(classFrag.getDynamicTask);
		if (friendFrag != null)
			CleanUtil.cancelTask(friendFrag.getDynamicTask);
		super.onDestroy();
	}

}
