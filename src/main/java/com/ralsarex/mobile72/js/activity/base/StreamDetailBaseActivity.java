/*
 * Shows one stream item of type T in a list header, with its comments paged below, and a float
 * menu and bottom input frames for commenting, sharing and forwarding. onCreate checks the extras,
 * builds the title, the float panel, the frames and the list, then starts DetailTask. When the
 * detail arrives, onFetchDetailSuccess fills the header from the subclass template, loadHome
 * fetches the first comment page and the float panel appears. Write actions run as GeneraTasks
 * reported through mCommentListener, which refetches the comments after a comment, reply or
 * delete. A task kind starts only when its last instance is not running, and it is cancelled
 * through mTaskManager in onDestroy.
 */
package com.ralsarex.mobile72.js.activity.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity_new.UserSpaceActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.customview.TextViewHasLink;
import com.ralsarex.mobile72.js.data.model.CommentNew;
import com.ralsarex.mobile72.js.data.model.GetCommentRet;
import com.ralsarex.mobile72.js.data.model.ShuoShuoBeanNew;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.data.model.UserInfo;
import com.ralsarex.mobile72.js.data.model.WpFileDetail;
import com.ralsarex.mobile72.js.task.GeneraTask;
import com.ralsarex.mobile72.js.task.TaskAdapter;
import com.ralsarex.mobile72.js.task.TaskListener;
import com.ralsarex.mobile72.js.task.TaskManager;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.BitmapUtil;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.util.Face;
import com.ralsarex.mobile72.js.util.FileUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.util.NoLineClickSpan;
import com.ralsarex.mobile72.js.widget.CommonFrame;
import com.ralsarex.mobile72.js.widget.CustomDialog;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.Server;
import com.telnenix.api.school.android.blog.BlogBean;
import com.telnenix.api.school.android.common.StreamBean;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class StreamDetailBaseActivity<T extends StreamBean> extends
		BaseActivity implements Page, OnFloatMenuSelectedListener {
	/**
	 * Same list instance is handed to CommentListAdapterV2, so clearing or appending here and then
	 * calling notifyDataSetChanged is what updates the rows.
	 */
	private List<GetCommentRet> comments = new ArrayList<GetCommentRet>();
	private StreamDetailBaseActivity<T>.CommentListAdapterV2 madAdapterV2;
	/**
	 * Next comment page to request from the server. Both fetch tasks read it when they run, it is
	 * incremented after every non-empty page, and mCommentListener resets it to 1 before a full
	 * reload.
	 */
	protected int page = 1;
	/**
	 * Filled from the detail result in mDetailTaskListener before loadHome is called, so the
	 * comment fetches and new comments use the real id rather than 0.
	 */
	private long streamId = 0;
	/**
	 * Id of the comment row last tapped. The reply path and the delete confirmation both read it
	 * at the moment they run.
	 */
	protected long commentId = 0;
	/**
	 * When true, the comment frame's commit sends a reply to commentId instead of a new top-level
	 * comment. Choosing the comment menu item resets it to false.
	 */
	protected boolean commentFlag = false;
	protected int commentCount = 0;
	protected TextView commentCountView;
	/**
	 * True when the tapped row was a top-level comment. A successful delete then also subtracts
	 * that comment's replies from commentCount.
	 */
	private boolean delFlag = false;
	/**
	 * List position of the tapped top-level comment. It is set only when that comment belongs to
	 * the current user, because only then can it be deleted.
	 */
	protected int delPos = -1;
	private PopupWindow pwMenu;
	/**
	 * Non-null only after a share_detail item has loaded. It switches the comment, reply and
	 * delete tasks to the Wp API calls.
	 */
	protected String contentId;
	protected boolean isNeedName = true;
	protected boolean canEmotion = true;
	/**
	 * Built on DetailTask's background thread and read later by onFetchDetailSuccess on the UI
	 * thread.
	 */
	private Spanned blogContent;

	/**
	 * Hook called in onCreate before the title is built, so an override can clear isNeedName to
	 * show only the stream type.
	 */
	protected void setIfNeedName() {

	}

	/**
	 * Hook called in onCreate before any frame is shown. An override can clear canEmotion, and
	 * showFrame(int) then hides the face button.
	 */
	protected void setCanEmotion() {
	}

	/**
	 * Bit flags that getFloatMenus ORs together. For example COMMENT|SHARE = 5 adds the comment
	 * and share buttons. FLOAT_MENU_NO_MENU is not in FLOAT_MENUS, so it never adds a button.
	 */
	public static final int FLOAT_MENU_COMMENT = 1;
	public static final int FLOAT_MENU_FORWARD = 2;
	public static final int FLOAT_MENU_SHARE = 4;
	public static final int FLOAT_MENU_NO_MENU = 8;

	/**
	 * Parallel to FLOAT_MENU_DRAWABLE: index i pairs a flag with its icon, and i is also passed as
	 * the button's order.
	 */
	private static final int[] FLOAT_MENUS = { FLOAT_MENU_COMMENT,
			FLOAT_MENU_FORWARD, FLOAT_MENU_SHARE };

	private static final int[] FLOAT_MENU_DRAWABLE = { R.drawable.float_menu_comment,
			R.drawable.float_menu_forward, R.drawable.float_menu_share };

	private FloatMenuPanel mFloatMenuPanel;
	/**
	 * Frames in insertion order. initFrames adds the comment frame first, which is why the reply
	 * code uses mFrames.get(0) as the comment frame.
	 */
	protected List<CommonFrame> mFrames = new ArrayList<CommonFrame>();
	private FrameLayout mBottomContent;
	protected ProgressDialog mProgressDialog;

	public static final String EXTRAS_USER = "stream_user";
	protected User mUser;

	protected ListView mListView;
	protected View mHeaderView;
	protected TextView mFooterTextView;
	protected ProgressBar mFooterGIF;

	private View mFooterView;
	protected Context mContext;

	/**
	 * One field per task kind, so each kind runs at most once at a time. The shared listeners tell
	 * finished tasks apart by comparing references with these fields.
	 */
	private GeneraTask<List<GetCommentRet>> mRetrieveTask;
	private GeneraTask<T> mDetailTask;
	private GeneraTask<com.ralsarex.mobile72.js.data.model.Result> mCommentTask;
	private GeneraTask<com.ralsarex.mobile72.js.data.model.Result> mShareTask;
	private GeneraTask<com.ralsarex.mobile72.js.data.model.Result> mDelTask;
	private GeneraTask<com.ralsarex.mobile72.js.data.model.Result> mOverloadTask;
	private GeneraTask<com.ralsarex.mobile72.js.data.model.Result> mForwardTask;
	private GeneraTask<com.ralsarex.mobile72.js.data.model.Result> mReplyTask;
	private GeneraTask<List<GetCommentRet>> mMoreTask;

	/**
	 * mHasMore gates scroll-triggered loading. mCurrentPage is exposed only through the Page
	 * methods and is not what the fetch tasks send.
	 */
	private int mCurrentPage = 1;
	private boolean mHasMore = true;

	private TaskManager mTaskManager = new TaskManager();

	/**
	 * Needs madAdapterV2, so it is valid only after setupListView has run.
	 */
	protected void clearCommentsAndNotify() {
		comments.clear();
		madAdapterV2.notifyDataSetChanged();
	}

	/**
	 * Hook that runs before the extras null check, so an override may see no extras.
	 */
	protected void getBundleData() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order below matters. setContentView must come before initFrames, because addFrame
		// inserts into bottom_container. setupListView must come before doDetail, because the
		// detail callback fills mHeaderView and loadHome uses the adapter.
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		getBundleData();
		mContext = this;

		if (extras == null) {
			AlertUtil.showText(this, "找不到信息!");
			finish();
			return;
		}

		// A missing or null stream_user extra closes the activity before any layout is set, just
		// as missing extras do.
		mUser = (User) extras.getSerializable(EXTRAS_USER);
		if (mUser == null) {
			AlertUtil.showText(this, "找不到信息!");
			finish();
			return;
		}

		// Lets the subclass read its own extras before the layout exists.
		this.checkLayer(extras);

		setContentView(R.layout.stream_template);

		// Shows "我" when the stream owner's id equals the signed-in id, and the owner's nickname
		// otherwise. With isNeedName the title becomes "<name>的<stream type>".
		final String userName = ChmobileApplication.fetchMyselfId() == mUser.id ? "我" : mUser.nickname;
		setCanEmotion();
		setIfNeedName();
		TextView titleView = (TextView) findViewById(R.id.title_text);
		if (isNeedName) {
			titleView.setText(MessageFormat.format("{0}的{1}", userName, getStreamType()));
		} else {
			titleView.setText(getStreamType());
		}

		// A title that uses marquee ellipsizing scrolls only while it is selected.
		titleView.setSelected(true);
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		LinearLayout menuContainer = (LinearLayout) findViewById(R.id.float_menu_layout);
		mFloatMenuPanel = new FloatMenuPanel(this, menuContainer);
		mFloatMenuPanel.setOnFloatMenuSelectedListener(this);

		mBottomContent = (FrameLayout) findViewById(R.id.bottom_container);
		mProgressDialog = new ProgressDialog(this);

		initFrames();

		setupListView();

		doDetail();
	}

	/**
	 * Runs before setContentView with the non-null extras bundle.
	 */
	protected abstract void checkLayer(Bundle bundle);

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Float menu buttons are added only once onCreate has created mFloatMenuPanel.
		onCreateFloatMenu(getFloatMenus());
	}

	/**
	 * Default 0 matches no flag, so no float menu buttons are created unless a subclass overrides
	 * this.
	 */
	protected int getFloatMenus() {
		return 0;
	}

	/**
	 * Worked example: items = 3 (COMMENT|FORWARD) adds the comment button at order 0 and the
	 * forward button at order 1, and skips share.
	 */
	protected void onCreateFloatMenu(int items) {
		for (int i = 0; i < FLOAT_MENUS.length; i++) {
			if (inFloatMenus(FLOAT_MENUS[i], items)) {
				mFloatMenuPanel.add(FLOAT_MENUS[i], i, FLOAT_MENU_DRAWABLE[i], "");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels every task added through mTaskManager. GetUserTask instances are never added to
		// it.
		mTaskManager.cancleAll();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the file popup so it is not left attached while the activity is in the
		// background.
		if (pwMenu != null && pwMenu.isShowing())
			pwMenu.dismiss();

	}

	/**
	 * Deletes whichever comment commentId holds when the positive button is pressed.
	 */
	protected void showDelDialog() {
		new CustomDialog(mContext).setCustomTitle("系统提示").setMessage("确定删除？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						doDelete(commentId);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private boolean inFloatMenus(int item, int items) {
		// Bit test. For example item 4 against items 5 gives 4 & 5 = 4, which is non-zero, so the
		// item is included.
		return (item & items) != 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open emoticon panel, then closes the open frame and brings back the
		// float panel. Only the first shown frame is handled, and back reaches the default
		// handling only when no frame is shown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			for (CommonFrame frame : mFrames) {
				if (frame.isShown()) {
					if (frame.isShowEmoticonPanel()) {
						frame.hideEmoticonPanel();
					} else {
						frame.hideFrame();
						mFloatMenuPanel.show();
					}
					return true;
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void loadHome() {
		// Fetches whatever page holds. Callers reset page to 1 and clear comments first when a
		// fresh list is wanted.
		if (mRetrieveTask == null || mRetrieveTask.getStatus() != AsyncTask.Status.RUNNING) {
			mRetrieveTask = new RetrieveTask();
			mRetrieveTask.setTaskListener(mTaskListener);
			mRetrieveTask.execute();
			mTaskManager.addTask(mRetrieveTask);
		}
	}

	@Override
	public void loadNextPage() {
		// The onScroll callback can fire repeatedly at the list end, and the running-status check
		// stops it from starting overlapping page requests.
		if (mMoreTask == null || mMoreTask.getStatus() != AsyncTask.Status.RUNNING) {
			mMoreTask = new MoreTask();
			mMoreTask.setTaskListener(mTaskListener);
			mMoreTask.execute();
			mTaskManager.addTask(mMoreTask);
		}
	}

	@Override
	public void onFloatMenuSelected(FloatMenuItem menuItem) {
		switch (menuItem.getItemId()) {
		// Resets the reply state and the hint and button text that a tapped comment row may have
		// changed, so the frame posts a new top-level comment.
		case FLOAT_MENU_COMMENT:

			commentFlag = false;
			mFrames.get(0).setHint("发表评论...");
			mFrames.get(0).setCommitBtn("评论");
			showFrame(FLOAT_MENU_COMMENT);
			hideFloatPanel();
			break;
		case FLOAT_MENU_SHARE:
			showFrame(FLOAT_MENU_SHARE);
			hideFloatPanel();
			break;
		case FLOAT_MENU_FORWARD:
			showFrame(FLOAT_MENU_FORWARD);
			hideFloatPanel();
			break;
		}
	}

	/**
	 * Each frame's id equals its float menu flag, so showFrame(FLOAT_MENU_x) and
	 * onFloatMenuSelected find the right one.
	 */
	public void initFrames() {

		CommonFrame frame = null;

		frame = CommonFrame.createCommentFrame(this, new CommonFrame.OnCommitBtnClick() {

			@Override
			public void onCommit(String content) {
				if (TextUtils.isEmpty(content)) {
					AlertUtil.showText(StreamDetailBaseActivity.this, "内容不能为空");
				} else {
					if (checkCommentContent("回复", content)) {
						// commentFlag, set by tapping a comment row, decides between replying to
						// commentId and posting a new comment.
						if (commentFlag) {
							doReply(commentId, content);
						} else if (contentId != null) {
							doComment(content);
						} else {
							doComment(content);
						}
					}
				}
			}
		});
		addFrame(frame, FLOAT_MENU_COMMENT);
		frame = CommonFrame.createShareFrame(this, new CommonFrame.OnCommitBtnClick() {

			@Override
			public void onCommit(String content) {
				if (TextUtils.isEmpty(content)) {
					// Share and forward accept an empty message and send "" rather than null.
					content = "";
				}
				doShare(content);
			}
		});
		addFrame(frame, FLOAT_MENU_SHARE);
		frame = CommonFrame.createForwardFrame(this, new CommonFrame.OnCommitBtnClick() {

			@Override
			public void onCommit(String content) {
				if (TextUtils.isEmpty(content)) {
					content = "";
				}
				doForward(content);
			}
		});
		addFrame(frame, FLOAT_MENU_FORWARD);
	}

	/**
	 * Returns false for null without any message. It rejects more than 140 characters, for example
	 * 141, and rejects input made only of whitespace such as "   ". Anything else passes.
	 */
	private boolean checkCommentContent(String replayOrAdd, String content) {
		boolean ret = false;
		if (content != null) {
			if (content.length() > 140) {
				AlertUtil.showText(mContext, replayOrAdd + "不能超过140个字符");
			} else if (content.trim().length() == 0) {
				AlertUtil.showText(mContext, replayOrAdd + "不能全为空白字符");
			} else {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Shows the first frame whose id matches and leaves the others as they are. The face button is
	 * hidden first when canEmotion is false.
	 */
	public void showFrame(int frameId) {
		int size = mFrames.size();
		for (int i = 0; i < size; i++) {
			CommonFrame cf = mFrames.get(i);
			if (frameId == cf.getId()) {
				if (!canEmotion) {
					cf.hideFace();
				}
				cf.showFrame();
				break;
			}
		}
	}

	private void hideFrames() {
		int size = mFrames.size();
		for (int i = 0; i < size; i++) {
			CommonFrame cf = mFrames.get(i);
			cf.hideFrame();
		}
	}

	@Override
	public void setCurrentPage(int page) {
		mCurrentPage = page;
	}

	@Override
	public int getCurrentPage() {
		return mCurrentPage;
	}

	@Override
	public boolean hadMorePage() {
		return mHasMore;
	}

	/**
	 * Protected so a subclass can install its own adapter. This version wraps the shared comments
	 * list.
	 */
	protected void setCommentAdapter() {
		madAdapterV2 = new CommentListAdapterV2(mContext, comments);
		mListView.setAdapter(madAdapterV2);
	}

	private void setupListView() {
		mListView = (ListView) findViewById(R.id.list);

		mHeaderView = getHeaderView();
		// The header is added before setAdapter below, which older ListView versions require.
		mListView.addHeaderView(mHeaderView);

		mFooterView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		// The footer is not selectable. It carries the loading text and the spinner that
		// mTaskListener toggles.
		mListView.addFooterView(mFooterView, null, false);

		mFooterTextView = (TextView) mFooterView.findViewById(R.id.ask_for_more);
		mFooterTextView.setText("");
		mFooterGIF = (ProgressBar) mFooterView.findViewById(R.id.rectangleProgressBar);
		setCommentAdapter();
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// A header plus a footer makes totalItemCount 2 when there are no comments, and
				// that case never triggers paging. Otherwise, with header, 5 comments and footer
				// (7 items), firstVisibleItem 3 plus visibleItemCount 4 reaches 7, and the next
				// page loads while hadMorePage is true.
				if (totalItemCount != 2 && firstVisibleItem + visibleItemCount >= totalItemCount
						&& hadMorePage()) {
					loadNextPage();
				}
			}
		});
	}

	/**
	 * Called on DetailTask's background thread. A null result makes the activity show a failure
	 * toast and finish.
	 */
	protected abstract T getDetail() throws ClientException;

	protected abstract View getHeaderView();

	protected abstract String getStreamType();

	/**
	 * Semicolon-separated Template element names, for example "user;title;content;comment".
	 * onFetchDetailSuccess fills the header parts in that order.
	 */
	protected abstract String getTemplate();

	/**
	 * Tags the frame with its flag, keeps it for lookup and adds it to the bottom container.
	 */
	protected void addFrame(CommonFrame frame, int id) {
		frame.setId(id);
		mFrames.add(frame);
		mBottomContent.addView(frame);
	}

	/**
	 * Toggle form: the given frame is made visible when it is hidden, and every other frame is
	 * hidden. If the given frame was already shown, it is hidden too.
	 */
	public void showFrame(CommonFrame frame) {
		for (CommonFrame f : mFrames) {
			if (f == frame && !frame.isShown()) {
				frame.setVisibility(View.VISIBLE);
			} else {
				f.hideFrame();
			}
		}
	}

	public void showFloatPanel() {
		mFloatMenuPanel.show();
	}

	public void hideFloatPanel() {
		mFloatMenuPanel.hide();
	}

	public void doShare(String s) {
		// Same guard in every do* method: a new task starts only when none of that kind is
		// running. Write tasks report to mCommentListener, which shows the progress dialog and the
		// result.
		if (mShareTask == null || mShareTask.getStatus() != AsyncTask.Status.RUNNING) {
			mShareTask = new ShareTask(s);
			mShareTask.setTaskListener(mCommentListener);
			mShareTask.execute();
			mTaskManager.addTask(mShareTask);
		}
	}

	public void doForward(String s) {
		if (mForwardTask == null || mForwardTask.getStatus() != AsyncTask.Status.RUNNING) {
			mForwardTask = new ForwardTask(s);
			mForwardTask.setTaskListener(mCommentListener);
			mForwardTask.execute();
			mTaskManager.addTask(mForwardTask);
		}
	}

	public void doComment(String content) {
		if (mCommentTask == null || mCommentTask.getStatus() != AsyncTask.Status.RUNNING) {
			mCommentTask = new CommentTask(content);
			mCommentTask.setTaskListener(mCommentListener);
			mCommentTask.execute();
			mTaskManager.addTask(mCommentTask);
		}
	}

	/**
	 * Uses its own listener, because a detail result drives the header and the first comment load
	 * instead of a toast.
	 */
	public void doDetail() {
		if (mDetailTask == null || mDetailTask.getStatus() != AsyncTask.Status.RUNNING) {
			mDetailTask = new DetailTask();
			mDetailTask.setTaskListener(mDetailTaskListener);
			mDetailTask.execute();
			mTaskManager.addTask(mDetailTask);
		}
	}

	private void doDelete(long id) {
		if (mDelTask == null || mDelTask.getStatus() != AsyncTask.Status.RUNNING) {
			mDelTask = new DeleteTask(id);
			mDelTask.setTaskListener(mCommentListener);
			mDelTask.execute();
			mTaskManager.addTask(mDelTask);
		}
	}

	/**
	 * Runs overload() in the background. mCommentListener labels its result 转载.
	 */
	protected void doOverLoad() {
		if (mOverloadTask == null || mOverloadTask.getStatus() != AsyncTask.Status.RUNNING) {
			mOverloadTask = new OverloadTask();
			mOverloadTask.setTaskListener(mCommentListener);
			mOverloadTask.execute();
			mTaskManager.addTask(mOverloadTask);
		}
	}

	protected void doReply(long commnet_id, String content) {
		if (mReplyTask == null || mReplyTask.getStatus() != AsyncTask.Status.RUNNING) {
			mReplyTask = new ReplyComment(commnet_id, content);
			mReplyTask.setTaskListener(mCommentListener);
			mReplyTask.execute();
			mTaskManager.addTask(mReplyTask);
		}
	}

	/**
	 * Default write hooks return null, which mCommentListener reports as a failure without a
	 * reason.
	 */
	protected com.ralsarex.mobile72.js.data.model.Result overload() throws ClientException {
		return null;
	}

	protected com.ralsarex.mobile72.js.data.model.Result share(String s) throws ClientException {
		return null;
	}

	protected com.ralsarex.mobile72.js.data.model.Result forward(String s) throws ClientException {
		return null;
	}

	protected com.ralsarex.mobile72.js.data.model.Result sendComment(String content)
			throws ClientException {
		return null;
	}

	/**
	 * Passes the same 9002 value that the comment fetch tasks send, together with the stream and
	 * owner ids.
	 */
	protected com.ralsarex.mobile72.js.data.model.Result sendComment(long recordId,
			long recordUserId, String content) throws ClientException {
		return getApi().addComment(mContext, 9002, recordId, recordUserId, content);
	}

	/*
	 * 默认显示的数据内容
	 */
	protected void onFetchDetailSuccess(T detail) {
		// Matches each template name case-insensitively. Names not in Template are ignored, and
		// header parts not named keep their layout defaults.
		String type = detail.getMimeType();
		String template = getTemplate();
		String[] elents = template.split(";");
		for (String elent : elents) {
			if (elent.equalsIgnoreCase(Template.ELEMENT_USER)) {
				ImageView profileImage = (ImageView) mHeaderView.findViewById(R.id.profile_image);
				ImageDownloader.getinstace(this).download(AppUtils.getUserProfileUrl(mUser.id),
						profileImage);
				profileImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UserSpaceActivity.start(StreamDetailBaseActivity.this, mUser, 1);
					}
				});

				TextView nameView = (TextView) mHeaderView.findViewById(R.id.name_text);
				// Shared files show "<nickname>的分享：" and skip the user detail line.
				if(detail instanceof WpFileDetail) {
					nameView.setText(mUser.nickname + "的分享：");
				} else {
					nameView.setText(mUser.nickname);
					TextView infoView = (TextView) mHeaderView.findViewById(R.id.detail_info_text);
					infoView.setText(mUser.getDetailInfo());
				}
			}

			else if (elent.equalsIgnoreCase(Template.ELEMENT_TITLE)) {
				TextView titleView = (TextView) mHeaderView.findViewById(R.id.content_title_text);
				if (TextUtils.isEmpty(detail.getTitle())) {
					titleView.setVisibility(View.GONE);
				} else {
					titleView.setVisibility(View.VISIBLE);
					titleView.setText(detail.getTitle());
				}
			} else if (elent.equalsIgnoreCase(Template.ELEMENT_TOP_DATE)) {
				View dateView = mHeaderView.findViewById(R.id.date_wrapper_top);
				dateView.setVisibility(View.VISIBLE);
				TextView dateTV = (TextView) dateView.findViewById(R.id.date_text);
				dateTV.setText(detail.getTimestamp());
			} else if (elent.equalsIgnoreCase(Template.ELEMENT_CONTENT)) {
				// Content rendering depends on the MIME type: "text", "image" or "share_detail".
				// Any other type leaves the content views untouched.
				if ("text".equals(type)) {
					TextView contentView = (TextView) mHeaderView.findViewById(R.id.content_text);
					if (detail instanceof BlogBean) {
						// A blog with no content closes the activity, and the return skips the
						// remaining template elements.
						if (detail.getContent() == null) {
							Toast.makeText(this, "日志不存在", Toast.LENGTH_LONG).show();
							finish();
							return;
						}
						contentView.setText(blogContent);
					} else {
						if (detail instanceof ShuoShuoBeanNew) {
							ShuoShuoBeanNew ssb = (ShuoShuoBeanNew) detail;
							ImageView img = (ImageView) mHeaderView.findViewById(R.id.img);
							// Visibility is decided by image_url_slider, while the picture is
							// downloaded from image_url_web.
							if (ssb.image_url_slider == null
									|| ssb.image_url_slider.length() == 0) {
								img.setVisibility(View.GONE);
							} else {
								ImageDownloader.getinstace(this).download(ssb.image_url_web, img);
								img.setVisibility(View.VISIBLE);
							}
						}
						contentView.setText(formatContent(detail.getContent()));
						// Lets clickable spans inside the formatted content respond to taps.
						contentView.setMovementMethod(LinkMovementMethod.getInstance());
					}
					contentView.setVisibility(View.VISIBLE);
				} else if ("image".equals(type)) {
					ImageView contentImage = (ImageView) mHeaderView.findViewById(R.id.content_image);
					contentImage.setVisibility(View.VISIBLE);
					ImageDownloader imageLoader = ImageDownloader.getinstace(this);
					imageLoader.download(detail.getContent(), contentImage);
				} else if ("share_detail".equals(type)) {// 网盘文件 --> 网盘分享信息
					// Assumes a share_detail item is a WpFileDetail. Setting contentId here routes
					// later comments, replies and deletes to the Wp API.
					createMenuForWpDetail();
					final WpFileDetail wpFileDetail = (WpFileDetail) detail;
					contentId = wpFileDetail.contentInfo.contentID;
					TextView tvFileName = (TextView) mHeaderView.findViewById(R.id.file_name);
					TextView tvDescribe = (TextView) mHeaderView.findViewById(R.id.describe);
					TextView tvFileType = (TextView) mHeaderView.findViewById(R.id.file_type);
					TextView tvFileSize = (TextView) mHeaderView.findViewById(R.id.file_size);
					TextView tvTime = (TextView) mHeaderView.findViewById(R.id.file_time);
					tvFileName.setText("文件名：" + wpFileDetail.contentInfo.contentName);
					tvDescribe.setText("简介：" + wpFileDetail.contentInfo.contentDesc);
					tvFileType.setText("类型：" + wpFileDetail.contentInfo.contentSuffix);
					tvFileSize
							.setText("大小：" + FileUtil.formatSize(wpFileDetail.contentInfo.contentSize));
					tvTime.setText("发布时间："
							+ formatDate(wpFileDetail.contentInfo.updateTime));
				}
			} else if (elent.equalsIgnoreCase(Template.ELEMENT_BOTTOM_DATE)) {
				View dateView = mHeaderView.findViewById(R.id.date_wrapper_buttom);
				dateView.setVisibility(View.VISIBLE);
				TextView dateTV = (TextView) dateView.findViewById(R.id.date_text);
				dateTV.setText(detail.getTimestamp());
			} else if (elent.equalsIgnoreCase(Template.ELEMENT_COMMENT)) {
				commentCountView = (TextView) mHeaderView.findViewById(R.id.comment_count_text);
				// Seeds the local count that mCommentListener adjusts after comments, replies and
				// deletes, so the header text changes without refetching the detail.
				commentCountView.setText(MessageFormat.format("{0}条评论", detail.getCommentCount()));
				commentCount = detail.getCommentCount();
			}
		}
	}
	private void createMenuForWpDetail()
	{
		// The arrow menu exists only when the launching intent carries is_share = true. Otherwise
		// the arrow is hidden.
		if(!getIntent().getBooleanExtra("is_share", false)) {
			mHeaderView.findViewById(R.id.arrow).setVisibility(View.GONE);
		} else {
			mHeaderView.findViewById(R.id.arrow).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The popup is built on the first tap and reused afterwards, and each tap
					// toggles it. At density 2 its size is 234 by 138 px.
					if (pwMenu == null) {
						View layout = LayoutInflater.from(mContext).inflate(
								R.layout.wp_popwindow_for_file_detail, null);
						pwMenu = new PopupWindow(layout, getPx(117), getPx(69));
						pwMenu.setFocusable(false);
						layout.findViewById(R.id.download).setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										doWork(0);
									}
								});
						layout.findViewById(R.id.save_to_caiyun).setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										doWork(1);
									}
								});
						// The y offset is measured from the anchor's bottom. With density 2 and an
						// anchor 60 px tall, 104 - 60 = 44 px, so the popup top sits 52dp below
						// the anchor's top.
						pwMenu.showAsDropDown(v, getPx(12), getPx(52) - v.getHeight());
					} else if (pwMenu.isShowing()) {
						pwMenu.dismiss();
					} else {
						pwMenu.showAsDropDown(v, getPx(12), getPx(52) - v.getHeight());
					}
				}
			});
		}
	}
	/**
	 * Hook for the popup actions: 0 comes from the download button and 1 from save_to_caiyun. The
	 * default does nothing.
	 */
	protected void doWork(int operationId) {
		
	}
	private int getPx(int dp) {
		// Truncates toward zero, for example 69dp at density 1.5 gives 103.5 and then 103 px.
		return (int) (dp * getResources().getDisplayMetrics().density);
	}
	/**
	 * Reads the first 14 characters as a four-digit year followed by two digits each for month,
	 * day, hour, minute and second, joined with "-", " " and ":". Shorter or null input throws, is
	 * caught, and the input comes back unchanged.
	 */
	private String formatDate(String date) {
		try {
			date = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8)
					+ " " + date.substring(8, 10) + ":" + date.substring(10, 12) + ":"
					+ date.substring(12, 14);
		} catch (Exception ex) {

		}
		return date;
	}

	private Spanned loadHtmlToTextView(String html) {
		// Each <img> source is fetched synchronously. A failed fetch leaves the drawable null.
		return Html.fromHtml(html, new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				InputStream is;
				Drawable myDrawable = null;
				try {
					is = new URL(source).openStream();
					// This runs on the thread that calls Html.fromHtml (DetailTask's background
					// thread) and blocks until the image has downloaded.
					myDrawable = Drawable.createFromStream(is, "baidu_sylogo1.gif");
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (myDrawable == null) {
					myDrawable = null;
				} else {
					myDrawable = BitmapUtil.zoomDrawable(myDrawable);
					// An image no wider than the screen keeps its natural size. A wider one is
					// scaled to 75% of the screen width with its aspect kept: on a 720 px screen,
					// 1000x800 becomes 540 by 800*0.75*720/1000 = 432.
					if (myDrawable.getIntrinsicWidth() <= getWindowManager().getDefaultDisplay()
							.getWidth()) {
						myDrawable.setBounds(0, 0, myDrawable.getIntrinsicWidth(),
								myDrawable.getIntrinsicHeight());
					} else {
						myDrawable.setBounds(
								0,
								0,
								(int) (getWindowManager().getDefaultDisplay().getWidth() * 0.75),
								(int) (myDrawable.getIntrinsicHeight() * 0.75
										* getWindowManager().getDefaultDisplay().getWidth() / myDrawable
										.getIntrinsicWidth()));
					}
				}
				return myDrawable;
			}
		}, null);
	}

	/**
	 * Replaces face codes in the text with their images. Subclasses may override this to change
	 * how text content is shown.
	 */
	protected Spanned formatContent(String content) {
		return Face.getinstance().replaceFace(content, getResources());
	}

	/**
	 * Element names that getTemplate combines and that onFetchDetailSuccess matches
	 * case-insensitively.
	 */
	public static class Template {
		public static final String ELEMENT_USER = "user";
		public static final String ELEMENT_TOP_DATE = "top_date";
		public static final String ELEMENT_BOTTOM_DATE = "bottom_date";
		public static final String ELEMENT_TITLE = "title";
		public static final String ELEMENT_CONTENT = "content";
		public static final String ELEMENT_COMMENT = "comment";
	}

	/**
	 * Shared by RetrieveTask and MoreTask, which it tells apart by reference.
	 */
	private TaskListener<List<GetCommentRet>> mTaskListener = new TaskAdapter<List<GetCommentRet>>() {

		@Override
		public void onPreExecute(GeneraTask<List<GetCommentRet>> task) {
			mFooterTextView.setText("正在加载...");
			mFooterGIF.setVisibility(View.VISIBLE);
			if (task == mMoreTask) {

			} else if (task == mRetrieveTask) {
				// A full load restarts the page counters, but page itself must already be reset by
				// the caller.
				mCurrentPage = 1;
				mHasMore = true;
			}
		}

		@Override
		public void onPostExecute(GeneraTask<List<GetCommentRet>> task,
				List<GetCommentRet> result) {
			mFooterGIF.setVisibility(View.GONE);
			mFooterTextView.setText("");

			// A full load appends to the list rather than replacing it, which is why
			// mCommentListener clears the comments before calling loadHome. A null result (a
			// failed request) changes nothing.
			if (task == mRetrieveTask) {// 刷新
				if (result != null) {
					int count = result.size();
					if (count > 0) {
						// After page 1 comes back non-empty, page becomes 2, so the next MoreTask
						// asks for the following page.
						page++;
						comments.addAll(result);
						madAdapterV2.notifyDataSetChanged();
					} else {
						mFooterTextView.setText("暂时还没有评论");
						madAdapterV2.notifyDataSetChanged();
					}

				}
			} else if (task == mMoreTask) {
				if (result != null) {
					int count = result.size();
					if (count > 0) {
						page++;
						comments.addAll(result);
						madAdapterV2.notifyDataSetChanged();
						mFooterTextView.setText("");
					} else {
						// An empty page ends scroll paging until a full reload sets mHasMore back
						// to true.
						AlertUtil.showText(StreamDetailBaseActivity.this, "没有更多评论了");
						mHasMore = false;
					}
				} else {
					AlertUtil.showText(StreamDetailBaseActivity.this, "加载更多失败");
				}
			}

		}

	};

	private TaskListener<T> mDetailTaskListener = new TaskAdapter<T>() {

		@Override
		public void onPreExecute(GeneraTask<T> task) {

		}

		@Override
		public void onPostExecute(GeneraTask<T> task, T result) {
			// The loading bar is hidden on both outcomes. A failed fetch closes the activity.
			findViewById(R.id.loadingBar).setVisibility(View.GONE);
			if (result != null) {
				// streamId must be set before loadHome, because RetrieveTask reads it when it
				// runs.
				streamId = result.getId();
				onFetchDetailSuccess(result);
				loadHome();
				showFloatPanel();
			} else {
				AlertUtil.showText(mContext, "获取信息失败");
				finish();
			}
		}
	};

	private class RetrieveTask extends GeneraTask<List<GetCommentRet>> {

		@Override
		public List<GetCommentRet> _doInBackground(Object... params) throws ClientException {
			// Fetches page size 5 for the current page. MoreTask sends the same request, and only
			// the listener's handling differs.
			List<GetCommentRet> result = getApi().getComment(getApplicationContext(), 9002,
					streamId, page, 5);
			return result;
		}

	}

	private class MoreTask extends GeneraTask<List<GetCommentRet>> {

		@Override
		public List<GetCommentRet> _doInBackground(Object... params) throws ClientException {
			List<GetCommentRet> result = getApi().getComment(getApplicationContext(), 9002,
					streamId, page, 5);
			return result;
		}

	}

	private class DetailTask extends GeneraTask<T> {
		@Override
		public T _doInBackground(Object... params) throws ClientException {
			// Runs getDetail on the background thread, and for a blog also prepares the HTML spans
			// there.
			T detail = getDetail();
			// A blog's pictures are downloaded here, off the UI thread.
			if (detail instanceof BlogBean && detail.getContent() != null) {
				blogContent = loadHtmlToTextView(detail.getContent());
			}
			return detail;
		}

	}

	private class ShareTask extends GeneraTask<com.ralsarex.mobile72.js.data.model.Result> {

		private String content;

		public ShareTask(String s) {
			content = s;
		}

		@Override
		public com.ralsarex.mobile72.js.data.model.Result _doInBackground(Object... params)
				throws ClientException {
			// Delegates to the subclass's share hook with the frame's text.
			return share(content);
		}

	}

	private class ReplyComment extends GeneraTask<com.ralsarex.mobile72.js.data.model.Result> {

		private long commnet_id;
		private String content;

		public ReplyComment(long commnet_id, String content) {
			this.commnet_id = commnet_id;
			this.content = content;
		}

		@Override
		public com.ralsarex.mobile72.js.data.model.Result _doInBackground(Object... params)
				throws ClientException {
			// Wp items reply through AddCommentWp with the parent comment id. Other items use
			// replyComment.
			return contentId != null ? getApi().AddCommentWp(mContext, contentId, content, commnet_id)
					: getApi().replyComment(mContext, commnet_id, content);
		}

	}

	private class CommentTask extends GeneraTask<com.ralsarex.mobile72.js.data.model.Result> {

		private String content;

		public CommentTask(String content) {
			this.content = content;
		}

		@Override
		public com.ralsarex.mobile72.js.data.model.Result _doInBackground(Object... params)
				throws ClientException {
			/**
			 * 如果是网盘的文件， 则评论的时候调用 网盘评论的接口
			 */
			return contentId != null ? getApi().AddCommentWp(mContext, contentId, content, 0L)
					: sendComment(streamId, mUser.id, content);
		}

	}

	private class DeleteTask extends GeneraTask<com.ralsarex.mobile72.js.data.model.Result> {
		private long id;

		public DeleteTask(long id) {
			this.id = id;
		}

		@Override
		public com.ralsarex.mobile72.js.data.model.Result _doInBackground(Object... params)
				throws ClientException {
			// Deletes through the Wp API when a shared file is shown, and through the ordinary API
			// otherwise.
			return contentId != null ? getApi().delCommentWp(mContext, id) : getApi().delComment(mContext, id);
		}

	}

	private class ForwardTask extends GeneraTask<com.ralsarex.mobile72.js.data.model.Result> {
		private String content;

		public ForwardTask(String content) {
			this.content = content;
		}

		@Override
		public com.ralsarex.mobile72.js.data.model.Result _doInBackground(Object... params)
				throws ClientException {
			// Delegates to the subclass's forward hook.
			return forward(content);
		}

	}

	private class OverloadTask extends GeneraTask<com.ralsarex.mobile72.js.data.model.Result> {

		@Override
		public com.ralsarex.mobile72.js.data.model.Result _doInBackground(Object... params)
				throws ClientException {
			return overload();
		}

	}

	/**
	 * Shared by every write task. The progress dialog stays up from pre-execute until the result
	 * arrives.
	 */
	private TaskListener<com.ralsarex.mobile72.js.data.model.Result> mCommentListener = new TaskAdapter<com.ralsarex.mobile72.js.data.model.Result>() {

		@Override
		public void onPreExecute(GeneraTask<com.ralsarex.mobile72.js.data.model.Result> task) {
			mProgressDialog.setMessage("正在提交数据...");
			mProgressDialog.show();
		}

		@Override
		public void onPostExecute(GeneraTask<com.ralsarex.mobile72.js.data.model.Result> task,
				com.ralsarex.mobile72.js.data.model.Result result) {
			mProgressDialog.dismiss();
			String op = "";
			// The label is chosen by comparing the finished task with the current field of each
			// kind.
			if (task == mCommentTask) {
				op = "评论";
			} else if (task == mShareTask) {
				op = "分享";
			} else if (task == mOverloadTask) {
				op = "转载";
			} else if (task == mForwardTask) {
				op = "转发";
			} else if (task == mReplyTask) {
				op = "回复";
			} else if (task == mDelTask) {
				op = "删除";
			}

			String msg_succ = MessageFormat.format("{0}成功", op);
			String msg_fail = MessageFormat.format("{0}失败", op);

			if (result != null) {
				// Success is either result == 1 or the success flag.
				if (result.result == 1 || result.success) {
					hideFrames();
					showFloatPanel();
					AlertUtil.showText(StreamDetailBaseActivity.this, msg_succ);

					// Only comments, replies and deletes change the list. Share, forward and
					// overload just close the frames.
					if (task == mCommentTask || task == mReplyTask || task == mDelTask) {
						if (task == mDelTask) {
							if (delFlag) {
								// Deleting a top-level comment that has 3 replies lowers the count
								// by 4, while deleting a reply lowers it by 1. This relies on
								// delPos still indexing the same row in comments.
								commentCount -= (1 + (comments.get(delPos).childComments == null ? 0
										: comments.get(delPos).childComments.size()));
							} else {
								commentCount--;
							}
						} else {
							commentCount++;
						}
						if (commentCountView != null) {
							commentCountView.setText(commentCount + "条评论");
						}
						// Restarts paging and empties the list so that loadHome refetches from the
						// first page.
						page = 1;
						mHasMore = true;
						clearCommentsAndNotify();
						loadHome();
					}
				} else {
					// Reports the server's desc text next to the failure label.
					AlertUtil.showText(StreamDetailBaseActivity.this, msg_fail + " 原因:"
							+ result.desc);
				}
			} else {
				AlertUtil.showText(StreamDetailBaseActivity.this, msg_fail);
			}
		}
	};

	private class CommentListAdapterV2 extends BaseAdapter {
		private List<GetCommentRet> datas = new ArrayList<GetCommentRet>();
		private Context ctx;

		public CommentListAdapterV2(Context ctx, List<GetCommentRet> datas) {
			super();
			// Keeps the activity's list instance itself, so changes made through comments show up
			// after notifyDataSetChanged.
			this.datas = datas;
			this.ctx = ctx;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their old reply views, so the child frame is emptied before
			// addChildComments appends the new ones.
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(R.layout.comment_item, null);
			}
			final ViewGroup childFrameLayout = (ViewGroup) convertView
					.findViewById(R.id.child_frame);
			childFrameLayout.removeAllViews();
			setView(convertView, datas.get(position), position);
			return convertView;
		}

		private void setView(View view, final GetCommentRet data, final int position) {
			// Avatar address: Server.URL_SERVER + "/avatar/" + commenter id + "/big".
			String profile_url = Server.URL_SERVER + "/avatar/" + data.srcuserId + "/big";
			ImageDownloader.getinstace(ctx).download(profile_url,
					(ImageView) view.findViewById(R.id.img));
			view.findViewById(R.id.img).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Fetches the commenter's full user record first, then opens their space.
					new GetUserTask(data.srcuserId).execute();
				}
			});
			((TextView) view.findViewById(R.id.name)).setText(data.srcUserName);
			// Shows a relative time when commentDate parses. Otherwise it falls back to
			// lastmodifyDate.
			try {
				Date date = DateFormatUtil.parseDate(data.commentDate, "yyyy-MM-dd HH:mm:ss");
				((TextView) view.findViewById(R.id.time)).setText(DateFormatUtil
						.getRelativeDate(date));
			} catch (ClientException e) {
				((TextView) view.findViewById(R.id.time)).setText(data.lastmodifyDate);
			}

			((TextView) view.findViewById(R.id.content)).setText(Face.getinstance().replaceFace(
					data.content, getResources()));
			final String srcName = data.srcUserName;
			final long id = data.id;
			final long srcId = data.srcuserId;
			view.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping your own top-level comment asks to delete it, and records delPos and
					// delFlag for the count update. Tapping anyone else's opens the comment frame
					// as a reply to it.
					commentId = id;
					delFlag = true;
					if (srcId == ChmobileApplication.mUser.id) {
						delPos = position;
						showDelDialog();
					} else {
						commentFlag = true;
						mFrames.get(0).setHint("回复" + srcName + ":");
						mFrames.get(0).setCommitBtn("回复");
						showFrame(FLOAT_MENU_COMMENT);
						hideFloatPanel();
					}
				}
			});
			addChildComments((LinearLayout) view.findViewById(R.id.child_frame),
					data.childComments);
		}

		private int getPx(int rsp) {
			float density = getResources().getDisplayMetrics().density;
			return (int) (density * rsp);
		}

		/**
		 * Each reply becomes one line "<src> 回复 <to> : <content>", with both names as tappable
		 * user spans.
		 */
		private void addChildComments(final ViewGroup frameView, List<CommentNew> childComments) {
			if (childComments == null || childComments.size() == 0) {
				frameView.setVisibility(View.GONE);
			} else {
				frameView.setVisibility(View.VISIBLE);
				for (final CommentNew comment : childComments) {
					TextViewHasLink tv = new TextViewHasLink(ctx, null);
					tv.setBackgroundColor(Color.GRAY);
					tv.setPadding(getPx(5), getPx(5), getPx(5), getPx(5));
					LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lparam.gravity = Gravity.TOP | Gravity.LEFT;
					tv.setLayoutParams(lparam);
					SpannableString spStr = Face
							.getinstance()
							.replaceFace(
									comment.srcUserName + " 回复 " + comment.toUserName + " : "
											+ comment.content, getResources());
					spStr.setSpan(new NoLineClickSpan(comment.srcuserId, ctx), 0,
							comment.srcUserName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					// The second span skips the name and " 回复 " (4 characters). With names "ab"
					// and "cde", the spans cover 0–2 and 6–9.
					spStr.setSpan(
							new NoLineClickSpan(comment.touserId, ctx),
							comment.srcUserName.length() + " 回复 ".length(),
							comment.srcUserName.length() + " 回复 ".length()
									+ comment.toUserName.length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					tv.setText(spStr);
					tv.setBackgroundResource(R.drawable.comment_bg_sel);
					tv.setMovementMethod(LinkMovementMethod.getInstance());// add
																			// for
																			// click
					tv.setFocusable(false);
					tv.setClickFlag(true);
					final String name = comment.srcUserName;
					final long id = comment.id;
					final long srcId = comment.srcuserId;
					tv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							commentId = id;
							delFlag = false;
							// A tap that hit a name span only clears hasLink for the next tap.
							// Other taps on your own reply ask to delete it, with delFlag false so
							// only 1 is subtracted, and taps on others' replies open the reply
							// frame.
							if (!((TextViewHasLink) v).hasLink) {// hasLink判断是否点击了用户名称
								if (srcId == ChmobileApplication.mUser.id) {
									showDelDialog();
								} else {
									commentFlag = true;
									mFrames.get(0).setHint("回复" + name + ":");
									mFrames.get(0).setCommitBtn("回复");
									showFrame(FLOAT_MENU_COMMENT);
									hideFloatPanel();
								}
							} else {
								((TextViewHasLink) v).hasLink = false;
							}
						}
					});
					frameView.addView(tv);
				}
			}
		}
	}

	/** Opens the space of the user with this id. */
	protected void doGetUser(long userId) {
		// Opens the space of the user with this id through GetUserTask, which mTaskManager does
		// not track.
		new GetUserTask(userId).execute();
	}

	class GetUserTask extends AsyncTask<Void, Void, UserInfo> {

		private long id;

		public GetUserTask(long id) {
			this.id = id;
		}

		@Override
		protected UserInfo doInBackground(Void... params) {
			UserInfo userInfo = null;
			try {
				// A ClientException is swallowed and leaves null, and onPostExecute then shows the
				// "找不到信息" toast.
				userInfo = ChmobileApplication.client.getUserInfo(mContext, id);
			} catch (ClientException e1) {
			}
			return userInfo;
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			if (result != null && result.user != null) {
				UserSpaceActivity.start(mContext, result.user, 1);
			} else {
				Toast.makeText(mContext, "找不到信息", Toast.LENGTH_SHORT).show();

			}
		}
	}

}
