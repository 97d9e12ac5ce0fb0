/*
 * Base screen for the detail page of one stream item; subclasses supply the header view, the
 * title, the background fetch of the item, and how to show the item and its praise list. getData
 * starts GetDetailTask. A non-null item is shown, and then the praise list and the comment list
 * are fetched in parallel; a null item closes the screen. Float-menu taps and comment-row taps set
 * the shared operateType, and delOrReplyComment for replies and deletes. They then open the
 * CommonFrame input box or a delete confirmation. CommitTask sends the comment, reply or delete
 * and reloads the comments on success; pull-to-refresh re-runs the whole detail load.
 */
package com.ralsarex.mobile72.js.activity.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.adapter.CommonCommentAdapter;
import com.ralsarex.mobile72.js.activity_new.BlogListActivity;
import com.ralsarex.mobile72.js.activity_new.ClassDynamicActivity;
import com.ralsarex.mobile72.js.activity_new.UserSpaceActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.CommonComment;
import com.ralsarex.mobile72.js.data.model.GetLevelCommentsRet;
import com.ralsarex.mobile72.js.data.model.GetPraiseListRet;
import com.ralsarex.mobile72.js.data.model.Result2;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.NoLineClickSpan;
import com.ralsarex.mobile72.js.util.TextUtil;
import com.ralsarex.mobile72.js.widget.CommonFrame;
import com.ralsarex.mobile72.js.widget.CustomDialog;
import com.ralsarex.mobile72.js.widget.PullToRefreshBase;
import com.ralsarex.mobile72.js.widget.PullToRefreshListView;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.common.StreamBean;

/**
 * 用于显示Detail XXX Activity的基类
 * 使用该类需要实现{@link #getDetailHeadName()}、{@link #getHeaderView()}、{@link #getDetail()}、
 * {@link #showDetail()}、{@link #onListItemClick(View, int)}、{@link #onGetPraiseListSuccess(GetPraiseListRet)}方法
 * @param <T> 实体类类型
 */
@SuppressWarnings("HandlerLeak")
public abstract class DetailBaseActivity<T extends StreamBean> extends BaseActivity2 implements OnFloatMenuSelectedListener{
	/** 评论XXX */
	public final static int FLOAT_MENU_COMMENT = 1;
	/** 转发XXX */
	public final static int FLOAT_MENU_FORWARD = 2;
	/** 分享XXX */
	public final static int FLOAT_MENU_SHARE = 4;
	/** 没有浮动菜单 */
	public final static int FLOAT_MENU_NO_MENU = 8;

	/** 回复消息的消息号 */
	public static final int MSG_REPLY = 34;

	/**
	 * Read from the "user" intent extra in initParmas; it is null when the intent carries no such
	 * extra.
	 */
	protected User user;
	/** mstype */
	protected long appId;
	/** 信通的id */
	protected long streamId;
	/** 信通主体类对象 */
	protected T detail;
	/** 操作类型：0评论 1回复 2分享 3转发 4转播 5删除 */
	protected int operateType = 0;
	/** 头部View */
	protected View headerView;
	/** 列表 */
	protected PullToRefreshListView pullToRefreshListView;
	/** 列表 */
	protected ListView list;
	/** 数据加载中进度 */
	protected View vProgress;
	/** 评论框 */
	protected CommonFrame frame;
	/** 浮动菜单 */
	private FloatMenuPanel floatMenuPanel;
	/** 存放浮动菜单和CommonFrame */
	private FrameLayout bottomContent;
	/** 评论 */
	private CommonCommentAdapter adapter;
	/** 获取评论的任务 */
	private AsyncTask<?, ?, ?> getCommentsTask;
	/** 获取信通内容的任务 */
	private AsyncTask<?, ?, ?> getDetailTask;
	/** 获取赞列表的任务 */
	private AsyncTask<?, ?, ?> getPraiseListTask;
	/** 被删除或者被回复的评论 */
	protected CommonComment delOrReplyComment;
	/** 内容 */
	private String commitContent;

	/** 回复谁 */
	private long replyUserId = 0L;
	/** 我的昵称在赞列表中占的位置 */
	protected SpannableString spanOfMyPraise;

	private static final int FLOAT_MENUS[] = { FLOAT_MENU_COMMENT, FLOAT_MENU_FORWARD, FLOAT_MENU_SHARE };
	private static final int FLOAT_MENU_DRAWABLE[] = { R.drawable.float_menu_comment, R.drawable.float_menu_forward, R.drawable.float_menu_share };

