/*
 * Shows a paged feed of growth-record entries for either a teacher's class or a parent's student,
 * lets the user switch class or student from a popup under the title, and posts comments on
 * entries. loadDate stores the context and activity and resets to page 1. For user type 1 it reads
 * classes from the logged-in user; otherwise it fetches the parent's students in the background.
 * Either path picks a selection, builds the matching popup and starts GetDynamicTask, which loads
 * one page into the adapter and advances page. Scrolling to the last row loads the next page, and
 * adapter messages open the comment frame that CommentTask submits.
 */
package com.ralsarex.mobile72.js.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.activity_new.YxtGrowingupNewActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.app.Constants;
import com.ralsarex.mobile72.js.data.model.Clazz;
import com.ralsarex.mobile72.js.data.model.Comment;
import com.ralsarex.mobile72.js.data.model.Dynamic;
import com.ralsarex.mobile72.js.data.model.GetDyncamicRet;
import com.ralsarex.mobile72.js.data.model.Result2;
import com.ralsarex.mobile72.js.data.model.V2User;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.util.LogUtil;
import com.ralsarex.mobile72.js.util.TextUtil;
import com.ralsarex.mobile72.js.widget.CommonFrame;
import com.telnenix.api.school.android.ClientException;

import java.util.List;

public class GrowingupFragment extends BaseFragment {

	/**
	 * Next page to request. loadDate, a popup selection and a successful comment reset it to 1,
	 * and GetDynamicTask increments it only after an accepted page.
	 */
	private int page = 1;
	/**
	 * Page size sent with each request; a returned page at least this long sets hasMore, so 10
	 * entries keep paging while 7 stop it.
	 */
	private int pageNum =10;
	/**
	 * Popup width, also used to centre the popup under the title.
	 */
	private static final int POPUP_WINDOW_WIDTH = 400;
	/**
	 * Cleared when a page comes back shorter than pageNum; the scroll listener then stops
	 * requesting pages.
	 */
	private boolean hasMore = true;
	/**
	 * Lets only the first successful load pick index 0, so later reloads keep the class or student
	 * the user chose.
	 */
	private boolean isFirst = true;
	/**
	 * Set only when there is more than one student or class; until then taps on the title do
	 * nothing, and the popup is never shown.
	 */
	private boolean isDisplayWin =false;
	private ListView lvDynamic;
	private FrameLayout bottomContent;
	protected Comment replyComment;
	protected CommonFrame frame;

	/**
	 * Adapter position taken from the last MSG_COMMENT message; CommentTask comments on the entry
	 * at this position.
	 */
	protected int activePos;

	/**
	 * Most recently started page fetch; checked before starting another and cancelled when the
	 * selection changes.
	 */
	private GetDynamicTask getDynamicTask;
	/**
	 * Text handed from the comment frame to CommentTask, set only after the input check passes.
	 */
	private String commitContent;
	private List<V2User> students;
	private Clazz curClazz;
	private V2User curStudent;
	private List<Clazz> clazzs;

	private GrowingUpListAdapter adapter;
	
	/**
	 * Set by loadDate; the tasks cast it to BaseActivity to reach the API, so callers must pass
	 * such an activity.
	 */
	private Context mcontext;
	private Activity mActivity;
	
	private PopupWindow mPopupWin;
	private PopupWindow mPopupWinWithTeacher ;
	
	private TextView  titleTextView ;
	
	private Button btnAddGrowingup;
	
	private ImageView iconImageView;
	
