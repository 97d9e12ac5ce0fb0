/*
 * Shows one mood post in a detail screen built on DetailBaseActivity. start packs the author and
 * stream id into an Intent, initParmas reads the id back and fixes appId, getDetail returns the
 * fetched post, and showDetail fills the inflated header. Praise state is held in the praises list
 * and in isPraisedByMe. The praise-list callback moves the current user out of the list and into
 * the flag, and setPraiseSpan redraws the praise row from both. Praise toggles and deletion run on
 * AsyncTasks, and on success they set static hasChanged flags on the list, user-space and
 * class-dynamic screens.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.DetailBaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.GetPraiseListRet;
import com.ralsarex.mobile72.js.data.model.GetShuoshuoDetailRet;
import com.ralsarex.mobile72.js.data.model.Praise;
import com.ralsarex.mobile72.js.data.model.Result2;
import com.ralsarex.mobile72.js.data.model.ShuoShuoBeanNew;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.util.NoLineClickSpan;
import com.ralsarex.mobile72.js.util.TextUtil;
import com.ralsarex.mobile72.js.util.interfaces.OnPosAndNegButtonClickListener;
import com.telnenix.api.school.android.ClientException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShuoShuoDetailNew extends DetailBaseActivity<ShuoShuoBeanNew> {
	/**
	 * The author goes in under "user" and the id under "stream_id"; initParmas reads the id back
	 * with 0 as the default when the extra is absent.
	 */
	public static void start(Context ctx, User user, long streamId) {
		Intent intent = new Intent(ctx, ShuoShuoDetailNew.class);
		intent.putExtra("stream_id", streamId);
		intent.putExtra("user", user);
		ctx.startActivity(intent);
	}

	//赞列表
	public List<Praise> praises;
	/**
	 * Receives the clickable name list built by setPraiseSpan; it is only found in getHeaderView,
	 * so the header must exist before any praise redraw.
	 */
	private TextView tvPraiseName;
	@Override
	protected void initParmas() {
		super.initParmas();
		// appId 9002 is turned into a string and sent with streamId on every add or cancel praise
		// call.
		appId = 9002;
		streamId = getIntent().getLongExtra("stream_id", 0);
	}

	@Override
	protected String getDetailHeadName() {
		return "说说";
	}
	/**
	 * Set true when the server's praise list holds the current user, and flipped on each praise
	 * tap; the row is redrawn before the request is sent and is not changed by the reply.
	 */
	private boolean isPraisedByMe = false;
	@Override
	protected View getHeaderView() {
		headerView = LayoutInflater.from(context).inflate(R.layout.v2_shuoshuo_detail_head, null);
		// Taps on the avatar, nickname, delete, praise and comment icons and labels all go to
		// onClick below.
		int[] views = new int[] { R.id.avatar, R.id.nickname, R.id.iv_delete,	R.id.delete, R.id.iv_good, R.id.good, R.id.iv_give_comment,R.id.give_comment };
		
		// Delete controls are made INVISIBLE, which keeps their space in the layout, unless the
		// post author's id equals the signed-in user's id.
		if (user.id != ChmobileApplication.mUser.id) {
			headerView.findViewById(R.id.iv_delete).setVisibility(View.INVISIBLE);
			headerView.findViewById(R.id.delete).setVisibility(View.INVISIBLE);
		}
		tvPraiseName = (TextView) headerView.findViewById(R.id.give_good_names);
		AppUtils.setOnClickForViewsOfView(headerView, views, this);
		return headerView;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_delete:// 删除
		case R.id.delete:
			AppUtils.showAlertDialog(context, "删除提示", "确认删除该条内容么？", "删除", posAndNegButtonClickListener);
			break;
		case R.id.avatar:
		case R.id.nickname:// 头像/ 昵称
			UserSpaceActivity.start(context, user, 1);
			break;
		case R.id.give_comment:
		case R.id.iv_give_comment:// 评论（成为评论）
			operateType = 0;
			showFrame();
			break;
		case R.id.iv_good:
		case R.id.good:// 赞/取消赞
			// The new flag value decides the request: true sends addPraise, false sends
			// cancelPraise.
			isPraisedByMe = isPraisedByMe ? false : true;
			setPraiseSpan();
			new AddOrCancelPraiseTask(isPraisedByMe).execute();
			break;
		default:
			break;
		}
	}
	/**
	 * Only sets the list screen's static hasChanged flag; nothing on this screen is refetched
	 * here.
	 */
	protected void refreshList() {
		ShuoShuoListActivity.hasChanged = true;
	}
	
	@Override
	protected void onListItemClick(View view, int position) {
		
	}

	@Override
	protected ShuoShuoBeanNew getDetail() {
		// Returns the post only when checkResult accepts the response; a thrown exception or a
		// rejected result both give null.
		try {
			GetShuoshuoDetailRet ret = getApi().getShuoshuoDetailV2(context,
					streamId);
			if (Result2.checkResult(context, ret)) {
				return ret.data;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	@Override
	protected void showDetail() {
		ImageDownloader.getinstace(context).download(AppUtils.getUserProfileUrl(user.id),
				(ImageView) headerView.findViewById(R.id.avatar));
		((TextView) headerView.findViewById(R.id.nickname)).setText(user.nickname);
		// 时间
		Date date;
		try {
			// A time string that parses in this pattern is shown as a relative date; any parse
			// failure shows the raw string instead.
			date = DateFormatUtil.parseDate(detail.time, "yyyy-MM-dd HH:mm:ss");
			((TextView) headerView.findViewById(R.id.time)).setText(DateFormatUtil.getRelativeDate(date));
		} catch (Exception e) {
			((TextView) headerView.findViewById(R.id.time)).setText(detail.time);
		}

		((TextView) headerView.findViewById(R.id.content)).setText(TextUtil.formatContent(context, detail.message));
		// The picture view is hidden when the web image url is null or empty, and shown and
		// downloaded otherwise.
		if(detail.image_url_web == null || detail.image_url_web.length() == 0) {
			headerView.findViewById(R.id.pic).setVisibility(View.GONE);
		} else {
			headerView.findViewById(R.id.pic).setVisibility(View.VISIBLE);
			ImageDownloader.getinstace(context).download(detail.image_url_web, (ImageView) headerView.findViewById(R.id.pic));
		}
		
	}

	@Override
	protected void onGetPraiseListSuccess(GetPraiseListRet ret) {
		// praiseList may be null, in which case setPraiseText hides the whole praise row.
		praises = ret.data.praiseList;
		setPraiseText();
	}private void setPraiseText(){
		// Removes only the first entry whose userid matches the current user, because
		// setPraiseSpan draws the user's own praise separately through spanOfMyPraise.
		if(praises != null ){
			for(int i = 0; i< praises.size(); i++){
				if(praises.get(i).userid == ChmobileApplication.mUser.id){//我赞过
					isPraisedByMe = true;
					praises.remove(i);
					break;
				}
			}
			setPraiseSpan();
		}else{
			headerView.findViewById(R.id.ll_good).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the row when the user praised or others did. With praise from me plus 12 others, limit
	 * drops to 9, spanOfMyPraise comes first, then nine names, then 等13人觉得很赞, since the count adds
	 * one for my own praise.
	 */
	private void setPraiseSpan(){
		if(isPraisedByMe || (praises!=null&&praises.size()!=0)){
			// praises can still be null when only the user's own praise is known, such as after a
			// tap before the list arrives, so an empty list lets the size checks below run.
			if(praises==null)praises=new ArrayList<>();
			headerView.findViewById(R.id.ll_good).setVisibility(View.VISIBLE);
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
		//可以显示的最大赞列表数量
			int limit = 10;
			if(isPraisedByMe){
				--limit;
				spanBuilder.append(spanOfMyPraise);
				((ImageView)headerView.findViewById(R.id.iv_good)).setImageResource(R.drawable.v2_good_a);
				((TextView)headerView.findViewById(R.id.good)).setText("已赞");
			}else{
				((ImageView)headerView.findViewById(R.id.iv_good)).setImageResource(R.drawable.v2_good_n);
				((TextView)headerView.findViewById(R.id.good)).setText("赞");
			}

			long pralength = 0;
			if(praises.size() <=limit){
				pralength = praises.size();
			}else{
				pralength = limit;
			}
			for(int i = 0; i<pralength; i++){
				SpannableString nameLy = new SpannableString(praises.get(i).userNickName+"、");
				// The click span covers only the nickname, not the 、 separator, and carries the
				// praiser's user id.
				nameLy.setSpan(new NoLineClickSpan(praises.get(i).userid, context), 0, praises.get(i).userNickName.length(),SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
				spanBuilder.append(nameLy);
			}
			// Drops the last character, which is the 、 left after the final name.
			spanBuilder.delete(spanBuilder.length()-1, spanBuilder.length());
			if(praises.size()> limit){
				SpannableString morePart = new SpannableString("等"+(isPraisedByMe?praises.size()+1:praises.size())+"人觉得很赞");
				spanBuilder.append(morePart);
			}
			tvPraiseName.setText(spanBuilder);
			
			// LinkMovementMethod is what lets the NoLineClickSpan names react to taps.
			tvPraiseName.setMovementMethod(LinkMovementMethod.getInstance());
		}else{
			((ImageView)headerView.findViewById(R.id.iv_good)).setImageResource(R.drawable.v2_good_n);
			((TextView)headerView.findViewById(R.id.good)).setText("赞");
			headerView.findViewById(R.id.ll_good).setVisibility(View.GONE);
		}
	}
	// 赞或取消赞Task
	private class AddOrCancelPraiseTask extends
			AsyncTask<Void, Void, Result2> {

		private boolean isAdd;

		public AddOrCancelPraiseTask(boolean isAdd) {
			this.isAdd = isAdd;
		}

		@Override
		protected Result2 doInBackground(Void... arg0) {
			Result2 result = null;
			// A ClientException leaves result null, and that null goes on to checkResult in
			// onPostExecute.
			try {
				result = isAdd ? getApi().addPraise(context, "" + appId,
						"" + streamId) : getApi().cancelPraise(context,
						"" + appId, "" + streamId);
			} catch (ClientException e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result2 result) {
			super.onPostExecute(result);
			// Only a result accepted by checkResult marks the user-space and class-dynamic screens
			// as changed.
			if (Result2.checkResult(context, result, true)) {
			UserSpaceActivity.hasChanged = true;
			ClassDynamicActivity.hasChanged = true;
			}
		}
	};
	private OnPosAndNegButtonClickListener posAndNegButtonClickListener = new OnPosAndNegButtonClickListener() {

		@Override
		public void onPosButtonClick() {
			// The screen finishes without waiting for the delete task; the task's onPostExecute
			// then sets its flags or shows a message.
			new DelShuoShuoTask().execute();
			ShuoShuoListActivity.hasChanged = true;
			finish();
		}

		@Override
		public void onNegButtonClick() {
			
		}
	};
	// 删除说说
	private class DelShuoShuoTask extends
			AsyncTask<Void, Void, com.ralsarex.mobile72.js.data.model.Result> {

		@Override
		protected com.ralsarex.mobile72.js.data.model.Result doInBackground(Void... params) {
			com.ralsarex.mobile72.js.data.model.Result ret = null;
			try {
				ret = getApi().deleteMood(context, streamId);
			} catch (ClientException e) {
			}
			return ret;
		}

		@Override
		protected void onPostExecute(com.ralsarex.mobile72.js.data.model.Result result) {
			super.onPostExecute(result);
			// null means the request threw a ClientException; result 1 means success, and any
			// other value shows the server message, or 未知错误 when that message is null.
			if (result != null) {
				if (result.result == 1) {
					ShuoShuoListActivity.hasChanged = true;
					UserSpaceActivity.hasChanged = true;
					finish();
				} else {
					AlertUtil.showText(context, result.msg != null ? result.msg : "未知错误");
				}

			} else {
				AlertUtil.showText(context, R.string.net_failed);
			}
		}

	}

}