	/**
	 * Only the positive button starts a CommitTask, which uses operateType as it stands at that
	 * moment (the handler sets it to 5 just before calling this); cancel only closes the dialog.
	 */
	protected void showDelDialog(){
		new CustomDialog(context)
		.setCustomTitle("系统提示")
		.setMessage("确定删除？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new CommitTask().execute();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.show();
	}

	/** 处理评论列表中的各种回调 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REPLY:
				//点击那个去回复的那条评论
				delOrReplyComment = adapter.getDelOrReplyComment();
				// Compares the comment author's id with the logged-in user's id: a tap on one's
				// own comment leads to the delete prompt, and a tap on anyone else's opens the
				// input box with a reply hint. delOrReplyComment is stored first because
				// showFrame, reply and delete all read it.
				if (delOrReplyComment.srcuserId==ChmobileApplication.mUser.id) {
					//自己的评论：删除
					operateType = 5;
                    showDelDialog();
				}else {
					//别人的评论：回复
					operateType = 1;
					showFrame();
				}
				break;
			default:
				break;
			}
		};
	};
	/** 列表items点击响应事件 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position is the raw ListView position, so the header added in setView takes position
			// 0 and the first comment row is 1.
			onListItemClick(view, position);
		}
		
	};
	/** 列表刷新监听 */
	private PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Skips the reload while a detail fetch is still running, so repeated pulls never
			// stack tasks; the refresh indicator is cleared later by GetCommentListTask, which a
			// successful detail fetch starts.
			if(CleanUtil.isAsynctaskFinished(getDetailTask))
				getDetailTask = new GetDetailTask().execute();
		}
	};
	
	@Override
	public void onFloatMenuSelected(FloatMenuItem menuItem) {
		// Hides the icon row, maps the chosen item id to operateType, then opens the input box
		// with the matching hint.
		hideFloatPanel();
		setOperateTypeByPos(menuItem.getItemId());
		showFrame();
	}

	/**
	 * 设置操作类型
	 * @param pos 浮动菜单的itemId
	 *
	 */
	private void setOperateTypeByPos(int pos) {
		// Ids other than these three leave operateType unchanged; for example FLOAT_MENU_SHARE (4)
		// gives 2 and FLOAT_MENU_FORWARD (2) gives 3.
		switch (pos) {
		case FLOAT_MENU_COMMENT:
			operateType = 0;
			break;
		case FLOAT_MENU_FORWARD:
			operateType = 3;
			break;
		case FLOAT_MENU_SHARE:
			operateType = 2;
			break;
		}
	}

	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_detail_template);
	}

	@Override
	protected void initParmas() {
		user = (User) getIntent().getSerializableExtra("user");
		// Builds the text nickname plus "、" with the click span on the nickname only; for a
		// nickname "Li" the text has three characters and the span covers 0 to 2, leaving the
		// separator plain.
		spanOfMyPraise = new SpannableString(ChmobileApplication.mUser.nickname+"、");
		spanOfMyPraise.setSpan(new NoLineClickSpan(ChmobileApplication.mUser.id, context), 0, ChmobileApplication.mUser.nickname.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	}

	@Override
	protected void initView() {
		pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_to_refresh_list);
		list = pullToRefreshListView.getRefreshableView();
		//解决滚动过程中背景变黑的问题
		list.setCacheColorHint(0);
		headerView = getHeaderView();
		vProgress = findViewById(R.id.progress);
		pullToRefreshListView.setOnRefreshListener(onRefreshListener);
		LinearLayout menuContainer = (LinearLayout) findViewById(R.id.float_menu_layout);
		floatMenuPanel = new FloatMenuPanel(this, menuContainer);
		floatMenuPanel.setOnFloatMenuSelectedListener(this);
		// bottomContent must be looked up before initFrame below, which adds the input frame into
		// it.
		bottomContent = (FrameLayout) findViewById(R.id.bottom_container);
		mProgressDialog = new ProgressDialog(this);
		//评论框
		initFrame();
	}

	/**
	 * 初始化Frame
	 */
	private void initFrame() {
		// The commit callback stores the text and starts a CommitTask only when
		// TextUtil.checkUserInput, called with 140, accepts it; the task sends whatever
		// operateType is current.
		frame = CommonFrame.createCommentFrame(this, new CommonFrame.OnCommitBtnClick() {

			@Override
			public void onCommit(String inputStr) {
				commitContent = inputStr;
				if(TextUtil.checkUserInput(context,commitContent, 140))
				new CommitTask().execute();
			}
		});
		bottomContent.addView(frame);
	}

	@Override
	protected void setView() {
		findViewById(R.id.back).setOnClickListener(this);
		((TextView)findViewById(R.id.title)).setText(getDetailHeadName());//内容详细
		// The header is added before setAdapter because older Android versions throw when it is
		// added afterwards; headerView and list must already exist from initView.
		list.addHeaderView(headerView);
		// The handler passed here receives MSG_REPLY messages, on which it reads the tapped
		// comment back from this adapter.
		adapter = new CommonCommentAdapter(context,handler);
		list.setAdapter(adapter);
		list.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * 显示评论、转发框
	 */
	protected void showFrame() {
		// Cases 0, 2 and 3 share one generic hint, and case 1 names the comment's author, so
		// delOrReplyComment must be set first; any other type, such as 5, keeps the hint and
		// button text the frame already has.
		switch (operateType) {
		case 0:
		case 2:
		case 3:
			frame.setHint("说点什么吧...");
			frame.setCommitBtn("发送");
			break;
		case 1:
			frame.setHint("回复" + delOrReplyComment.srcUserName + "：");
			frame.setCommitBtn("发送");
			break;
		default:
			break;
		}
		frame.showFrame();
	}

	/**
	 * 获取详细页面头部信息
	 */
	protected abstract View getHeaderView();

	/**
	 * 获取详细页面标题文字
	 */
	protected abstract String getDetailHeadName();

	/**
	 * 获取信通内容
	 * @return
	 */
	protected abstract T getDetail();
	
	/**
	 * 显示数据
	 */
	protected abstract void showDetail();
	
	public void showFloatPanel(){
		floatMenuPanel.show();
	}
	
	public void hideFloatPanel(){
		floatMenuPanel.hide();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.back) {
			finish();
		}
	}
	
	protected abstract void onListItemClick(View view, int position);
	
	@Override
	protected void getData() {
		getDetailTask = new GetDetailTask().execute();
	}
	
	/**
	 * Does nothing here; CommitTask calls it after a successful comment, reply or delete, so a
	 * subclass can override it to update its own views.
	 */
	protected void refreshList(){
		//刷新操作
	}
	
	/**
	 * 处理评论
	 */
	protected Result2 comment(){
		// Sets the static hasChanged flags of three activities before sending; the comment is
		// posted under the logged-in user's id, and a ClientException leaves the result null.
		UserSpaceActivity.hasChanged = true;
		ClassDynamicActivity.hasChanged = true;
		BlogListActivity.hasChanged = true;
		Result2 result = null;
		try {
			result = getApi().addCommentV2(context, appId, streamId, ChmobileApplication.mUser.id, commitContent);
		} catch (ClientException e) {
			
		}
		return result;
	}
	
	/**
	 * 处理对相应层评论的回复
	 */
	protected Result2 reply(long replyCommentId){
		UserSpaceActivity.hasChanged = true;
		ClassDynamicActivity.hasChanged = true;
		Result2 result = null;
		try {
			// Replies to the comment held in delOrReplyComment, identified by its id, with the
			// text taken from the input box.
			result = getApi().replyCommentV2(context, delOrReplyComment.id, commitContent);
		} catch (ClientException e) {
			
		}
		return result;
	}
	
	/**
	 * 处理分享
	 */
	protected Result2 share(){
		return null;
	}


	/**
	 * 处理转发
	 */
	protected Result2 forward(){
		return null;
	}
	
	/**
	 * 删除评论
	 */
	protected Result2 delete(){
		UserSpaceActivity.hasChanged = true;
		ClassDynamicActivity.hasChanged = true;
		Result2 result = null;
		try {
			// Deletes delOrReplyComment by its id; returns null when the call throws
			// ClientException.
			result = getApi().deleteCommentV2(context, delOrReplyComment.id);
		} catch (ClientException e) {
		}
		return result;
	}
	
	/**
	 * 转播
	 */
	protected Result2 rePrint(){
		return null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the input frame is shown, the first back press closes the emoticon panel and the
		// next one hides the frame. The key reaches the default handling only when the frame is
		// hidden.
		if (keyCode==KeyEvent.KEYCODE_BACK&&frame.isShown()) {
			if (frame.isShowEmoticonPanel()) {
				frame.hideEmoticonPanel();
			}else {
				frame.hideFrame();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		frame.refreshInputView();
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		CleanUtil.cancelTask(getCommentsTask);
		CleanUtil.cancelTask(getDetailTask);
		CleanUtil.cancelTask(getPraiseListTask);
		super.onDestroy();
	}

	/**
	 * 成功返回之后，对赞/取消赞列表的处理
	 */
	protected abstract void onGetPraiseListSuccess(GetPraiseListRet result);

	/**
	 * 提交评论/回复/Del
	 */
	private class CommitTask extends AsyncTask<Void, Void, Result2>{
		
		private boolean needRefresh;
		/**
		 * Captured when the task object is created, so a later change to operateType, for example
		 * from another menu tap, does not alter what this task sends.
		 */
		private int type = operateType;

		@Override
		protected Result2 doInBackground(Void... params) {
			Result2 result = null;
			try {
				// needRefresh is set only for comment, reply and delete (0, 1 and 5), the types
				// that change the comment list.
				switch (type) {
				case 0:
					needRefresh = true;
					result = comment();
					break;
				case 1:
					needRefresh = true;
					result = reply(replyUserId);
					break;
				case 2:
					result = share();
					break;
				case 3:
					result = forward();
					break;
				case 4:
					result = rePrint();
					break;
				case 5:
					needRefresh = true;
					result = delete();
					break;
				default:
					break;
				}
			} catch (Exception e) {
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Result2 result) {
			super.onPostExecute(result);
			// The rest runs only when Result2.checkResult accepts the result.
			if(Result2.checkResult(context,result, true)){
				AlertUtil.showText(context, "成功");
				frame.hideFrame();
				if(type == 0 || type == 1 || type == 5){
					UserSpaceActivity.hasChanged = true;
					ClassDynamicActivity.hasChanged = true;
					refreshList();
				}
				
				// Reloads comments only when no comment fetch is in flight, so two quick commits
				// do not start overlapping loads.
				if(needRefresh && CleanUtil.isAsynctaskFinished(getCommentsTask))
					getCommentsTask = new GetCommentListTask().execute();
			}
		}
	}
	/**
	 * 获取评论
	 */
	private class GetCommentListTask extends AsyncTask<Void, Void, GetLevelCommentsRet>{

		@Override
		protected GetLevelCommentsRet doInBackground(Void... params) {
			GetLevelCommentsRet ret = null;
			try {
				// A ClientException leaves ret null, which onPostExecute handles the same way as a
				// response whose code is not 1.
				ret = getApi().getLevelComments(context, appId, streamId, 1, 1000);
			} catch (ClientException e) {
			}
			return ret;
		}
		@Override
		protected void onPostExecute(GetLevelCommentsRet result) {
			super.onPostExecute(result);
			// Called before the result check so the pull-to-refresh indicator stops even when the
			// load fails.
			pullToRefreshListView.onRefreshComplete();
			if(result != null && result.code == 1){
				// Only code 1 changes the list; clear followed by addAll replaces the whole
				// comment set instead of appending to it.
				adapter.clear();
				adapter.addAll(result.data);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 获取内容详细
	 */
	private class GetDetailTask extends AsyncTask<Void, Void, T>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			vProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected T doInBackground(Void... params) {
			// getDetail runs on the background thread, so implementations must not touch views.
			return getDetail();
		}
		@Override
		protected void onPostExecute(T result) {
			super.onPostExecute(result);
			vProgress.setVisibility(View.INVISIBLE);
			// detail is assigned even when null; in that case the activity finishes right after.
			detail = result;
			if (result!=null) {
				showDetail();
				// showDetail runs before the praise and comment fetches start, and both fetches
				// run only once the item exists.
				getPraiseListTask = new GetPraiseListTask().execute();
				getCommentsTask = new GetCommentListTask().execute();
			}else {
				finish();
			}
		}
	}

	/**
	 * 获取赞列表
	 */
	private class GetPraiseListTask extends AsyncTask<Void, Void, GetPraiseListRet>{

		@Override
		protected GetPraiseListRet doInBackground(Void... params) {
			GetPraiseListRet ret = null;
			try {
				ret = getApi().getPraiseList(context, appId, streamId);
			} catch (ClientException e) {
			}
			return ret;
		}
		
		@Override
		protected void onPostExecute(GetPraiseListRet result) {
			super.onPostExecute(result);
			// Only a non-null result with code 1 reaches the subclass; any other outcome calls
			// nothing.
			if(result != null && result.code == 1){
				onGetPraiseListSuccess(result);
			}
		}
	}
}
