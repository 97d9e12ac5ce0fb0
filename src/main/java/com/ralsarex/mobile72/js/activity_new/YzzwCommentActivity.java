/*
 * Shows one article's comments as a two-level thread, with top-level comments and their replies
 * beneath, and lets the user write a comment or a reply with emoticons and submit it. The flat
 * comment list from the passed-in article detail is grouped by sortComments into CommentLayer
 * objects, which CommentListAdapter renders into the list. Tapping a reply button or a reply line
 * sets the shared fields bossId, replyUserId and replyUserNickName. SendCommentTask reads those
 * fields with the captured content, and on success clears them and starts RefreshCommentTask. That
 * task reloads the article and rebuilds the same layer list in place. The back button and back key
 * return the current article detail to the caller as the result.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.adapter.MoodAdapter;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.customview.TextViewHasLink;
import com.ralsarex.mobile72.js.data.model.ArticleDetail;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.data.model.YzzwComment;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.util.Face;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.util.NoLineClickSpan;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.Server;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class YzzwCommentActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The adapter holds this same list object, so sortComments clears and refills it rather than
	 * assigning a new list; a new list would leave the adapter showing stale data.
	 */
	private List<CommentLayer> commentLayers = new ArrayList<YzzwCommentActivity.CommentLayer>();// 评论列表
	private Context context;
	private ArticleDetail articleDetail;// 文章详情
	private BaseAdapter adapter;
	private GridView gv_mood;
	private MoodAdapter moodAdapter;
	private EditText etContent;// 评论输入框
	private Face face;
	private TextView tvCommentCount;// 评论量
	private ListView lvComments;// 评论列表
	private ImageView ivDelete;
	/**
	 * Id of the top-level comment the next submission replies to. A value of 0 means a new
	 * top-level comment, matching how sortComments treats boss_id 0 as a base comment.
	 */
	private long bossId;
	private long replyUserId;
	private String replyUserNickName;
	/**
	 * True while the emoticon grid is visible. The face button toggles it, tapping the input
	 * clears it, and the back key closes the grid before it lets the screen close.
	 */
	private boolean openflag = false;
	/**
	 * Captured on the UI thread when submit is pressed and read later by SendCommentTask on its
	 * background thread.
	 */
	private String content; // 评论内容
	InputMethodManager imm;
	protected ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yzzw_comment_layout);
		context = this;
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// May be null, in which case sortComments and setView both return early and the screen
		// shows an empty list.
		articleDetail = (ArticleDetail) getIntent().getSerializableExtra("article_detail");

		// Fills commentLayers before the adapter that shares the list is created and attached.
		sortComments();
		adapter = new CommentListAdapter(context, commentLayers);
		face = Face.getinstance();
		moodAdapter = new MoodAdapter(this);
		initView();
		setView();
	}

	/**
	 * Groups the flat comments in two passes. For example, A(id 7, boss 0), B(id 9, boss 0),
	 * C(boss 7) and D(boss 7) become [A: C, D] and [B: none]. A reply whose boss_id matches no
	 * base comment is not shown. A base comment lands among children only if some base comment has
	 * id 0.
	 */
	private void sortComments() {
		commentLayers.clear();
		if (articleDetail == null || articleDetail.comments == null)
			return;
		// first create commentlayer with base comment
		for (YzzwComment c : articleDetail.comments) {
			if (c.boss_id == 0)
				commentLayers.add(new CommentLayer(c));
		}

		// next add reply comment to base comment
		for (YzzwComment c : articleDetail.comments) {
			// The break puts each reply under the first matching layer only, so it is never shown
			// twice.
			for (CommentLayer cl : commentLayers) {
				if (cl.baseComment.id == c.boss_id) {
					cl.childComments.add(c);
					break;
				}
			}
		}
	}

	private void initView() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		etContent = (EditText) findViewById(R.id.comment_content);
		gv_mood = (GridView) findViewById(R.id.gv_mood);
		tvCommentCount = (TextView) findViewById(R.id.comment_num);
		lvComments = (ListView) findViewById(R.id.list);
		ivDelete = (ImageView) findViewById(R.id.delete);
	}

	private void setView() {
		if (articleDetail == null)
			return;

		// Both the author avatar and the comment avatars use the same URL pattern: server URL,
		// then /avatar/, the user id, and /big.
		String avatar_url = Server.URL_SERVER + "/avatar/" + articleDetail.author.create_userid + "/big";
		ImageDownloader.getinstace(context).download(avatar_url, (ImageView) findViewById(R.id.avatar));
		((TextView) findViewById(R.id.name)).setText(articleDetail.author.author_name);
		((TextView) findViewById(R.id.school_and_grade)).setText(articleDetail.author.school_name + " "
				+ articleDetail.author.grade_name);
		((TextView) findViewById(R.id.time)).setText(" " + articleDetail.create_time);
		((TextView) findViewById(R.id.comment_num)).setText(" " + articleDetail.comment_count);
		gv_mood.setAdapter(moodAdapter);
		gv_mood.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The grid position indexes face.imagename, and face.map turns that name into the
				// drawable resource id.
				editInsertBitmap(face.map.get(face.imagename[position]), face.imagename[position]);
			}
		});

		lvComments.setDivider(null);
		lvComments.setAdapter(adapter);
		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.face).setOnClickListener(this);
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.avatar_cover).setOnClickListener(this);
		etContent.setOnClickListener(this);
		ivDelete.setOnClickListener(this);
		// Keeps the delete icon visible only while the input holds text.
		etContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s == null || s.length() == 0) {
					ivDelete.setVisibility(View.INVISIBLE);
				} else {
					ivDelete.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	/**
	 * 
	 * @param bitmap
	 * @param imagename
	 *            实现在EditText中插入表情
	 */
	public void editInsertBitmap(int bitmap, String imagename) {
		// The emoticon's name becomes the inserted text, with an ImageSpan over all its
		// characters. It shows as a picture, but getText().toString() still yields the name, and
		// that is what gets submitted.
		SpannableString spannableString = new SpannableString(imagename);
		Drawable drawable = getResources().getDrawable(bitmap);
		// The left and top bounds start at 5, so the drawn image is offset and 5 pixels smaller
		// than its intrinsic size in each direction.
		drawable.setBounds(5, 5, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
		spannableString.setSpan(span, 0, imagename.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Inserts at the cursor, so emoticons can go in the middle of the text.
		int index = etContent.getSelectionStart();
		Editable editable = etContent.getEditableText();
		editable.insert(index, spannableString);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_button:
				// Returns the article, which may have been refreshed after a submission, so the
				// caller can update its copy; onKeyDown does the same for the back key.
				Intent data = new Intent();
				data.putExtra("article", articleDetail);
				setResult(RESULT_OK, data);
				finish();
				break;
			case R.id.delete:
				// Leaves reply mode: hides the keyboard, clears the reply target and hint, and
				// empties the text.
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				clearReplyParams();
				etContent.setHint("");
				etContent.setText("");
				v.setVisibility(View.INVISIBLE);
				break;
			case R.id.face:
				if (!openflag) {
					gv_mood.setVisibility(View.VISIBLE);
				} else {
					gv_mood.setVisibility(View.GONE);
				}
				// Flips the flag after the visibility change, so the next press does the opposite.
				openflag = openflag ? false : true;
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				break;
			case R.id.avatar_cover:
				if (articleDetail != null) {
					User tmp = new User();
					tmp.id = articleDetail.author.create_userid;
					tmp.nickname = articleDetail.author.author_name;
					UserSpaceActivity.start(context, tmp, 1);
				}
				break;
			case R.id.comment_content:
				openflag = false;
				gv_mood.setVisibility(View.GONE);
				break;
			case R.id.submit:
				// Emoticons are counted here by the characters of their names, so each one uses
				// several of the 140 allowed characters.
				content = ((EditText) findViewById(R.id.comment_content)).getText().toString();
				if (checkString(content)) {
					new SendCommentTask().execute();
				}
				break;
			default:
				break;

		}

	}

	private boolean checkString(String content) {
		boolean valid = false;
		// Text made only of whitespace is rejected. The 140 limit is checked on the untrimmed
		// length.
		if (content.length() == 0 || content.trim().length() == 0) {
			AlertUtil.showText(context, "评论不能为空");
		} else if (content.length() > 140) {
			AlertUtil.showText(context, "评论不能超过140个字");
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Resets the reply target, so the next submission is sent as a top-level comment with bossId
	 * 0.
	 */
	private void clearReplyParams() {
		bossId = 0;
		replyUserId = 0;
		replyUserNickName = null;
		etContent.setHint("");
	}

	private void getFocusAndShowInput(String replyUserName) {
		if (gv_mood.getVisibility() == View.VISIBLE)
			gv_mood.setVisibility(View.GONE);
		etContent.requestFocus();
		etContent.setHint("回复" + replyUserName + ":");
		// Toggles the soft keyboard, which shows it when it is hidden after the focus request.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled here; repeated key events and other keys go to the
		// superclass.
		boolean flag = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (openflag) {
				// openflag is true in this branch, so the grid is always hidden here and the flag
				// becomes false.
				gv_mood.setVisibility(openflag ? View.GONE : View.VISIBLE);
				openflag = openflag ? false : true;
			} else {

				Intent data = new Intent();
				data.putExtra("article", articleDetail);
				setResult(RESULT_OK, data);
				finish();
			}

		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * A top-level comment together with its replies, kept in their original order.
	 */
	private class CommentLayer {

		public YzzwComment baseComment;
		public List<YzzwComment> childComments = new ArrayList<YzzwComment>();

		public CommentLayer(YzzwComment baseComment) {
			this.baseComment = baseComment;
		}
	}

	/**
	 * Renders one row per CommentLayer from the shared list. getItem and getItemId are not used
	 * for lookups, so they return null and 0.
	 */
	private class CommentListAdapter extends BaseAdapter {

		private List<CommentLayer> datas = null;
		private Context ctx;

		public CommentListAdapter(Context ctx, List<CommentLayer> layers) {
			datas = layers;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(ctx).inflate(R.layout.yzzw_comment_item_new, null);

			// A recycled row still holds the reply views of its previous position; removing them
			// before setView stops replies from piling up or appearing under the wrong comment.
			ViewGroup child_frame = (ViewGroup) convertView.findViewById(R.id.child_frame);
			child_frame.removeAllViews();
			setView(convertView, datas.get(position), position);
			return convertView;
		}

		private void setView(View view, final CommentLayer layer, final int pos) {
			String profile_url = Server.URL_SERVER + "/avatar/" + layer.baseComment.user_id + "/big";
			ImageDownloader.getinstace(ctx).download(profile_url, (ImageView) view.findViewById(R.id.img));
			view.findViewById(R.id.img).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					User tmp = new User();
					tmp.id = layer.baseComment.user_id;
					tmp.nickname = layer.baseComment.user_nickname;
					UserSpaceActivity.start(context, tmp, 1);
				}
			});

			final long commentId = layer.baseComment.id;
			final long userId = layer.baseComment.user_id;
			final String userName = layer.baseComment.user_nickname;

			view.findViewById(R.id.reply).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A user cannot reply to their own comment; the check compares against the
					// logged-in user held by ChmobileApplication.mUser.
					if (userId == ChmobileApplication.mUser.id) {
						AlertUtil.showText(context, "不能回复自己");
						return;
					}
					ivDelete.setVisibility(View.VISIBLE);
					// Replying to a top-level comment uses that comment's own id as the boss id.
					bossId = commentId;
					replyUserId = userId;
					replyUserNickName = userName;
					getFocusAndShowInput(replyUserNickName);
				}
			});
			((TextView) view.findViewById(R.id.name)).setText(layer.baseComment.user_nickname);
			try {
				// Shows a relative time when create_time parses with this pattern, and falls back
				// to the raw string on ClientException.
				Date date = DateFormatUtil.parseDate(layer.baseComment.create_time, "yyyy-MM-dd HH:mm:ss");
				((TextView) view.findViewById(R.id.time)).setText(DateFormatUtil.getRelativeDate(date));
			} catch (ClientException e) {
				((TextView) view.findViewById(R.id.time)).setText(layer.baseComment.create_time);
			}
			((TextView) view.findViewById(R.id.content)).setText(Face.getinstance().replaceFace(
					layer.baseComment.content, getResources()));

			// 在view的child_frame中创建动态TextView，显示子评论
			addChildComments((LinearLayout) view.findViewById(R.id.child_frame), layer.childComments,
					layer.baseComment.id);

		}

		/**
		 * Converts dp to pixels using the screen density and truncates. For example, density 2.0
		 * and 5 dp give 10 px, and density 1.5 and 5 dp give 7 px.
		 */
		private int getPx(int dp) {
			final float scale = YzzwCommentActivity.this.getResources().getDisplayMetrics().density;
			return (int) (scale * dp);
		}

		/**
		 * 显示子评论，如：评论者 回复 被回复者 : 内容
		 * 
		 * @param frameView
		 * @param childComments
		 *            子评论列表
		 * @param id
		 *            父评论id
		 */
		private void addChildComments(ViewGroup frameView, List<YzzwComment> childComments, final long id) {
			// Hides the reply area for comments with no replies, so empty recycled frames take no
			// space.
			if (childComments == null || childComments.size() == 0) {
				frameView.setVisibility(View.GONE);
			} else {
				frameView.setVisibility(View.VISIBLE);
				for (final YzzwComment childComment : childComments) {
					final TextViewHasLink tv = new TextViewHasLink(ctx, null);
					tv.setBackgroundColor(Color.GRAY);
					tv.setPadding(getPx(5), getPx(5), getPx(5), getPx(5));
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
					tv.setLayoutParams(layoutParams);

					// 子评论内容
					SpannableString spStr = Face.getinstance().replaceFace(
							childComment.user_name + " 回复 " + childComment.replyed_user_nickname + " : "
									+ childComment.content, getResources());

					// 为评论者和被回复者的名字分别设置点击事件
					spStr.setSpan(new NoLineClickSpan(childComment.user_id, ctx), 0, childComment.user_name.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					// The second span starts after the replier's name plus the 4 characters of "
					// 回复 ". For a 2-character name it runs from 6 to 6 plus the length of the
					// replied user's nickname.
					spStr.setSpan(new NoLineClickSpan(childComment.replyed_user_id, ctx),
							childComment.user_name.length() + " 回复 ".length(), childComment.user_name.length()
									+ " 回复 ".length() + childComment.replyed_user_nickname.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

					tv.setText(spStr);
					tv.setBackgroundResource(R.drawable.comment_bg_sel);
					tv.setMovementMethod(LinkMovementMethod.getInstance());
					// Not focusable, so the row's tap goes to the click listener and the link
					// movement method.
					tv.setFocusable(false);
					tv.setClickFlag(true);
					final long userId = childComment.user_id;
					final String userName = childComment.user_name;
					tv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// When hasLink is true, the tap is not treated as a reply and the flag
							// is reset, so the next plain tap on the row can start one.
							if (!((TextViewHasLink) v).hasLink) {
								if (userId == ChmobileApplication.mUser.id) {
									AlertUtil.showText(context, "不能回复自己");
									return;
								}
								ivDelete.setVisibility(View.VISIBLE);
								// A reply to a reply still uses the top-level comment's id, which
								// keeps every thread two levels deep.
								bossId = id;
								replyUserId = userId;
								replyUserNickName = userName;
								getFocusAndShowInput(replyUserNickName);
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

	/**
	 * 刷新评论 在评论提交成功后，刷新当前文章的评论列表
	 * 
	 */
	private class RefreshCommentTask extends AsyncTask<Void, Void, ArticleDetail> {

		protected ArticleDetail doInBackground(Void... units) {
			ArticleDetail result = null;
			try {
				// A ClientException leaves result null, and onPostExecute shows the network error
				// message in that case.
				result = getApi().getArticleDetail(context, articleDetail.id);

			} catch (ClientException e) {
			}
			return result;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage("正在刷新评论...");
			if (!mProgressDialog.isShowing())
				mProgressDialog.show();
		}

		protected void onPostExecute(ArticleDetail result) {
			super.onPostExecute(result);
			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();

			// On success the new detail replaces the old one and the shared list is rebuilt in
			// place before the adapter is told to redraw. On failure the old comments stay on
			// screen.
			if (result != null) {
				articleDetail = result;
				sortComments();
				adapter.notifyDataSetChanged();
			}
			else
				AlertUtil.showText(context, "网络连接出错");
		}
	}

	private class SendCommentTask extends AsyncTask<Void, Void, Result> {

		protected Result doInBackground(Void... units) {
			Result result = null;
			try {
				// bossId and replyUserId are 0, and the nickname is null, unless a reply target
				// was chosen after the last clear.
				result = getApi().addCommentYzzw(context, content, articleDetail.id, bossId, replyUserId, replyUserNickName);
			} catch (ClientException e) {
			}
			return result;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage("在正提交...");
			if (!mProgressDialog.isShowing())
				mProgressDialog.show();
		}

		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();

			// The keyboard is hidden whatever the outcome, including a null result from a failed
			// request.
			imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
			if (result != null) {
				// Only a resultcode of 1 counts as success; any other code shows the failure
				// message and keeps the typed text.
				if (result.resultcode == 1) {
					AlertUtil.showText(context, "提交成功");
					clearReplyParams();
					etContent.setText("");
					ivDelete.setVisibility(View.INVISIBLE);
					// The list is reloaded from the server only after a successful submission; the
					// reply target has already been cleared, so the next comment is top-level.
					new RefreshCommentTask().execute();
				} else {
					AlertUtil.showText(context, "提交失败");
				}
			} else {
				AlertUtil.showText(context, "请求失败，网络连接出错");
			}
		}
	}

}
