/*
 * Binds each social-feed entry (post, diary, photo or message) into a recycled list row: author,
 * label, relative time, text with faces and @-links, up to three thumbnails, a praise line and an
 * inline list of child comments. bindView fills a DynamicViewHolder created once per row view by
 * createHolder and stores the row position in it, so the shared click listeners can find the item
 * again through holder.pos. Praise taps update the model and the row first, then send the request
 * in an AsyncTask. Deletes go through a confirmation dialog whose positive button starts a task
 * that reads the tapped position from a shared field, then refreshes the list on success.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity_new.ScrollPicsActivity;
import com.ralsarex.mobile72.js.activity_new.ShuoShuoDetail;
import com.ralsarex.mobile72.js.activity_new.UserSpaceActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.app.Constants;
import com.ralsarex.mobile72.js.customview.TextViewHasLink;
import com.ralsarex.mobile72.js.data.model.Attachment;
import com.ralsarex.mobile72.js.data.model.Comment;
import com.ralsarex.mobile72.js.data.model.Dynamic;
import com.ralsarex.mobile72.js.data.model.Result2;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.util.Face;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.util.LogUtil;
import com.ralsarex.mobile72.js.util.NoLineClickSpan;
import com.ralsarex.mobile72.js.util.TextUtil;
import com.ralsarex.mobile72.js.util.interfaces.OnPosAndNegButtonClickListener;
import com.telnenix.api.school.android.ClientException;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows are built by the base adapter, which calls getItemLayoutId and createHolder for new row
 * views and bindView on every display; mCtx comes from the base class, while context is this
 * class's own copy of the activity.
 */
public class DynamicListAdapter extends AbstractStreamAdapter<Dynamic, DynamicViewHolder> {

	private ImageDownloader mImageLoader;

	protected SpannableString spanOfMyPraise;

	private Handler handler;

	/**
	 * Static and keyed by list position: bindView stores each row's attachments here, and the same
	 * position is sent as "selectPos" when a thumbnail opens ScrollPicsActivity. Entries are
	 * overwritten as rows rebind and never removed.
	 */
	public static Map<Integer, List<Attachment>> mapOfImageSrcs = new HashMap<Integer, List<Attachment>>();
	
