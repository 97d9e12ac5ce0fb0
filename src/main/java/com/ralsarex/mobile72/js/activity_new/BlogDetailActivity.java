/*
 * Shows one blog post with its author, title, relative time, HTML body and a line of who praised
 * it, and lets the viewer praise, comment on or delete it. The base class calls initParmas,
 * getHeaderView, getDetail and showDetail, and showDetail reads contentText, so it relies on
 * getDetail having run first. Praise works optimistically: a tap flips isPraisedByMe and rebuilds
 * the line at once, then AddOrCancelPraiseTask sends the request. Deletion goes through a confirm
 * dialog to DelBlogTask. Both tasks set static hasChanged flags on other screens so they reload.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.DetailBaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.GetPraiseListRet;
import com.ralsarex.mobile72.js.data.model.Praise;
import com.ralsarex.mobile72.js.data.model.Result2;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.util.NoLineClickSpan;
import com.ralsarex.mobile72.js.util.TextUtil;
import com.ralsarex.mobile72.js.util.interfaces.OnPosAndNegButtonClickListener;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.GetBlogDetailRet;
import com.telnenix.api.school.android.blog.BlogBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BlogDetailActivity extends DetailBaseActivity<BlogBean> {
	/**
	 * Puts the blog id under "blog_id", which initParmas reads back, and the post's author under
	 * "user".
	 */
	public static void start(Context context, User user, long blog_id) {
		Intent intent = new Intent(context, BlogDetailActivity.class);
		intent.putExtra("blog_id", blog_id);
		intent.putExtra("user", user);
		context.startActivity(intent);
	}
	
	@Override
	protected void initParmas() {
		super.initParmas();
		// appId and streamId are sent, as strings, with every praise request; streamId falls back
		// to 0 when the extra is missing.
		appId = 1010L;
		streamId = getIntent().getLongExtra("blog_id", 0);
		// Resolves img tags when getDetail turns the HTML body into a Spanned.
		picGetter = TextUtil.getImageGetter(context, 0);
	}
		
	private Html.ImageGetter picGetter;
	private Spanned contentText;
	
	@Override
	protected void refreshList() {
		// Sets the static flag that BlogListActivity clears in its onCreate.
		BlogListActivity.hasChanged = true;
	}
	
	@Override
	protected String getDetailHeadName() {
		return "日志";
	}
	
	@Override
	protected View getHeaderView() {
		// Inflated with no parent, so the base class decides where the header is attached.
		headerView = LayoutInflater.from(context).inflate(
		R.layout.v2_blog_detail_head, null);
		// Every view in this list gets this activity as its click listener; onClick below handles
		// them.
		int[] ids = new int[] { R.id.avatar, R.id.nickname, R.id.iv_delete,
				R.id.delete, R.id.iv_good, R.id.good, R.id.iv_give_comment, R.id.give_comment };
		// Only the author sees the delete controls; INVISIBLE keeps their space so the layout does
		// not shift.
		if (user.id != ChmobileApplication.mUser.id) {
			headerView.findViewById(R.id.iv_delete).setVisibility(View.INVISIBLE);
			headerView.findViewById(R.id.delete).setVisibility(View.INVISIBLE);
		}
		// Cached here because setPraiseSpan writes the praiser names into it.
		tvPraiseName = (TextView) headerView.findViewById(R.id.give_good_names);
		AppUtils.setOnClickForViewsOfView(headerView, ids,
				this);
		return headerView;
	}
	
	@Override
	public void onClick(View v) {
		// The base class handles its own view ids first; ids not listed below fall through to
		// default.
		super.onClick(v);
    	switch (v.getId()) {
		case R.id.avatar:
		case R.id.nickname:
			UserSpaceActivity.start(context, user, 1);
			break;
		case R.id.delete:
		case R.id.iv_delete:
			AppUtils.showAlertDialog(context, "删除提示", "确认删除该条内容么？", "删除",
					posAndNegButtonClickListener);
			break;
		case R.id.give_comment:
		case R.id.iv_give_comment:
			// operateType is set before showFrame, which opens the inherited input frame.
			operateType = 0;
			showFrame();
			break;
		case R.id.good:
		case R.id.iv_good:
			isPraisedByMe = isPraisedByMe ? false: true;
			setPraiseSpan();//先假设点赞成功了，直接用本地数据刷新，不等服务器结果
			// The task gets the new state: true sends addPraise and false sends cancelPraise.
			new AddOrCancelPraiseTask(isPraisedByMe).execute();
			break;
		default:
			break;
		}
    }
	
	private TextView tvPraiseName;
	/**
	 * Becomes true in setPraiseText when the current user is in the fetched list.
	 */
	private boolean isPraisedByMe = false;
	
	@Override
	protected void onListItemClick(View view, int position) {
	}
	
	@Override
	protected BlogBean getDetail() {
		// Any exception or failed result check returns null.
		try {
			GetBlogDetailRet ret = getApi().getBlogDetailV2(context, streamId);
			if (Result2.checkResult(context, ret)) {
				// Parsed here so showDetail only has to set the text.
				contentText = Html.fromHtml(ret.data.blogcontent, picGetter, null);
				return ret.data;
			}
		} catch (Exception e) {}
		return null;
	}
	
	@Override
	protected void showDetail() {
		ImageDownloader.getinstace(context).download(AppUtils.getUserProfileUrl(user.id),
				(ImageView) headerView.findViewById(R.id.avatar));
		((TextView) headerView.findViewById(R.id.nickname)).setText(user.nickname);
		((TextView) headerView.findViewById(R.id.title)).setText(detail.blogtitle);
		try {
			// Expects the pattern "yyyyMMdd HH:mm:ss"; if parsing fails the raw string is shown
			// instead.
			Date blogTime = DateFormatUtil.parseDate(detail.blogtime,
					"yyyyMMdd HH:mm:ss");
			((TextView) headerView.findViewById(R.id.time)).setText(DateFormatUtil.getRelativeDate(blogTime));
		} catch (Exception e) {
			((TextView) headerView.findViewById(R.id.time)).setText(detail.blogtime);
		}
		((TextView) headerView.findViewById(R.id.content)).setText(contentText);
	}
	
	public List<Praise> praises;
	@Override
	protected void onGetPraiseListSuccess(GetPraiseListRet ret) {
		// Replaces any earlier list; the own entry is removed from it in setPraiseText.
		praises = ret.data.praiseList;
		setPraiseText();
	}
	
	private void setPraiseText() {
		// An empty list hides the row without touching isPraisedByMe.
		if (praises == null || praises.size() == 0) {
			headerView.findViewById(R.id.ll_good).setVisibility(View.GONE);
			return;
		} else {
			for (int i = 0; i < praises.size(); i++) {
				if (praises.get(i).userid == ChmobileApplication.mUser.id) {
					isPraisedByMe = true;
					// The current user's own entry is pulled out because setPraiseSpan shows it
					// separately through spanOfMyPraise. The break stops after the first match,
					// which also keeps the loop index valid after the removal.
					praises.remove(i);
					break;
				}
			}
			setPraiseSpan();
		}
	}
	
	private void setPraiseSpan() {
		// Without this early return, the row would show with no names at all.
		if (! isPraisedByMe && (praises == null || praises.size() == 0)) {//之前没有点赞，也没人点过赞
			((ImageView) headerView.findViewById(R.id.iv_good)).setImageResource(R.drawable.v2_good_n);
			((TextView) headerView.findViewById(R.id.good)).setText("赞");
			headerView.findViewById(R.id.ll_good).setVisibility(View.GONE);
			return;
		}
		
		// When the user praised but no list was fetched, an empty list lets the size checks below
		// run.
		if (praises == null) {
			praises = new ArrayList<Praise>();
		}
		
		headerView.findViewById(R.id.ll_good).setVisibility(View.VISIBLE);			
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		// At most ten names are shown, and the user's own praise takes one of those slots.
		int maxShowNickName = 10;
		if (isPraisedByMe) {
			maxShowNickName --;
			ssb.append(spanOfMyPraise);
			((ImageView) headerView.findViewById(R.id.iv_good)).setImageResource(R.drawable.v2_good_a);
			((TextView) headerView.findViewById(R.id.good)).setText("已赞");
		} else {
			((ImageView) headerView.findViewById(R.id.iv_good)).setImageResource(R.drawable.v2_good_n);
			((TextView) headerView.findViewById(R.id.good)).setText("赞");
		}
		
		// The smaller of the list size and the cap: 12 other praisers plus the user gives a cap of
		// 9, so 9 names are shown.
		final long size = (praises.size() > maxShowNickName ? maxShowNickName : praises.size());
		for (int i = 0; i < size; i++) {
			// The click span covers only the nickname, not the trailing separator.
			SpannableString nickName = new SpannableString(praises.get(i).userNickName + "、");
			nickName.setSpan(new NoLineClickSpan(praises.get(i).userid, context), 0,
					praises.get(i).userNickName.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ssb.append(nickName);
		}
		// When at least one name was added, this drops the separator after the last one.
		ssb.delete(ssb.length() - 1, ssb.length());
		if (praises.size() > maxShowNickName) {
			// The count adds the user back in: 12 others plus the user reads as 13.
			ssb.append("等" + (isPraisedByMe ? (praises.size() + 1) : praises.size()) + "人觉得很赞");
		}
		
		tvPraiseName.setText(ssb);
		// Without LinkMovementMethod the name spans would not react to taps.
		tvPraiseName.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	private class AddOrCancelPraiseTask extends AsyncTask<Void, Void, Result2> {
		
		private boolean isAdd;

		public AddOrCancelPraiseTask(boolean isAdd) {
			this.isAdd = isAdd;
		}

		@Override
		protected Result2 doInBackground(Void... params) {
			Result2 result = null;
			try {
				// A ClientException leaves result null, which checkResult then receives.
				result = isAdd ? getApi().addPraise(context, "" + appId, "" + streamId)
									: getApi().cancelPraise(context, "" + appId, "" + streamId);
			} catch (ClientException e) {
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Result2 result) {
			super.onPostExecute(result);
			// On success, the related lists are marked stale so they reload praise data. No local
			// state is changed here. Praise replies succeed with code 1, as in the other detail screens.
			if (Result2.checkResult(context, result, true)) {
				BlogListActivity.hasChanged = true;
				UserSpaceActivity.hasChanged = true;
				ClassDynamicActivity.hasChanged = true;
			}
		}
	}

	private class DelBlogTask extends AsyncTask<Void, Void, Result2> {

		@Override
		protected Result2 doInBackground(Void... params) {
			Result2 result = null;
			try {
				// A ClientException leaves result null, so checkResult decides and the screen
				// stays open.
				result = getApi().deleteBlogV2(context, streamId);
			} catch (ClientException e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result2 result) {
			super.onPostExecute(result);
			if (Result2.checkResult(context, result)) {
				BlogListActivity.hasChanged = true;
				UserSpaceActivity.hasChanged = true;
				// On success it closes after marking both lists stale, so they reload without the
				// deleted post.
				finish();
			}
		}
	}

	private OnPosAndNegButtonClickListener posAndNegButtonClickListener = new OnPosAndNegButtonClickListener() {

		@Override
		public void onPosButtonClick() {
			// The negative button does nothing, so the dialog just closes.
			new DelBlogTask().execute();
		}

		@Override
		public void onNegButtonClick() {
		}
	};
	
}
