/*
 * Shows one photo in a header view with its poster's avatar, nickname and time, and lets the
 * viewer comment on it, praise or unpraise it, and delete it if they posted it. getDetail fetches
 * the photo by streamId, and showDetail fills the header from that detail and from user. When the
 * praise list arrives, setPraiseText takes the current user's own entry out of it and records it
 * in isPraisedByMe, so that setPraiseSpan can put spanOfMyPraise first and count the user
 * separately. A praise tap updates the header before AddOrCancelPraiseTask sends the change.
 * Deleting runs DelPhotoTask after a confirmation dialog; on success it sets static hasChanged
 * flags on other activities and finishes with RESULT_DELETE.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Spannable;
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
import com.ralsarex.mobile72.js.data.model.GetPhotoDetailRet;
import com.ralsarex.mobile72.js.data.model.GetPraiseListRet;
import com.ralsarex.mobile72.js.data.model.Praise;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.data.model.Result2;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.util.NoLineClickSpan;
import com.ralsarex.mobile72.js.util.interfaces.OnPosAndNegButtonClickListener;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.photo.PhotoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The type argument makes the inherited detail field a PhotoBean, which showDetail reads for time
 * and url_large.
 */
public class PhotoDetailActivity extends DetailBaseActivity<PhotoBean> {

	private TextView tvPraiseName;
	/**
	 * Holds only other users' praises once setPraiseText has removed the current user's entry, so
	 * its size excludes the current user.
	 */
	public List<Praise> praises;
	private boolean isPraisedByMe = false;

	/**
	 * Started for a result under REQUEST_SEE_DETAIL, so the caller can receive the RESULT_DELETE
	 * that DelPhotoTask sets; the stream id goes in the "id" extra, which initParmas reads back.
	 */
	public static void start(Activity context, User user, long streamId) {
		Intent intent = new Intent(context, PhotoDetailActivity.class);
		intent.putExtra("id", streamId);
		intent.putExtra("user", user);
		context.startActivityForResult(intent, ScrollPicsActivity.REQUEST_SEE_DETAIL);
	}

	@Override
	protected void initParmas() {
		super.initParmas();
		// The fixed appId is sent with streamId, both as strings, to addPraise and cancelPraise; a
		// missing "id" extra leaves streamId at 0.
		appId = 1022L;
		streamId = getIntent().getLongExtra("id", 0);
	}

	@Override
	protected void refreshList() {
		AlbumDetailActivity.hasChanged = true;
	}

	@Override
	protected String getDetailHeadName() {
		return "照片";
	}