	public DynamicListAdapter(Activity ctx, Handler handler) {
		super(ctx);
		context = ctx;
		mImageLoader = ImageDownloader.getinstace(mCtx);
		mFace = Face.getinstance();

		// Built once from the logged-in user, so a later change to that user's nickname is not
		// reflected. The click span covers only the nickname, not the trailing separator; e.g.
		// nickname "Lin" gives "Lin、" with the span on 0..3.
		spanOfMyPraise = new SpannableString(ChmobileApplication.mUser.nickname + "、");
		spanOfMyPraise.setSpan(new NoLineClickSpan(ChmobileApplication.mUser.id, ctx), 0, ChmobileApplication.mUser.nickname.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		this.handler = handler;
	}

	@Override
	public void bindView(final int position, DynamicViewHolder holder, final Dynamic item) {
		// Child comment views are cached in holder.replyViewsList and re-added by
		// addChildComments; they must be detached here first, because Android refuses to add a
		// view that still has a parent.
		holder.vChildCommentFrame.removeAllViews();
		// Every listener on this row reads the item through holder.pos, so it must be refreshed on
		// each bind of a recycled view.
		holder.pos = position;
		mapOfImageSrcs.put(position, item.attachment);
		mImageLoader.download(AppUtils.getUserProfileUrl(item.user.id), holder.mProfileView);
		holder.mProfileView.setTag(holder);
		holder.mNameText.setTag(holder);
		holder.mProfileView.setOnClickListener(onMenuItemClickListener);
		holder.mNameText.setOnClickListener(onMenuItemClickListener);
		holder.mNameText.setText(User.getName(item.user));
		// An empty label (unknown feed type) hides the label view instead of leaving stale text
		// from a previous row.
		String prefix = getPrefix(item.feed_type, item.prefix);
		if (!TextUtils.isEmpty(prefix)) {
			holder.mPrefixText.setVisibility(View.VISIBLE);
			holder.mPrefixText.setText(prefix);
		} else {
			holder.mPrefixText.setVisibility(View.GONE);
			holder.mPrefixText.setText("");
		}
		try {
			// If update_time is not in the expected pattern, the raw server string is shown
			// instead of a relative time.
			Date date = DateFormatUtil.parseDate(item.update_time, "yyyy-MM-dd HH:mm:ss");
			String relativeDate = DateFormatUtil.getRelativeDate(date);
			holder.mDateText.setText(relativeDate);
		} catch (ClientException e) {
			holder.mDateText.setText(item.update_time);
		}
		
		// feed type 1: diary, 4: photo
		if(item.feed_type == Dynamic.TYPE_DIARY || item.feed_type == Dynamic.TYPE_PHOTO){
			holder.mContentTitleText.setVisibility(View.VISIBLE);
			if(item.title != null){
				holder.mContentTitleText.setText(Html.fromHtml(item.title));
			}else{
				holder.mContentTitleText.setText("");
			}
		}else{
			holder.mContentTitleText.setVisibility(View.GONE);
		}
		if(item.feed_type == Dynamic.TYPE_PHOTO){
			holder.mContentText.setVisibility(View.GONE);
			holder.mImageView.setVisibility(View.VISIBLE);
			// Placeholder only; the real thumbnail is loaded further down when the photo post has
			// attachments.
			holder.mImageView.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.ic_launcher));
		}else{
			holder.mImageView.setVisibility(View.GONE);
			holder.mContentText.setVisibility(View.VISIBLE);
			String content = TextUtils.isEmpty(item.description) ? "" : item.description;
			// Face codes are turned into images first, then @-mentions are made clickable on the
			// result.
			holder.mContentText.setText(TextUtil.doForAt(mFace.replaceFace(content, ChmobileApplication.mContext.getResources()),mCtx));
			holder.mContentText.setMovementMethod(LinkMovementMethod.getInstance());
			holder.mContentText.setFocusable(false);
			holder.mContentText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A set flag means a span inside the text already took this tap, so the flag
					// is cleared and the detail screen is not opened; otherwise the tap opens the
					// post detail.
					if(NoLineClickSpan.isClickSpan){
						NoLineClickSpan.isClickSpan = false;
					}else{
						ShuoShuoDetail.start(mCtx, item.user, item.source_id);
					}
				}
			});
		}
		
		addChildComments(item.comments.comment, holder,position);
		
		setPraiseText(item, holder);
		
		// INVISIBLE rather than GONE keeps the action bar layout the same for other users' posts.
		if(ChmobileApplication.mUser.id != item.user.id){
			holder.vDelete.setVisibility(View.INVISIBLE);
		}else{
			holder.vDelete.setVisibility(View.VISIBLE);
		}
		holder.vPraise.setTag(holder);
		holder.vDelete.setTag(holder);
		holder.vComment.setTag(holder);
		holder.vPraise.setOnClickListener(onMenuItemClickListener);
		holder.vDelete.setOnClickListener(onMenuItemClickListener);
		holder.vComment.setOnClickListener(onMenuItemClickListener);
		
		final int selectPos = position;
		final List<Attachment> attachments = item.attachment;
		// Recycled rows may carry listeners from another item; clearing them keeps a thumbnail
		// from opening the wrong pictures when this bind does not set one.
		holder.mImageView.setOnClickListener(null);
		holder.mImageView2.setOnClickListener(null);
		holder.mImageView3.setOnClickListener(null);
		// Photo posts show up to three thumbnails. "selectPicId" is the 0-based index of the
		// tapped picture. With more than three attachments, the first three are shown.
		if(item.feed_type == Dynamic.TYPE_PHOTO && (attachments != null && attachments.size() > 0)){
			int size = attachments.size();
			holder.mImageContent.setVisibility(View.VISIBLE);
			holder.mContentText.setVisibility(View.GONE);
			if(size == 1){
				holder.mImageView.setVisibility(View.VISIBLE);
				holder.mImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCtx.startActivity(new Intent(mCtx, ScrollPicsActivity.class).putExtra("selectPos", selectPos).putExtra("selectPicId",0));
					}
				});
				LogUtil.e("TAG","holder.mImageView SCR1:"+attachments.get(0).scr);
				mImageLoader.download(attachments.get(0).scr, holder.mImageView);
				holder.mImageView2.setVisibility(View.GONE);
				holder.mImageView3.setVisibility(View.GONE);
			}else if(size == 2){
				holder.mImageView.setVisibility(View.VISIBLE);
				holder.mImageView2.setVisibility(View.VISIBLE);
				holder.mImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCtx.startActivity(new Intent(mCtx, ScrollPicsActivity.class).putExtra("selectPos", selectPos).putExtra("selectPicId", 0));
					}
				});
				holder.mImageView2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCtx.startActivity(new Intent(mCtx, ScrollPicsActivity.class).putExtra("selectPos", selectPos).putExtra("selectPicId", 1));
					}
				});
				mImageLoader.download(attachments.get(0).scr, holder.mImageView);
				mImageLoader.download(attachments.get(1).scr, holder.mImageView2);
				holder.mImageView3.setVisibility(View.GONE);
			}else{
				holder.mImageView.setVisibility(View.VISIBLE);
				holder.mImageView2.setVisibility(View.VISIBLE);
				holder.mImageView3.setVisibility(View.VISIBLE);
				holder.mImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCtx.startActivity(new Intent(mCtx, ScrollPicsActivity.class).putExtra("selectPos", selectPos).putExtra("selectPicId", 0));
					}
				});
				holder.mImageView2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCtx.startActivity(new Intent(mCtx, ScrollPicsActivity.class).putExtra("selectPos", selectPos).putExtra("selectPicId", 1));
					}
				});
				holder.mImageView3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCtx.startActivity(new Intent(mCtx, ScrollPicsActivity.class).putExtra("selectPos", selectPos).putExtra("selectPicId", 2));
					}
				});
				mImageLoader.download(attachments.get(0).scr, holder.mImageView);
				mImageLoader.download(attachments.get(1).scr, holder.mImageView2);
				mImageLoader.download(attachments.get(2).scr, holder.mImageView3);
			}
		}else if(item.feed_type == Dynamic.TYPE_SHUOSHUO && (attachments != null&& attachments.size() > 0)){
			holder.mImageContent.setVisibility(View.VISIBLE);
			holder.mContentText.setVisibility(View.VISIBLE);
			holder.mImageView.setVisibility(View.VISIBLE);
			// For this feed type the first attachment's scr may hold several comma-separated URLs;
			// only the first is shown, e.g. "a.jpg,b.jpg" loads a.jpg.
			String[] urls = attachments.get(0).scr.split(",");
			mImageLoader.download(urls[0], holder.mImageView);
			holder.mImageView2.setVisibility(View.GONE);
			holder.mImageView3.setVisibility(View.GONE);
		}else{
			holder.mImageContent.setVisibility(View.GONE);
			holder.mContentText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * tView is the item's comment list and pos its row position. commentState 0 means never
	 * expanded, 1 expanded and 2 folded again; the state lives on the Dynamic, so it survives row
	 * recycling.
	 */
	private void addChildComments(List<Comment> tView, final DynamicViewHolder viewHolder,int pos) {
		final Dynamic dynamic = getItem(pos);
		if (tView == null || tView.size() == 0) {
			viewHolder.tvSeeMore.setVisibility(View.GONE);
			viewHolder.tvFoldComment.setVisibility(View.GONE);
			viewHolder.vChildCommentFrame.setVisibility(View.GONE);
			return;
		}
		// Paging controls appear from 20 comments on. In the folded state the frame stays
		// hidden, and no views are added.
		if (tView.size() > 19) {
			//没有被点击过的
			if (dynamic.commentState == 0) {
				// Unexpanded: "see more" is shown and all comments are added, but those from index
				// 19 on are hidden further down.
				viewHolder.tvSeeMore.setText("查看更多评论");
				viewHolder.tvSeeMore.setVisibility(View.VISIBLE);
				viewHolder.tvFoldComment.setVisibility(View.GONE);
			}else if(dynamic.commentState == 1){
				viewHolder.tvSeeMore.setVisibility(View.GONE);
				viewHolder.tvFoldComment.setVisibility(View.VISIBLE);
			}else{
				// Folded: the button reads "see all" instead of "see more", and the method returns
				// before any view is added.
				viewHolder.tvSeeMore.setText("查看全部评论");
				viewHolder.tvSeeMore.setVisibility(View.VISIBLE);
				viewHolder.tvFoldComment.setVisibility(View.GONE);
				viewHolder.vChildCommentFrame.setVisibility(View.GONE);
				return;
			}
		} else {
			viewHolder.tvSeeMore.setVisibility(View.GONE);
			viewHolder.tvFoldComment.setVisibility(View.GONE);
			viewHolder.vChildCommentFrame.setVisibility(View.VISIBLE);
		}

		// Cached views are reused by index and new ones are inflated only past the cache size, so
		// the cache grows to the largest comment count this row has shown and never shrinks.
		final int replyViewsListSize = viewHolder.replyViewsList.size();

		viewHolder.vChildCommentFrame.setVisibility(View.VISIBLE);
		View childView = null;
		for (int i = 0; i < tView.size(); i++) {
			final Comment childComment = tView.get(i);
			if (i < replyViewsListSize) {
				childView = viewHolder.replyViewsList.get(i);
			} else {
				childView = LayoutInflater.from(mCtx).inflate(R.layout.v2_child_comment_item, null);
				viewHolder.replyViewsList.add(childView);
			}
			TextViewHasLink tv = (TextViewHasLink) childView.findViewById(R.id.reply);
			SpannableString spStr;
			if(childComment.toUserId == 0){
				// The cast requires formatContent to return a SpannableString for this input; the
				// spans below are set on that object.
				spStr = (SpannableString) TextUtil.formatContent(mCtx, childComment.user.nickname + ": " + childComment.text);
			}else{
				spStr = (SpannableString) TextUtil.formatContent(mCtx, childComment.user.nickname + " 回复 " + childComment.toUserName + " : " + childComment.text);
			}
			spStr.setSpan(new NoLineClickSpan(childComment.user.id, context), 0, childComment.user.nickname.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			if(childComment.toUserId != 0){
				// The reply target's span starts after the author name plus " 回复 " (4 chars); e.g.
				// author "Li" (2) and target "Wang" (4) gives a span over 6..10.
				spStr.setSpan(new NoLineClickSpan(childComment.toUserId, context), childComment.user.nickname.length()+" 回复 ".length(), childComment.user.nickname.length()+" 回复 ".length()+childComment.toUserName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			tv.setText(TextUtil.doForAt(spStr, context));
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			tv.setClickFlag(true);
			// The tag carries both positions so a later tap can find the comment for the delete
			// dialog.
			tv.setTag(new DynamicAndCommentPos(pos,i));
			tv.setOnClickListener(onChildCommentListener);
			// Example with 25 comments in state 0: indexes 0..18 show and 19..24 are GONE; in
			// state 1 all 25 show. Indexes below 19 are never hidden here.
			if (i >= 19) {
				if (dynamic.commentState == 0) {
					tv.setVisibility(View.GONE);
				} else {
					tv.setVisibility(View.VISIBLE);
				}
			}
			viewHolder.vChildCommentFrame.addView(childView);
		}
	}

	/**
	 * Pair of row position and comment index, used as a view tag and as the shared delete target.
	 */
	private class DynamicAndCommentPos{
		public int dynamicPos;
		public int commentPos;
		public DynamicAndCommentPos(int dynamicPos,int commentPos){
			this.dynamicPos = dynamicPos;
			this.commentPos = commentPos;
		}
	}
	
	/**
	 * Maps the feed type to the label shown after the author name; a diary whose prefix is "1"
	 * gets the repost label, and unknown types return "" so the label is hidden.
	 */
	private String getPrefix(int type, String prefix) {
		String result = "";
		switch (type) {
		case Dynamic.TYPE_DIARY:
			result = "1".equals(prefix) ? "发表日志(转)" : "发表日志";
			break;
		case Dynamic.TYPE_SHUOSHUO:
			result = "发表说说";
			break;
		case Dynamic.TYPE_LEAVE_MESSAGE:
			result = "发表留言";
			break;
		case Dynamic.TYPE_PHOTO:
			result = "发布照片";
			break;
		case Dynamic.TYPE_CLAZZ_MESSAGE:
			result = "发表班级留言";
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.dynamic_listview_item;
	}

	@Override
	public DynamicViewHolder createHolder(View convertView) {
		// Looks up every child view once per row view. The "see more" and "fold" listeners are set
		// here, not in bindView, because their tag is the holder itself, which stays with the row
		// view.
		DynamicViewHolder holder = new DynamicViewHolder();
		holder.mProfileView = (ImageView) convertView.findViewById(R.id.profile_image);
		holder.mNameText = (TextView) convertView.findViewById(R.id.name_text);
		holder.mPrefixText = (TextView) convertView.findViewById(R.id.prefix_text);
		holder.mDateText = (TextView) convertView.findViewById(R.id.date_text);
		holder.mContentTitleText = (TextView) convertView.findViewById(R.id.content_title_text);
		holder.mContentText = (TextView) convertView.findViewById(R.id.content_text);

		holder.mImageView = (ImageView) convertView.findViewById(R.id.imageView1);
		holder.mCmtNumberView = (TextView) convertView.findViewById(R.id.comment_number_text);
		holder.mShareView = (TextView) convertView.findViewById(R.id.share_number_text);

		holder.mCommentView1 = convertView.findViewById(R.id.comment_item_1);
		holder.mCommentView2 = convertView.findViewById(R.id.comment_item_2);
		holder.mCmtorNameView = (TextView) holder.mCommentView1.findViewById(R.id.cmtor_name);
		holder.mCmtContent = (TextView) holder.mCommentView1.findViewById(R.id.cmt_content);
		holder.mCmtDateView = (TextView) holder.mCommentView1.findViewById(R.id.cmt_date_text);
		holder.mCmtorNameView2 = (TextView) holder.mCommentView2.findViewById(R.id.cmtor_name);
		holder.mCmtContent2 = (TextView) holder.mCommentView2.findViewById(R.id.cmt_content);
		holder.mCmtDateView2 = (TextView) holder.mCommentView2.findViewById(R.id.cmt_date_text);

		holder.mImageContent = (LinearLayout) convertView.findViewById(R.id.image_content);
		holder.mImageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
		holder.mImageView3 = (ImageView) convertView.findViewById(R.id.imageView3);

		holder.ivPraise = (ImageView) convertView.findViewById(R.id.iv_good);
		holder.tvPraise = (TextView) convertView.findViewById(R.id.good);
		holder.tvPraiseNames = (TextView) convertView.findViewById(R.id.give_good_names);
		holder.vPraiseFrame = convertView.findViewById(R.id.ll_good);

		holder.vDelete = convertView.findViewById(R.id.ll_delete);
		holder.vComment = convertView.findViewById(R.id.ll_comment);
		holder.vPraise = convertView.findViewById(R.id.ll_praise);

		holder.vChildCommentFrame = (LinearLayout) convertView.findViewById(R.id.child_frame);
		holder.tvSeeMore = (TextView) convertView.findViewById(R.id.see_more);
		holder.tvSeeMore.setTag(holder);
		holder.tvSeeMore.setOnClickListener(onMenuItemClickListener);
		holder.tvFoldComment = (TextView) convertView.findViewById(R.id.fold);
		holder.tvFoldComment.setTag(holder);
		holder.tvFoldComment.setOnClickListener(onMenuItemClickListener);
		return holder;
	}

	/**
	 * Sends a praise or unpraise request for one post; isAdd is the state already shown on screen,
	 * and the id and appId are passed as strings to the client.
	 */
	private class AddOrCancelPraiseTask extends AsyncTask<Void, Void, Result2> {

		private boolean isAdd;
		private String id;
		private int appId;

		public AddOrCancelPraiseTask(boolean isAdd, String id,int appId) {
			this.isAdd = isAdd;
			this.id = id;
			this.appId = appId;
		}

		@Override
		protected Result2 doInBackground(Void... params) {
			// A ClientException leaves the result null.
			Result2 result = null;
			try {
				if (isAdd){
					result = ChmobileApplication.client.addPraise(context, ""+appId, id);
				}else{
					result = ChmobileApplication.client.cancelPraise(context, ""+appId, id);
				}
			} catch (ClientException e) {
			}
			return result;
		}
	}
	
	/**
	 * A single shared slot. A second delete started before the first task finishes overwrites it,
	 * so the task takes its item and comment from it when it is created.
	 */
	private DynamicAndCommentPos delCommentPos;
	private class DelCommentTask extends AsyncTask<Void, Void, Result2> {
		/**
		 * Both values are resolved when the task is constructed, on the UI thread, from the shared
		 * delCommentPos; later taps that change that field do not affect this task.
		 */
		private final Dynamic dynamic = getItem(delCommentPos.dynamicPos);
		private final Comment comment = dynamic.comments.comment.get(delCommentPos.commentPos);
		@Override
		protected Result2 doInBackground(Void... params) {
			Result2 result = null;
			try {
				// The comment was looked up by position when the task was created.
				result = ChmobileApplication.client.deleteCommentV2(context,comment.comment_id);
			} catch (ClientException e) {
			}
			return result;
		}
		@Override
		protected void onPostExecute(Result2 result) {
			super.onPostExecute(result);
			if (result != null) {
				// Only code 1 removes the comment; any other code shows a message that the item
				// was already deleted, and a null result shows the network-failure text.
				if (result.code == 1) {
					// Removes the same Comment object the task looked up, so it does not depend on
					// the comment's index still being valid.
					dynamic.comments.comment.remove(comment);
					notifyDataSetChanged();
				} else {
					AlertUtil.showText(context, "信息已被删除");
				}
			} else {
				AlertUtil.showText(context, R.string.net_failed);
			}
		}
	}

	/**
	 * Set when delete is tapped. DelDynamicTask uses whatever position was last tapped for
	 * delete.
	 */
	private int delPos;
	/**
	 * Deletes the post at delPos; the position is read once in the background call and again after
	 * it finishes, so both reads must see the same value.
	 */
	private class DelDynamicTask extends AsyncTask<Void, Void, Result2> {
		@Override
		protected Result2 doInBackground(Void... params) {
			Result2 result = null;
			try {
				result = ChmobileApplication.client.deleteDynamicV2(context, getItem(delPos).post_id);
			} catch (ClientException e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result2 result) {
			super.onPostExecute(result);
			// On success the row is removed by position and the list redrawn; checkResult decides
			// what counts as success.
			if (Result2.checkResult(context, result)) {
				removeItem(delPos);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Moves the current user out of the praise list: the first entry with the user's id is removed
	 * and isPraisedByMe is set, so the name is shown first through spanOfMyPraise and not twice.
	 * The model itself is changed, so later binds find no entry and keep the flag.
	 */
	private void setPraiseText(Dynamic dynamic, DynamicViewHolder holder) {
		if (dynamic.praises != null) {
			for (int i = 0; i < dynamic.praises.size(); i++) {
				if (dynamic.praises.get(i).user_id == ChmobileApplication.mUser.id) {
					dynamic.isPraisedByMe = true;
					dynamic.praises.remove(i);
					break;
				}
			}
			setPraiseSpan(dynamic, holder);
		} else {
			setPraiseSpan(dynamic, holder);
		}
	}

	private void setPraiseSpan(Dynamic dynamic, DynamicViewHolder holder) {
		// The praise frame shows if the user praised the post or anyone else did; otherwise it is
		// hidden and the button resets.
		if (dynamic.isPraisedByMe || (dynamic.praises != null && dynamic.praises.size() != 0)) {
			holder.vPraiseFrame.setVisibility(View.VISIBLE);

			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
			// At most ten names are listed; the user's own entry takes one slot when present.
			int baseCount = 10;

			if (dynamic.isPraisedByMe) {
				baseCount--;
				spannableStringBuilder.append(spanOfMyPraise);
				holder.ivPraise.setImageResource(R.drawable.yxt_zan_on);
				holder.tvPraise.setText("已赞");
			} else {
				holder.ivPraise.setImageResource(R.drawable.yxt_zan);
				holder.tvPraise.setText("赞");
			}

			// isPraisedByMe can be true while praises is null after a tap, so a null list counts
			// as empty.
			long count = dynamic.praises == null ? 0 : (dynamic.praises.size() <= baseCount ? dynamic.praises.size() : baseCount);

			for (int i = 0; i < count; i++) {
				SpannableString str = new SpannableString(dynamic.praises.get(i).nickname + "、");
				str.setSpan(new NoLineClickSpan(dynamic.praises.get(i).user_id, context), 0, dynamic.praises.get(i).nickname.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				spannableStringBuilder.append(str);
			}

			// drop the trailing separator
			spannableStringBuilder.delete(spannableStringBuilder.length() - 1, spannableStringBuilder.length());
			// Example: praised by the user with 12 others gives the user plus 9 names, then a
			// total of 13 (12 + 1). With exactly 9 others no total is added.
			if (dynamic.praises != null && dynamic.praises.size() > baseCount) {

				spannableStringBuilder.append("等" + (dynamic.isPraisedByMe ? dynamic.praises.size() + 1 : dynamic.praises.size()) + "人觉得很赞");
			}
			holder.tvPraiseNames.setText(spannableStringBuilder);
			holder.tvPraiseNames.setMovementMethod(LinkMovementMethod.getInstance());

		} else {
			holder.vPraiseFrame.setVisibility(View.GONE);

			holder.ivPraise.setImageResource(R.drawable.yxt_zan);
			holder.tvPraise.setText("赞");
		}
	}
	
	private View.OnClickListener onChildCommentListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same span-tap check as the post text: a tap that a name span took does not open the
			// delete dialog.
			if(NoLineClickSpan.isClickSpan){
				NoLineClickSpan.isClickSpan = false;
				return;
			}
			// Stored before the check, so the field holds the last tapped comment even when the
			// dialog is not shown.
			delCommentPos = (DynamicAndCommentPos)v.getTag();
			// Only the comment's author gets the delete dialog; taps by others do nothing.
			if(ChmobileApplication.mUser.id == getItem(delCommentPos.dynamicPos).comments.comment.get(delCommentPos.commentPos).user.id)
			AppUtils.showAlertDialog(context, "删除提示", "确认删除该条评论么？", "删除",deleteCommentListener);
		}
	};
	
	private View.OnClickListener onMenuItemClickListener =  new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every view using this listener has its holder as tag; the case is chosen by view id.
			DynamicViewHolder holder = (DynamicViewHolder) v.getTag();
			Dynamic dynamic = getItem(holder.pos);
			switch (v.getId()) {
			case R.id.profile_image:
			case R.id.name_text:
				UserSpaceActivity.start(mCtx, dynamic.user, 1);
				break;
			case R.id.ll_delete:// 删除
				delPos = holder.pos;
				AppUtils.showAlertDialog(context, "删除提示", "确认删除该条内容么？", "删除",deleteDynamicListener);
				break;
			case R.id.ll_praise:// 点赞
				// The flag and the praise line change at once, before the request is sent, and the
				// task is told the new state.
				dynamic.isPraisedByMe = dynamic.isPraisedByMe ? false : true;
				setPraiseSpan(dynamic, holder);
				new AddOrCancelPraiseTask(dynamic.isPraisedByMe, dynamic.source_id + "", dynamic.getAppId()).execute();
				break;
			case R.id.ll_comment:// 评论
				// The comment action is not handled here: the row position goes to the activity's
				// handler as MSG_COMMENT with arg1 set.
				Message message = handler.obtainMessage();
				message.what = Constants.MSG_COMMENT;
				message.arg1 = holder.pos;
				handler.sendMessage(message);
				break;
			case R.id.see_more:
				// Expanding sets state 1 and redraws every row; folding sets state 2, which
				// addChildComments turns into a hidden frame.
				dynamic.commentState = 1;
				notifyDataSetChanged();
				break;
			case R.id.fold:
				dynamic.commentState = 2;
				notifyDataSetChanged();
				break;
			}
		}
	};
	
	private OnPosAndNegButtonClickListener deleteDynamicListener = new OnPosAndNegButtonClickListener() {
		@Override
		public void onPosButtonClick() {
			// The task runs in the background; this redraw happens before the row is removed, and
			// the task redraws again on success.
			new DelDynamicTask().execute();
			notifyDataSetChanged();
		}
		
		@Override
		public void onNegButtonClick() {
		}
	};
	
	private OnPosAndNegButtonClickListener deleteCommentListener = new OnPosAndNegButtonClickListener() {
		@Override
		public void onPosButtonClick() {
			// The comment to delete is captured from delCommentPos when this task is constructed.
			new DelCommentTask().execute();
		}
		
		@Override
		public void onNegButtonClick() {
		}
	};
	
	/**
	 * Set in the constructor to the activity; used for dialogs, toasts, client calls and name
	 * spans.
	 */
	private Context context;
	private Face mFace;
	
}