	/**
	 * Stays null until a page with data arrives; onResume uses it as the sign that a first load
	 * has happened.
	 */
	private List<Dynamic> resultDate=null;

	
	@Override
	protected void initParam() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.yxt_growingup_list, container, false);
	}
	
	@Override
	protected void initView() {
		btnAddGrowingup = (Button)findViewById(R.id.btnAddGrowingup);
		btnAddGrowingup.setOnClickListener(this);
		titleTextView = (TextView)findViewById(R.id.tvGrowingUserName);  
		iconImageView = (ImageView)findViewById(R.id.iconImageView);
		bottomContent = (FrameLayout) findViewById(R.id.bottom_container);
		lvDynamic = (ListView) findViewById(R.id.svList);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.i("TAG", "GROWINGUPFRAGMENT ONRESUME");
		// Reloads only after an earlier load produced data, so the first load must come from a
		// caller of loadDate, which supplies mcontext and mActivity.
		if(resultDate !=null){
			loadDate( mcontext, mActivity);
		}
	}
	
	public void loadDate(Context context, Activity activity) {
		mcontext = context;
		mActivity = activity;
		page=1;
		// Type 1 is the teacher path (see the comment in GetDynamicTask); every other type goes
		// through the parent's student list.
		if(ChmobileApplication.mUser.type != 1){
			new GetParentStudentInfo().execute();
		}else if(ChmobileApplication.mUser.type == 1){
			GetTeacherClassInfo();
		}else{
		   getDynamicTask = (GetDynamicTask) new GetDynamicTask().execute();
		}
	}

	@Override
	protected void setView() {
		super.setView();
		// Teachers do not get the add button; for other users it routes to onClick.
		if(ChmobileApplication.mUser.type == 1){
			findViewById(R.id.btnAddGrowingup).setVisibility(View.GONE);
		}else{
			findViewById(R.id.btnAddGrowingup).setOnClickListener(this);
		}
		
		//初始化适配器并设定
		if(adapter == null){
			// The adapter is created once and kept; the handler lets list rows ask this fragment
			// to open the comment frame.
			adapter = new GrowingUpListAdapter(context, handler);
		}
		lvDynamic.setAdapter(adapter);
		
		// Needs bottomContent, which initView must already have found.
		initFrame();
		 // For parents the title toggles the student popup. With a 600-pixel-wide title the x
		 // offset is (600 - 400) / 2 = 100, centring the 400-wide popup.
		 if(ChmobileApplication.mUser.type != 1){
	       titleTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(isDisplayWin){
						boolean isShow = mPopupWin.isShowing();
						if (isShow) {
							mPopupWin.dismiss();
						} else {
								int width = titleTextView.getWidth();
								mPopupWin.showAsDropDown(titleTextView,
										(width - POPUP_WINDOW_WIDTH) / 2, 0);
						}
					}
				}
			});
	       }
	        
	        // Teacher variant of the same toggle, using the class popup.
	        if(ChmobileApplication.mUser.type == 1){
			       titleTextView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(isDisplayWin){
								boolean isShow = mPopupWinWithTeacher.isShowing();
								if (isShow) {
									mPopupWinWithTeacher.dismiss();
								} else {
										int width = titleTextView.getWidth();
										mPopupWinWithTeacher.showAsDropDown(titleTextView,
												(width - POPUP_WINDOW_WIDTH) / 2, 0);
								}
							}
						}
					});
	        }

		lvDynamic.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//如果滑到了ListView的底部，并且有数据未加载，自动加载更多
				  if (view.getLastVisiblePosition() == view.getCount() - 1 && hasMore
						  && (ChmobileApplication.mUser.type == 1 || curStudent != null)) {
					  //防止重复加载
					  if(getDynamicTask == null || getDynamicTask.getStatus() != AsyncTask.Status.RUNNING){
						  getDynamicTask = (GetDynamicTask) new GetDynamicTask().execute();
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
		// The frame's commit button gives the typed text; it is checked against a 140-character
		// limit before the comment task starts.
		frame = CommonFrame.createCommentFrame(context, new CommonFrame.OnCommitBtnClick() {

			@Override
			public void onCommit(String content) {
				if (TextUtil.checkUserInput(context.getApplicationContext(),content, 140)) {
					commitContent = content;
					new CommentTask().execute();
				}
			}
		});
		
		// The comment frame lives in the bottom container and stays hidden until the handler calls
		// showFrame.
		bottomContent.addView(frame);
	}
	
	 public void onClick(View paramView) {
		 switch(paramView.getId()){
		 	case R.id.btnAddGrowingup: // 进入发布成长档案界面
				// Opens the screen for posting a new record; on return onResume reloads the feed
				// if data was loaded before.
				context.startActivity(new Intent(context, YxtGrowingupNewActivity.class));
				break;
			default:
				break;
		 
		 }
	 }
	 
	 /**
	  * 获取家长监护的学生
	  */
	 private class GetParentStudentInfo extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Runs on a background thread. On ClientException, students keeps its previous
				// value, which is null before any success.
				Log.i("TAG", "GetParentStudentInfo2222:" + ChmobileApplication.mUser.id);
				long id = ChmobileApplication.mUser.id;
				students = ((BaseActivity) mcontext).getApi().getParentStudentInfo(mcontext, ChmobileApplication.mUser.id);
			} catch (ClientException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// With no students nothing is loaded and no popup is built, so the feed stays as it
			// was.
			if(students != null && students.size() >= 1){
				if(isFirst){
					// The first load selects the first student; later loads keep curStudent.
					curStudent = students.get(0);
					isFirst = false;
				}
				if(students.size()>1){
					isDisplayWin = true;
				}
				getDynamicTask = (GetDynamicTask) new GetDynamicTask().execute();
				// The popup is rebuilt on each load from the current student list.
				setupPopWindow();
			}
		}
		
	}
	
	/**
	 * 获取老师所处的班级
	 */
	private void GetTeacherClassInfo() {
		// Reads the classes already held on the logged-in user, so this runs synchronously with no
		// network call.
		clazzs = ChmobileApplication.mUser.clazz;
		if(clazzs != null && clazzs.size() >= 1){
			if(isFirst){
				curClazz = clazzs.get(0);
				isFirst = false;
			}
			if(clazzs.size()>1){
				isDisplayWin = true;
			}
			getDynamicTask = (GetDynamicTask) new GetDynamicTask().execute();
			setupPopWindowWithTeaher();
		}
	 }
	
	/**
	  * 初始化popupwindow window
	  */
	 private void setupPopWindow(){
		 // A new popup is created on every call. Being focusable and outside-touchable with a
		 // background, a tap outside closes it.
		 mPopupWin = new PopupWindow(context);
			mPopupWin.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_window_bg));
			mPopupWin.setWidth(POPUP_WINDOW_WIDTH);
			mPopupWin.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWin.setOutsideTouchable(true);
			mPopupWin.setTouchable(true);
			mPopupWin.setFocusable(true);
			
			View contentView = context.getLayoutInflater().inflate(R.layout.popup_listview, null );
			mPopupWin.setContentView(contentView);
			
			ListView listView = (ListView) contentView.findViewById(R.id.class_listview);
			MenuAdapter menuAdapter = new MenuAdapter();
			listView.setAdapter(menuAdapter);
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            	 V2User item = (V2User) parent.getItemAtPosition(position);
	                    // Picking the current student again only closes the popup. A new pick
	                    // resets to page 1 and replaces any fetch still running.
	                    if(item.id != curStudent.id){
	                    	curStudent = item;
	                    	titleTextView.setText(item.nickname);
	                    	CleanUtil.cancelTask(getDynamicTask);
	                    	page = 1;
	                    	getDynamicTask = (GetDynamicTask) new GetDynamicTask().execute();
	                    }
	                    mPopupWin.dismiss();
	            }
	        });
	 }
	 
	 /**
	  * 老师端popupwindow  window
	  */
	 private void setupPopWindowWithTeaher(){
		 mPopupWinWithTeacher = new PopupWindow(context);
			mPopupWinWithTeacher.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_window_bg));
			mPopupWinWithTeacher.setWidth(POPUP_WINDOW_WIDTH);
			mPopupWinWithTeacher.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWinWithTeacher.setOutsideTouchable(true);
			mPopupWinWithTeacher.setTouchable(true);
			mPopupWinWithTeacher.setFocusable(true);
			
			View contentView = context.getLayoutInflater().inflate(R.layout.popup_listview, null );
			mPopupWinWithTeacher.setContentView(contentView);
			
			ListView listView = (ListView) contentView.findViewById(R.id.class_listview);
			MenuAdapterWithTeacher menuAdapter = new MenuAdapterWithTeacher();
			listView.setAdapter(menuAdapter);
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            	// As in the student popup, entries are compared by id, and a new pick restarts
	            	// the feed from page 1.
	            	Clazz item = (Clazz) parent.getItemAtPosition(position);
                    if(item.id != curClazz.id){
                    	curClazz = item;
                    	titleTextView.setText(item.name);
                    	CleanUtil.cancelTask(getDynamicTask);
                    	page = 1;
                    	getDynamicTask = (GetDynamicTask) new GetDynamicTask().execute();
                    }
                    mPopupWinWithTeacher.dismiss();
	            }
	        });
	 }
	 
	 /**
	  * Reads the live clazzs list, so it reflects whatever GetTeacherClassInfo last stored; each
	  * row is a fresh TextView with the class name.
	  */
	 class MenuAdapterWithTeacher extends BaseAdapter{

			@Override
			public int getCount() {
				return clazzs.size();
			}

			@Override
			public Object getItem(int position) {
				return clazzs.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) context.getLayoutInflater()
						.inflate(R.layout.popup_listview_item, null);
				tv.setText(clazzs.get(position).name);
				return tv;
			}
			
		}
	 
	 /**
	  * Student counterpart of MenuAdapterWithTeacher, showing each student's nickname from the
	  * live students list.
	  */
	 class MenuAdapter extends BaseAdapter{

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
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) context.getLayoutInflater()
						.inflate(R.layout.popup_listview_item, null);
				tv.setText(students.get(position).nickname);
				return tv;
			}
			
		}
	  
	 /**
		 * 处理从界面上传过来的action
		 */
		protected Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only MSG_COMMENT is handled: arg1 is the row position and obj the comment being
				// replied to, and both are stored before the frame opens.
				switch (msg.what) {
				case Constants.MSG_COMMENT:
					activePos = msg.arg1;
					replyComment = (Comment) msg.obj;
					frame.showFrame();
					break;
				}
			}
		};

		private class GetDynamicTask extends AsyncTask<Void, Void, GetDyncamicRet> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			protected GetDyncamicRet doInBackground(Void... params) {
				GetDyncamicRet result = null;
				try{
					// Requests the class feed for teachers and the student feed otherwise, each
					// for the current page and pageNum; a ClientException leaves result null.
					if(ChmobileApplication.mUser.type == 1){
					//老师
						Log.i("TAG", "getClassGrowing:111111111111111111111111");
						result = ((BaseActivity) mcontext).getApi().getClassGrowing(mcontext,curClazz.id,page,pageNum) ;
					}else{
						Log.i("TAG", "getUserGrowing:22222222222222222222222");
						result = ((BaseActivity) mcontext).getApi().getUserGrowing(mcontext,curStudent.id,page,pageNum) ;
					}
				}catch(ClientException e){
					
				}
				return result;
			}

			@Override
			protected void onPostExecute(GetDyncamicRet result) {
				super.onPostExecute(result);
				// The title, and for parents the avatar, are updated before the result is checked,
				// so they follow the selection even when the fetch fails.
				if(ChmobileApplication.mUser.type == 1){
					titleTextView.setText(curClazz.name);
				}else{
					String tempcontent = curStudent.nickname;
					titleTextView.setText(curStudent.nickname);
					// The avatar URL is built from curStudent.id; it is passed to detelefile and
					// then downloaded into iconImageView.
					ImageDownloader.detelefile(AppUtils.getUserProfileSmallUrl(curStudent.id));
					ImageDownloader.getinstace(context).download(AppUtils.getUserProfileSmallUrl(curStudent.id), iconImageView);
				}
				
				// resultDate keeps only the latest non-null page.
				if(result != null && result.data !=null){
					resultDate = result.data;
				}else if (page == 1){
					// On page 1, a null result or null data empties the list at once, before the
					// result check.
					adapter.clear();
				}
				// Page 1 clears the adapter before appending, so a reload replaces the list, while
				// later pages append. Because page advances only here, a rejected page is
				// requested again with the same number on the next scroll.
				if (Result2.checkResult(mcontext, result)) {
					if (page == 1) 
					    adapter.clear();
					if(result.data != null && result.data.size() >= pageNum){
						hasMore = true;
					}else{
						hasMore = false;
					}
					adapter.addMore(result.data);
					adapter.notifyDataSetChanged();
					page ++;
				}
			}
		}
		
		private class CommentTask extends AsyncTask<Void, Void, Result2> {
			Dynamic  dynamic = null;

			@Override
			protected Result2 doInBackground(Void... params) {
				Result2 result = null;
				Log.i("TAG", "发表评论任务开始执行。。。");
				// The entry is looked up by the position stored from the handler; with no entry
				// there, an empty Result2 goes to the result check instead of calling the API.
				dynamic = adapter.getItem(activePos);
				if(dynamic == null){
					result = new Result2();
				}else{
					try {
						Log.i("TAG", "发表评论任务开始执行。。。dynamic.getAppId:" + dynamic.appid);
						   result = context
				                    .getApi().addCommentGrowing(context,         dynamic.appid,  dynamic.recordid,
				                    		dynamic.user.id,commitContent);
					} catch (ClientException e) {
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(Result2 result) {
				super.onPostExecute(result);
				// On an accepted result the frame closes and a success message appears.
				if (Result2.checkResult(context,result,true)) {
					frame.hideFrame();
					AlertUtil.showText(context, "评论成功");
					// The feed reloads from page 1 to show the new comment only when CleanUtil
					// reports the current fetch finished, which avoids two fetches running at
					// once.
					if(CleanUtil.isAsynctaskFinished(getDynamicTask)){
						page = 1;
						getDynamicTask = (GetDynamicTask) new GetDynamicTask().execute();
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
		
		 /**
		  * On a broadcast, it repeats loadDate's branching using the context and activity stored
		  * by loadDate, and it does not reset page.
		  */
		 BroadcastReceiver mReceiver = new BroadcastReceiver() {

		        @Override
		        public void onReceive(Context context, Intent intent) {
		        	Log.i("TAG", "mReceiver");
		        	if(ChmobileApplication.mUser.type != 1){
						new GetParentStudentInfo().execute();
					}else if(ChmobileApplication.mUser.type == 1){
						GetTeacherClassInfo();
					}else{
					   getDynamicTask = (GetDynamicTask) new GetDynamicTask().execute();
					}
		        }
		    };
}
