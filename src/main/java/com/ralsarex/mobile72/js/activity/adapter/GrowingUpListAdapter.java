/*
 * Binds growth-feed items (Dynamic) into list rows. Each row shows the author, a caption for the
 * feed type, a relative date, the title or text, up to three images, nested comments and the names
 * of those who praised it. createHolder looks up a row's views once, and bindView refills them on
 * every bind and stores the row position in holder.pos. Click listeners read that position back
 * from the view tag. Delete and praise actions run AsyncTasks against ChmobileApplication.client,
 * and the deletes then update the list and redraw. The per-item commentState and isPraisedByMe
 * flags, together with the delPos and delCommentPos fields, carry state between clicks, dialogs,
 * tasks and later binds.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
 * Items are Dynamic and holders are DynamicViewHolder; mCtx, getItem, removeItem and
 * notifyDataSetChanged are inherited, not defined here.
 */
public class GrowingUpListAdapter extends AbstractStreamAdapter<Dynamic, DynamicViewHolder> {
	private Context context;
	private ImageDownloader mImageLoader;
	/**
	 * Static, so every instance of this adapter shares it. It is keyed by list position and
	 * overwritten each time a row binds, and it uses the same position that the image clicks send
	 * as "selectPos".
	 */
	public static Map<Integer, List<Attachment>> mapOfImageSrcs = new HashMap<Integer, List<Attachment>>();
	private Face mFace;
	/**
	 * Position of the row whose menu item was clicked last; DelDynamicTask copies it when the task
	 * is created.
	 */
	private int delPos;
	/**
	 * Handler from the caller; a comment click posts Constants.MSG_COMMENT to it with the row
	 * position in arg1.
	 */
	private Handler handler;

	/**
	 * 我的点赞信息的span
	 */
	protected SpannableString spanOfMyPraise;

