/*
 * Renders threaded comments. Each top-level LayeringCommentV2 row shows avatar, name, relative
 * time and formatted content, followed by a frame holding its child replies. A click on the avatar
 * opens the author's user space. A click on the content or a reply stores a CommonComment
 * describing the target and sends MSG_REPLY to the supplied handler, which can read the target
 * back through getDelOrReplyComment. The viewHolder field is shared between getView and its
 * helpers, so setView and addChildComments act on the row being bound.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.DetailBaseActivity;
import com.ralsarex.mobile72.js.activity_new.UserSpaceActivity;
import com.ralsarex.mobile72.js.customview.TextViewHasLink;
import com.ralsarex.mobile72.js.data.model.CommonComment;
import com.ralsarex.mobile72.js.data.model.LayeringCommentV2;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.util.NoLineClickSpan;
import com.ralsarex.mobile72.js.util.TextUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommonCommentAdapter extends BaseListAdapter<LayeringCommentV2> implements View.OnClickListener{

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holder of the row currently being bound, set by getView just before setView runs, so the
	 * helpers only work correctly when called from there.
	 */
	private ViewHolder viewHolder;

	private Handler handler;
	/**
	 * Target chosen by the latest content or reply click; each such click overwrites it before
	 * MSG_REPLY is sent.
	 */
	private CommonComment delOrReplyComment;

	public CommonCommentAdapter(Context context, Handler handler) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.handler = handler;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.v2_common_comment_item, null);
			viewHolder = new ViewHolder();
			viewHolder.ivAvatar = (ImageView)convertView.findViewById(R.id.avatar);
			viewHolder.tvName = (TextView)convertView.findViewById(R.id.name);
			viewHolder.tvContent = (TextViewHasLink)convertView.findViewById(R.id.content);
			viewHolder.tvTime = (TextView)convertView.findViewById(R.id.time);
			viewHolder.vChildCommentFrame = (LinearLayout)convertView.findViewById(R.id.child_frame);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// Recycled rows still hold the previous item's reply views, so the frame is emptied before
		// addChildComments adds them back.
		viewHolder.vChildCommentFrame.removeAllViews();
		
		// Positions are stored as tags so onClick can tell which item the avatar or content
		// belongs to.
		viewHolder.tvContent.setTag(position);
		viewHolder.ivAvatar.setTag(position);
		
		setView(data.get(position));
		
		return convertView;
	}
	
	private void setView(LayeringCommentV2 data) {
		ImageDownloader.getinstace(context).download(AppUtils.getUserProfileUrl(data.srcuserId), viewHolder.ivAvatar);
		viewHolder.tvName.setText(data.srcUserName);
		viewHolder.ivAvatar.setOnClickListener(this);
		
		try {
			// new Date(String) parses the stored text; if that throws, the raw commentDate string
			// is shown instead.
			Date date = new Date(data.commentDate);
			viewHolder.tvTime.setText(DateFormatUtil.getRelativeDate(date));
		} catch (Exception e) {
			viewHolder.tvTime.setText(data.commentDate);
		}
		
		viewHolder.tvContent.setText(TextUtil.formatContent(context, data.content));
		viewHolder.tvContent.setClickFlag(true);
		viewHolder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
		viewHolder.tvContent.setOnClickListener(this);
		
		addChildComments(data.childComments);
	}

	private void addChildComments(List<CommonComment> childComments) {
		if (childComments == null || childComments.size() == 0) {
			viewHolder.vChildCommentFrame.setVisibility(View.GONE);
			return;
		}

		// Reply views made for earlier items are cached in the holder and reused by index; only
		// replies beyond the cached count inflate new views.
		int replyViewsListSize = viewHolder.replyViewsList.size();
		viewHolder.vChildCommentFrame.setVisibility(View.VISIBLE);
		
		for (int i = 0; i < childComments.size(); i++) {
			CommonComment childComment = childComments.get(i);
			
			View childView;
			if (i < replyViewsListSize) {
				childView = viewHolder.replyViewsList.get(i);
			} else {
				// childView set into viewHolder.vChildCommentFrame
				childView = inflater.inflate(R.layout.v2_child_comment_item, null);
				viewHolder.replyViewsList.add(childView);
			}
			
			TextViewHasLink tv = (TextViewHasLink) childView.findViewById(R.id.reply);
	    	// The cast requires formatContent to return a SpannableString. The two spans make the
	    	// author and the addressee names clickable: with srcUserName "Ann" and toUserName
	    	// "Bo", the first span covers 0–3. The second starts at the length of "Ann 回复 ", which
	    	// is 7, and ends at 9.
	    	SpannableString spStr = (SpannableString) TextUtil.formatContent(context, childComment.srcUserName + " 回复 " + childComment.toUserName + " : " + childComment.content);
	    	spStr.setSpan(new NoLineClickSpan(childComment.srcuserId, context), 0, childComment.srcUserName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	    	spStr.setSpan(new NoLineClickSpan(childComment.touserId, context), (childComment.srcUserName + " 回复 ").length(), (childComment.srcUserName + " 回复 ").length() + childComment.toUserName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tv.setText(spStr);
			tv.setClickFlag(true);
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			// The reply's own CommonComment is used as the tag, so a click on it becomes the reply
			// target directly.
			tv.setTag(childComment);
			tv.setOnClickListener(this);

			viewHolder.vChildCommentFrame.addView(childView);
		}
	}
	
	
	private class ViewHolder {
		public ImageView ivAvatar;
		public TextView tvName;
		public TextViewHasLink tvContent;
		public TextView tvTime;
		public LinearLayout vChildCommentFrame;
		
		private List<View> replyViewsList = new ArrayList<View>();
	}

	@Override
	public void onClick(View v) {
		int pos;
		switch (v.getId()) {
		case R.id.avatar:
			pos = (Integer)v.getTag();
			UserSpaceActivity.start(context, data.get(pos).srcuserId, data.get(pos).srcUserName, 1);
			break;
			
		case R.id.content:
			// A set isClickSpan flag means this tap was already taken by a name span, so the flag
			// is reset and no reply starts.
			if(NoLineClickSpan.isClickSpan){
				NoLineClickSpan.isClickSpan=false;
				return;
			}
			pos = (Integer)v.getTag();
			// Only the id, author id and author name of the top-level comment are copied into the
			// reply target.
			delOrReplyComment = new CommonComment();
			delOrReplyComment.srcuserId = getItem(pos).srcuserId;
			delOrReplyComment.id = getItem(pos).id;
			delOrReplyComment.srcUserName = getItem(pos).srcUserName;
			handler.sendEmptyMessage(DetailBaseActivity.MSG_REPLY);
			break;	

		case R.id.reply:
			if(NoLineClickSpan.isClickSpan){
				NoLineClickSpan.isClickSpan=false;
				return;
			}
			delOrReplyComment = (CommonComment)v.getTag();
			handler.sendEmptyMessage(DetailBaseActivity.MSG_REPLY);
			break;
		}
	}
	
	public CommonComment getDelOrReplyComment() {
		return delOrReplyComment;
	}
	
}