	@Override
	protected View getHeaderView() {
		headerView = LayoutInflater.from(context).inflate(R.layout.v2_photo_detail, null);
		int[] resIds = { R.id.avatar, R.id.nickname, R.id.iv_delete, R.id.delete, R.id.iv_good, R.id.good, R.id.iv_give_comment,
				R.id.give_comment };
		// Delete controls are hidden with INVISIBLE, which keeps their layout space, unless the
		// poster's id matches the logged-in user's id.
		if (user.id != ChmobileApplication.mUser.id) {
			headerView.findViewById(R.id.iv_delete).setVisibility(View.INVISIBLE);
			headerView.findViewById(R.id.delete).setVisibility(View.INVISIBLE);
		}
		tvPraiseName = (TextView) headerView.findViewById(R.id.give_good_names);
		// Registers this activity as the click listener for all eight ids in resIds, which onClick
		// below dispatches on.
		AppUtils.setOnClickForViewsOfView(headerView, resIds, this);
		return headerView;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.nickname:
		case R.id.avatar:
			UserSpaceActivity.start(context, user, 1);
			break;
		case R.id.delete:
		case R.id.iv_delete:
			AppUtils.showAlertDialog(context, "删除提示", "确认删除该条内容么？", "删除", posAndNegButtonClickListener);
			break;
		case R.id.give_comment:
		case R.id.iv_give_comment:
			operateType = 0;
			showFrame();
			break;
		case R.id.good:
		case R.id.iv_good:
			// The toggle and header update happen before the request, and the task gets the new
			// state: true sends addPraise, false sends cancelPraise.
			isPraisedByMe = !isPraisedByMe;
			setPraiseSpan();
			new AddOrCancelPraiseTask(isPraisedByMe).execute();
			break;
		}
	}

	/**
	 * Only the positive button acts, starting the delete request; the negative button just lets
	 * the dialog close.
	 */
	private OnPosAndNegButtonClickListener posAndNegButtonClickListener = new OnPosAndNegButtonClickListener() {

		@Override
		public void onPosButtonClick() {
			new DelPhotoTask().execute();
		}

		@Override
		public void onNegButtonClick() {
		}
	};

	@Override
	protected void onListItemClick(View view, int position) {
	}

	@Override
	protected PhotoBean getDetail() {
		// Stays null if the call throws or checkResult rejects the reply.
		PhotoBean detail = null;
		try {
			GetPhotoDetailRet ret = getApi().photoSingleV2(context, streamId);
            if (Result2.checkResult(context, ret)) {
				detail = ret.data;
			}
		} catch (Exception e) {
		}
		return detail;
	}

	@Override
	protected void showDetail() {
		// The avatar URL is built from the poster's id rather than from the photo data.
		ImageDownloader.getinstace(context).download(AppUtils.getUserProfileUrl(user.id), (ImageView) headerView.findViewById(R.id.avatar));
		((TextView) headerView.findViewById(R.id.nickname)).setText(user.nickname);
		((TextView) headerView.findViewById(R.id.time)).setText(detail.time);
		ImageDownloader.getinstace(context).download(detail.url_large, (ImageView) headerView.findViewById(R.id.pic));
	}

	@Override
	protected void onGetPraiseListSuccess(GetPraiseListRet ret) {
		// If praiseList is null, setPraiseText does nothing and the praise row keeps its current
		// state.
		praises = ret.data.praiseList;
		setPraiseText();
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
				result = isAdd ? getApi().addPraise(context, appId + "", streamId + "") : getApi().cancelPraise(context,
						appId + "", streamId + "");
			} catch (ClientException e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result2 result) {
			super.onPostExecute(result);
            // On a successful add or cancel, the flags are set so the other activities see that
            // praise data changed.
            if (Result2.checkResult(context, result, true)) {
				UserSpaceActivity.hasChanged = true;
				ClassDynamicActivity.hasChanged = true;
			}
		}
	}

	/**
	 * Example: for praises [A, me, B], the loop removes "me", leaving [A, B] and setting
	 * isPraisedByMe to true. It never sets the flag back to false, and it removes only the first
	 * matching entry.
	 */
	private void setPraiseText() {
		if (praises != null) {
			for (int i = 0; i < praises.size(); i++) {
				if (praises.get(i).userid == ChmobileApplication.mUser.id) {
					isPraisedByMe = true;
					praises.remove(i);
					// Stopping right after remove avoids reading indices that the removal has
					// shifted.
					break;
				}
			}
			setPraiseSpan();
		}
	}

	private void setPraiseSpan() {
		// isPraisedByMe can be true while praises is null (tapped before the praise list came).
		if (isPraisedByMe || praises != null && praises.size() != 0) {
			if (praises == null) praises = new ArrayList<Praise>();
			headerView.findViewById(R.id.ll_good).setVisibility(View.VISIBLE);
			// Up to ten names are shown, and the current user's own span takes one of those slots.
			int showPraiseCountLimit = 10;
			SpannableStringBuilder builder = new SpannableStringBuilder();
			if (isPraisedByMe) {
				showPraiseCountLimit--;
				builder.append(spanOfMyPraise);
				((ImageView) headerView.findViewById(R.id.iv_good)).setImageResource(R.drawable.v2_good_a);
				((TextView) headerView.findViewById(R.id.good)).setText("已赞");
			} else {
				((ImageView) headerView.findViewById(R.id.iv_good)).setImageResource(R.drawable.v2_good_n);
				((TextView) headerView.findViewById(R.id.good)).setText("赞");
			}
			// Example: with 12 other praisers and isPraisedByMe true, the limit is 9, so the row
			// shows my span, then 9 names, then the total line.
			long count = (praises.size() <= showPraiseCountLimit ? praises.size() : showPraiseCountLimit);
			for (int i = 0; i < count; i++) {
				SpannableString sp = new SpannableString(praises.get(i).userNickName + "、");
				// The click span covers only the nickname, not the separator after it.
				sp.setSpan(new NoLineClickSpan(praises.get(i).userid, context), 0, praises.get(i).userNickName.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				builder.append(sp);
			}
			// drop the trailing separator
			builder.delete(builder.length() - 1, builder.length());
			if (praises.size() > showPraiseCountLimit) {
				// Adds one for the current user, whose entry is no longer in praises; in the
				// example above this gives 13.
				builder.append("等" + (isPraisedByMe ? praises.size() + 1 : praises.size()) + "人觉得很赞");
			}
			tvPraiseName.setText(builder);
			// Without LinkMovementMethod the NoLineClickSpan name links would not react to taps.
			tvPraiseName.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			((ImageView) headerView.findViewById(R.id.iv_good)).setImageResource(R.drawable.v2_good_n);
			((TextView) headerView.findViewById(R.id.good)).setText("赞");
			// GONE removes the praise row entirely when nobody, including the current user, has
			// praised the photo.
			headerView.findViewById(R.id.ll_good).setVisibility(View.GONE);
		}
	}

	private class DelPhotoTask extends AsyncTask<Void, Void, Result> {

		@Override
		protected Result doInBackground(Void... params) {
			Result result = null;
			try {
				result = getApi().deletePhoto(context, streamId);
			} catch (ClientException e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			// A null result means deletePhoto threw a ClientException; result 1 is success, and
			// any other value shows the server's msg or a fallback text.
			if (result != null) {
				if (result.result == 1) {
					AlbumDetailActivity.hasChanged = true;
					AlbumActivityNew.hasChanged = true;
					UserSpaceActivity.hasChanged = true;
					setResult(RESULT_DELETE);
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