	/**
	 * Requires ChmobileApplication.mUser to be set with a non-null nickname, because the current
	 * user's praise span is built once here and reused for every row.
	 */
	public GrowingUpListAdapter(Activity ctx, Handler handler) {
		super(ctx);
		this.context = ctx;
		mImageLoader = ImageDownloader.getinstace(mCtx);
		mFace = Face.getinstance();

		// The text is the nickname plus the "、" separator, but the click span covers only the
		// nickname. For a three-character nickname the span runs from 0 to 3, and the separator at
		// index 3 is not a link.
		spanOfMyPraise = new SpannableString(
				new StringBuilder().append(ChmobileApplication.mUser.nickname).append("、").toString());
		spanOfMyPraise.setSpan(new NoLineClickSpan(ChmobileApplication.mUser.id, ctx), 0,
				ChmobileApplication.mUser.nickname.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		this.handler = handler;
	}

	/**
	 * The holder may belong to a recycled row, so every view state is set on each branch; nothing
	 * may be left over from the item that used this row before.
	 */
	@Override
	public void bindView(final int position, final DynamicViewHolder holder, final Dynamic item) {
		// Pooled comment views from replyViewsList are added again below, and adding a view that
		// still has a parent throws, so the frame must be emptied first.
		holder.vChildCommentFrame.removeAllViews();
		// This is the only link from the shared click listeners back to the item, so it must be
		// refreshed on every bind.
		holder.pos = position;
		mapOfImageSrcs.put(position, item.attachment);
		mImageLoader.download(AppUtils.getUserProfileUrl(item.user.id), holder.mProfileView);

		holder.mProfileView.setTag(holder);
		holder.mNameText.setTag(holder);
		holder.mProfileView.setOnClickListener(onMenuItemClickListener);
		holder.mNameText.setOnClickListener(onMenuItemClickListener);

		holder.mNameText.setText(User.getName(item.user));
		String prefix = getPrefix(item.feed_type, item.prefix);
		if (!TextUtils.isEmpty(prefix)) {
			holder.mPrefixText.setVisibility(View.VISIBLE);
			holder.mPrefixText.setText(prefix);
		} else {
			holder.mPrefixText.setVisibility(View.GONE);
			holder.mPrefixText.setText("");
		}

		// update_time is parsed as "yyyy-MM-dd HH:mm:ss" and shown relative to now; if parsing
		// throws ClientException, the raw string is shown instead.
		try {
			Date date = DateFormatUtil.parseDate(item.update_time, "yyyy-MM-dd HH:mm:ss");
			String s = DateFormatUtil.getRelativeDate(date);
			holder.mDateText.setText(s);
		} catch (ClientException e) {
			holder.mDateText.setText(item.update_time);
		}

		// 更新标题栏
		if (item.feed_type == Dynamic.TYPE_DIARY || item.feed_type == Dynamic.TYPE_PHOTO) {
			holder.mContentTitleText.setVisibility(View.VISIBLE);
			if (item.title != null) {
				// Titles can carry HTML markup, so they are rendered through Html.fromHtml rather
				// than set as plain text.
				holder.mContentTitleText.setText(Html.fromHtml(item.title));
			} else {
				holder.mContentTitleText.setText("");
			}
		} else {
			holder.mContentTitleText.setVisibility(View.GONE);
		}

		if (item.feed_type == Dynamic.TYPE_PHOTO) {
			// For photo feeds the text is hidden. The launcher icon is a placeholder, and the
			// attachment code below replaces it when there are images.
			holder.mContentText.setVisibility(View.GONE);
			holder.mImageView.setVisibility(View.VISIBLE);
			holder.mImageView.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.ic_launcher));
		} else {
			holder.mImageView.setVisibility(View.GONE);
			holder.mContentText.setVisibility(View.VISIBLE);
			// A null or empty description becomes "", then faces are replaced and @ mentions are
			// turned into spans.
			String description = TextUtils.isEmpty(item.description) ? "" : item.description;
			holder.mContentText.setText(TextUtil.doForAt(mFace.replaceFace(description,
					ChmobileApplication.mContext.getResources()), mCtx));
			// The movement method makes the link spans clickable; it also makes the TextView
			// focusable, so the next line turns focus off again.
			holder.mContentText.setMovementMethod(LinkMovementMethod.getInstance());
			holder.mContentText.setFocusable(false);

			holder.mContentText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// When the span flag is set, this tap is taken as already handled by a
							// link: the flag is cleared and no detail page opens. Only a tap
							// outside any link reaches ShuoShuoDetail.
							if (NoLineClickSpan.isClickSpan) {
								NoLineClickSpan.isClickSpan = false;
							} else {
								ShuoShuoDetail.start(mCtx, item.user, item.source_id);
							}

						}
					});
		}

		// comments
		addChildComments(item.comments.comment, holder, position);

		// 点赞文字
		setPraiseText(item, holder);

		// INVISIBLE rather than GONE keeps the row layout the same whether or not the current user
		// wrote the item.
		if (ChmobileApplication.mUser.id != item.user.id) {
			holder.vDelete.setVisibility(View.INVISIBLE);
		} else {
			holder.vDelete.setVisibility(View.VISIBLE);
		}

		// The holder travels in the tag so the shared listener can find the row position and item.
		holder.vPraise.setTag(holder);
		holder.vDelete.setTag(holder);
		holder.vComment.setTag(holder);
		holder.vPraise.setOnClickListener(onMenuItemClickListener);
		holder.vDelete.setOnClickListener(onMenuItemClickListener);
		holder.vComment.setOnClickListener(onMenuItemClickListener);

		// Captured for the image listeners below, each of which opens ScrollPicsActivity with this
		// row position and the index of the tapped image (0, 1 or 2).
		final int selectPos = position;
		final List<Attachment> attachments = item.attachment;
		// Listeners are cleared first, because a recycled row would otherwise keep the listeners,
		// and the old position, of the item it showed before.
		holder.mImageView.setOnClickListener(null);
		holder.mImageView2.setOnClickListener(null);
		holder.mImageView3.setOnClickListener(null);
		// Photo feeds lay out at most three attachments. With more than three, the first three
		// are shown.
		if (item.feed_type == Dynamic.TYPE_PHOTO && attachments != null && attachments.size() > 0) {
			int size = attachments.size();
			holder.mImageContent.setVisibility(View.VISIBLE);
			holder.mContentText.setVisibility(View.GONE);

			if (size == 1) {
				holder.mImageView.setVisibility(View.VISIBLE);
				holder.mImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mCtx.startActivity(new Intent(mCtx, ScrollPicsActivity.class).putExtra("selectPos", selectPos)
								.putExtra("selectPicId", 0));
					}
				});
				mImageLoader.download(attachments.get(0).scr, holder.mImageView);
				holder.mImageView2.setVisibility(View.GONE);
				holder.mImageView3.setVisibility(View.GONE);
			} else if (size == 2) {
				holder.mImageView.setVisibility(View.VISIBLE);
				holder.mImageView2.setVisibility(View.VISIBLE);

				holder.mImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mCtx.startActivity(new Intent(mCtx, ScrollPicsActivity.class).putExtra("selectPos", selectPos)
								.putExtra("selectPicId", 0));
					}
				});
				holder.mImageView2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mCtx.startActivity(new Intent(mCtx, ScrollPicsActivity.class).putExtra("selectPos", selectPos)
								.putExtra("selectPicId", 1));
					}
				});

				mImageLoader.download(attachments.get(0).scr, holder.mImageView);
				mImageLoader.download(attachments.get(1).scr, holder.mImageView2);
				holder.mImageView3.setVisibility(View.GONE);
			} else if (size >= 3) {
				holder.mImageView.setVisibility(View.VISIBLE);
				holder.mImageView2.setVisibility(View.VISIBLE);
				holder.mImageView3.setVisibility(View.VISIBLE);

				holder.mImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mCtx.startActivity(new Intent(mCtx, ScrollPicsActivity.class).putExtra("selectPos", selectPos)
								.putExtra("selectPicId", 0));
					}
				});
				holder.mImageView2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mCtx.startActivity(new Intent(mCtx, ScrollPicsActivity.class).putExtra("selectPos", selectPos)
								.putExtra("selectPicId", 1));
					}
				});
				holder.mImageView3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mCtx.startActivity(new Intent(mCtx, ScrollPicsActivity.class).putExtra("selectPos", selectPos)
								.putExtra("selectPicId", 2));
					}
				});

				mImageLoader.download(attachments.get(0).scr, holder.mImageView);
				mImageLoader.download(attachments.get(1).scr, holder.mImageView2);
				mImageLoader.download(attachments.get(2).scr, holder.mImageView3);
			}
		} else if (item.feed_type == Dynamic.TYPE_SHUOSHUO && attachments != null && attachments.size() > 0) { // 说说
			holder.mImageContent.setVisibility(View.VISIBLE);
			holder.mContentText.setVisibility(View.VISIBLE); // 显示文字

			holder.mImageView.setVisibility(View.VISIBLE); // 只显示一张图
			// Here scr may hold several comma-separated URLs; only the first is loaded, into the
			// first image view.
			String[] urls = attachments.get(0).scr.split(",");
			mImageLoader.download(urls[0], holder.mImageView);
			holder.mImageView2.setVisibility(View.GONE);
			holder.mImageView3.setVisibility(View.GONE);
		} else {
			// With no usable attachments the image area is hidden and the text is shown.
			holder.mImageContent.setVisibility(View.GONE);
			holder.mContentText.setVisibility(View.VISIBLE);
		}

	}

	// commentState: 0 默认(部分显示), 1 全部显示, 2 已收起
	private void addChildComments(List<Comment> comments, DynamicViewHolder viewHolder, int dynamicpos) {
		// With 19 comments or fewer, all of them are shown and both toggles are hidden. Above 19,
		// commentState decides: 0 shows 19 plus "see more", 1 shows all plus "fold", and 2 hides
		// the frame behind a "see all" label.
		Dynamic d = getItem(dynamicpos);
		if (comments == null || comments.size() == 0) {
			viewHolder.tvSeeMore.setVisibility(View.GONE);
			viewHolder.tvFoldComment.setVisibility(View.GONE);
			viewHolder.vChildCommentFrame.setVisibility(View.GONE);
			return;
		} else if (comments.size() > 19) {
			// For example, 25 comments in state 0: all 25 views are added, indices 19 to 24 are
			// set GONE below, and 19 stay visible.
			if (d.commentState == 0) {
				viewHolder.tvSeeMore.setText("查看更多评论");
				viewHolder.tvSeeMore.setVisibility(View.VISIBLE);
				viewHolder.tvFoldComment.setVisibility(View.GONE);
			} else if (d.commentState == 1) {
				viewHolder.tvSeeMore.setVisibility(View.GONE);
				viewHolder.tvFoldComment.setVisibility(View.VISIBLE);
			} else {
				// State 2 returns before any comment views are built, so the emptied frame stays
				// hidden.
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

		// Pool entry i always shows comment i. Only entries at index 19 or above are ever hidden,
		// so entries below 19 never need their visibility reset.
		int viewSize = viewHolder.replyViewsList.size();
		viewHolder.vChildCommentFrame.setVisibility(View.VISIBLE);

		for (int i = 0; i < comments.size(); ++i) {
			Comment comment = comments.get(i);
			View view;
			if (i < viewSize) {
				view = viewHolder.replyViewsList.get(i);
			} else {
				// A new comment view is inflated without a parent and kept in the holder's pool,
				// so later binds of this row reuse it instead of inflating again.
				view = LayoutInflater.from(mCtx).inflate(R.layout.v2_child_comment_item, null);
				viewHolder.replyViewsList.add(view);
			}
			TextViewHasLink tv = (TextViewHasLink) view.findViewById(R.id.reply);
			SpannableString spStr;
			// A toUserId of 0 marks a plain comment; any other value marks a reply, which names
			// both users.
			if (comment.toUserId == 0) {
				// The cast requires formatContent to return a SpannableString.
				spStr = (SpannableString) TextUtil.formatContent(mCtx, comment.user.nickname + ": " + comment.text);
			} else {
				spStr = (SpannableString) TextUtil.formatContent(mCtx, comment.user.nickname + " 回复 "
						+ comment.toUserName + " : " + comment.text);
			}
			// The author span starts at 0. For a reply, the target span starts after the nickname
			// and " 回复 ", which is four characters. With a three-character nickname and a
			// two-character toUserName, the spans cover 0 to 3 and 7 to 9.
			spStr.setSpan(new NoLineClickSpan(comment.user.id, context), 0, comment.user.nickname.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			if (comment.toUserId != 0) {
				spStr.setSpan(new NoLineClickSpan(comment.toUserId, context), comment.user.nickname.length()
						+ " 回复 ".length(), comment.user.nickname.length() + " 回复 ".length() + comment.toUserName.length(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}

			tv.setText(TextUtil.doForAt(spStr, context));
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			tv.setClickFlag(true);
			// The tag holds indices into the item list and the comment list, which
			// onChildCommentListener uses to look the comment up again.
			tv.setTag(new DynamicAndCommentPos(dynamicpos, i));
			tv.setOnClickListener(onChildCommentListener);
			if (i >= 19) {
				if (d.commentState == 0) {
					tv.setVisibility(View.GONE);
				} else {
					tv.setVisibility(View.VISIBLE);
				}

			}
			viewHolder.vChildCommentFrame.addView(view);
		}

	}

	/**
	 * A diary whose prefix is "1" gets a variant caption. An unknown type returns "", and bindView
	 * then hides the prefix view.
	 */
	private String getPrefix(int type, String prefix) {
		String caption;
		switch (type) {
			case Dynamic.TYPE_DIARY:
				caption = "1".equals(prefix) ? "发表日志(转)" : "发表日志";
				break;
			case Dynamic.TYPE_SHUOSHUO:
				caption = "发表说说";
				break;
			case Dynamic.TYPE_LEAVE_MESSAGE:
				caption = "发表留言";
				break;
			case Dynamic.TYPE_PHOTO:
				caption = "发布照片";
				break;
			case Dynamic.TYPE_CLAZZ_MESSAGE:
				caption = "发表班级留言";
				break;
			default:
				caption = "";
				break;
		}
		return caption;
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.growing_listview_item;
	}

	/**
	 * Runs once per row view. see_more and fold get their tag and listener here because neither
	 * depends on the item; the listener reads holder.pos, which bindView sets later.
	 */
	@Override
	public DynamicViewHolder createHolder(View convertView) {
		DynamicViewHolder holder = new DynamicViewHolder();
		holder.mProfileView = (ImageView) convertView.findViewById(R.id.profile_image);
		holder.mNameText = (TextView) convertView.findViewById(R.id.name_text);
		holder.mPrefixText = (TextView) convertView.findViewById(R.id.prefix_text);
		holder.mDateText = (TextView) convertView.findViewById(R.id.date_text);
		holder.mContentTitleText = (TextView) convertView.findViewById(R.id.content_title_text);
		holder.mContentText = (TextView) convertView.findViewById(R.id.content_text);
		holder.mImageView = (ImageView) convertView.findViewById(R.id.imageView1); // 单张图片直接在第一张图片显示
		holder.mCmtNumberView = (TextView) convertView.findViewById(R.id.comment_number_text);
		holder.mShareView = (TextView) convertView.findViewById(R.id.share_number_text);

		holder.mCommentView1 = convertView.findViewById(R.id.comment_item_1);
		holder.mCommentView2 = convertView.findViewById(R.id.comment_item_2);
		// Both comment blocks use the same child ids, so each lookup is scoped to its own
		// container to get separate views.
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
	 * One listener serves every row action. The row comes from the holder in the tag and the
	 * action from the view id, and any exception is logged and the click dropped.
	 */
	private OnClickListener onMenuItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				DynamicViewHolder holder = (DynamicViewHolder) v.getTag();
				Dynamic item = getItem(holder.pos);
				// Every menu click overwrites delPos. DelDynamicTask copies it when the deletion
				// is confirmed, so later clicks do not change which item is deleted and removed.
				delPos = holder.pos;

				switch (v.getId()) {
					case R.id.profile_image:
					case R.id.name_text:
						UserSpaceActivity.start(mCtx, item.user, 1);
						break;
					case R.id.ll_delete:
						AppUtils.showAlertDialog(context, "删除提示", "确认删除该条内容么？", "删除", deleteDynamicListener);
						break;
					case R.id.ll_praise: {
						// The flag is flipped and the praise line redrawn at once. The task then
						// sends an add or a cancel that matches the new value, so going from false
						// to true calls addPraiseGrowing.
						item.isPraisedByMe = !item.isPraisedByMe;
						setPraiseSpan(item, holder);
						new AddOrCancelPraiseTask(item.isPraisedByMe, "" + item.recordid, item.appid).execute();
						break;
					}
					case R.id.ll_comment: {

						Message msg = handler.obtainMessage();
						msg.what = Constants.MSG_COMMENT;
						msg.arg1 = holder.pos;
						handler.sendMessage(msg);
						break;
					}
					case R.id.see_more:
						// Only the state on the item changes here; notifyDataSetChanged rebinds
						// the rows, and addChildComments then applies the new state.
						item.commentState = 1;
						notifyDataSetChanged();
						break;
					case R.id.fold:
						item.commentState = 2;
						notifyDataSetChanged();
						break;
					default:
						break;
				}
			} catch (Exception e) {
				LogUtil.ex(e);
			}

		}

	};

	/**
	 * Tag object for a comment's text view, holding the item's list position and the comment's
	 * index within it.
	 */
	private static class DynamicAndCommentPos {
		public int dynamicPos;
		public int commentPos;

		public DynamicAndCommentPos(int dynamicPos, int commentPos) {
			this.dynamicPos = dynamicPos;
			this.commentPos = commentPos;
		}
	}

	private OnClickListener onChildCommentListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (NoLineClickSpan.isClickSpan) {
				NoLineClickSpan.isClickSpan = false;
			} else {
				// Stored in a field so the dialog callback can find the comment; DelCommentTask
				// takes the item and comment from it when it is created.
				delCommentPos = (DynamicAndCommentPos) v.getTag();
				// Only the comment's author gets the delete dialog; a tap on anyone else's comment
				// does nothing.
				if (ChmobileApplication.mUser.id == getItem(delCommentPos.dynamicPos).comments.comment.get(
						delCommentPos.commentPos).user.id) {
					AppUtils.showAlertDialog(context, "删除提示", "确认删除该条评论么？", "删除", deleteCommentListener);
				}
			}

		}
	};

	private OnPosAndNegButtonClickListener deleteDynamicListener = new OnPosAndNegButtonClickListener() {

		@Override
		public void onPosButtonClick() {
			// The task copies delPos in its field initializer, so the row is fixed at the moment
			// of confirmation.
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
			// DelCommentTask reads delCommentPos while it is being constructed, before any later
			// tap can replace it.
			new DelCommentTask().execute();
		}

		@Override
		public void onNegButtonClick() {
		}
	};

	private class DelDynamicTask extends AsyncTask<Void, Void, Result2> {
		/**
		 * The field initializer runs when the task is constructed on confirmation, freezing the
		 * position even if delPos changes while the request runs.
		 */
		private final int pos = delPos;

		@Override
		protected Result2 doInBackground(Void... params) {
			Result2 model = null;
			try {
				// If a ClientException is thrown, model stays null and that null is passed on to
				// Result2.checkResult.
				model = ChmobileApplication.client.deleteDynamicV2(context, getItem(pos).post_id);
			} catch (ClientException e) {
			}
			return model;
		}

		@Override
		protected void onPostExecute(Result2 result) {
			super.onPostExecute(result);
			boolean success = Result2.checkResult(context, result);
			if (success) {
				// The item at the frozen position is removed only when checkResult reports
				// success.
				removeItem(pos);
				notifyDataSetChanged();
			}

		}
	}

	/**
	 * 删除评论
	 */
	private DynamicAndCommentPos delCommentPos;

	private class DelCommentTask extends AsyncTask<Void, Void, Result2> {
		/**
		 * The item and the comment objects are captured, not just their indices, and the comment
		 * is later removed from its list by object.
		 */
		private final Dynamic dynamic = getItem(delCommentPos.dynamicPos);
		private final Comment comment = dynamic.comments.comment.get(delCommentPos.commentPos);

		@Override
		protected Result2 doInBackground(Void... params) {
			Result2 model = null;
			try {
				model = ChmobileApplication.client.deleteCommentGrowing(context, comment.comment_id);
			} catch (ClientException e) {
			}
			return model;
		}

		@Override
		protected void onPostExecute(Result2 result) {
			super.onPostExecute(result);
			// A null result, from a request that threw, changes nothing. Code 1 removes the
			// comment and redraws, and any other code shows a message.
			if (result != null) {
				if (result.code == 1) {
					dynamic.comments.comment.remove(comment);
					notifyDataSetChanged();
				} else {
					AlertUtil.showText(context, "信息已被删除");
				}
			}
		}
	}

	/**
	 * There is no onPostExecute, so the locally toggled praise state stays as it is whatever the
	 * server returns.
	 */
	private class AddOrCancelPraiseTask extends AsyncTask<Void, Void, Result2> {
		private boolean isAdd;
		private String id;
		private int appId;

		public AddOrCancelPraiseTask(boolean isAdd, String id, int appId) {
			this.isAdd = isAdd;
			this.id = id;
			this.appId = appId;
		}

		@Override
		protected Result2 doInBackground(Void... params) {
			Result2 model = null;
			try {
				if (isAdd) {
					model = ChmobileApplication.client.addPraiseGrowing(context, "" + appId, id);
				} else {
					model = ChmobileApplication.client.cancelPraiseGrowing(context, "" + appId, id);
				}
			} catch (ClientException e) {
			}
			return model;
		}
	}

	/**
	 * 赞和赞的人的Text
	 */
	private void setPraiseText(Dynamic item, DynamicViewHolder holder) {
		// When praises is null, only the praise frame, icon and label are rebound from the flag.
		if (item.praises != null) {
			// The current user's own entry sets the flag and is removed, so that user appears
			// once, through spanOfMyPraise, and not again among the others. Later binds of the
			// same item find no entry and leave the flag as it is.
			for (int i = 0; i < item.praises.size(); i++) {
				if (item.praises.get(i).user_id == ChmobileApplication.mUser.id) {
					item.isPraisedByMe = true;
					item.praises.remove(i);
					break;
				}
			}
		}
		setPraiseSpan(item, holder);

	}

	/**
	 * Called from bind and right after a praise toggle, so both the icon and the names follow
	 * isPraisedByMe.
	 */
	private void setPraiseSpan(Dynamic item, DynamicViewHolder holder) {

		// The frame shows when the current user has praised or any other praiser exists; otherwise
		// the else branch hides it and resets the icon and label.
		if (item.isPraisedByMe || item.praises != null && item.praises.size() != 0) {
			holder.vPraiseFrame.setVisibility(View.VISIBLE);
			SpannableStringBuilder sbuilder = new SpannableStringBuilder();

			int max = 10;
			if (item.isPraisedByMe) {
				max--;
				sbuilder.append(spanOfMyPraise);
				holder.ivPraise.setImageResource(R.drawable.yxt_zan_on);
				holder.tvPraise.setText("已赞");
			} else {
				holder.ivPraise.setImageResource(R.drawable.yxt_zan);
				holder.tvPraise.setText("赞");
			}
			// Caps the listed names at 10 in total, counting the current user, who takes one slot
			// when they have praised. With 12 other praisers and the user included, 9 others are
			// listed. A null praises list counts as empty.
			int count = item.praises != null ? item.praises.size() : 0;
			long size = count <= max ? count : max;
			for (int i = 0; i < size; i++) {
				SpannableString span = new SpannableString(new StringBuilder().append(item.praises.get(i).nickname)
						.append("、").toString());
				span.setSpan(new NoLineClickSpan(item.praises.get(i).user_id, context), 0, item.praises.get(i).nickname
						.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				sbuilder.append(span);
			}
			// When this line is reached, the builder always ends with "、", because either
			// spanOfMyPraise or at least one name was appended; this removes that trailing
			// separator.
			sbuilder.delete(sbuilder.length() - 1, sbuilder.length());
			// The total includes the current user. With 12 others and the user having praised, the
			// suffix reads "等13人觉得很赞".
			if (count > max) {
				sbuilder.append(new StringBuilder().append("等").append(
						item.isPraisedByMe ? item.praises.size() + 1 : item.praises.size()).append("人觉得很赞")
						.toString());
			}
			holder.tvPraiseNames.setText(sbuilder);
			holder.tvPraiseNames.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			holder.vPraiseFrame.setVisibility(View.GONE);
			holder.ivPraise.setImageResource(R.drawable.yxt_zan);
			holder.tvPraise.setText("赞");
		}
	}
}
