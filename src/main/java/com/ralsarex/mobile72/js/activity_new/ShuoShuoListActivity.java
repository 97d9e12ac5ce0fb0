/*
 * Lists the mood posts of mUser in pages of 20, on top of SimpleListActivity for loading and
 * CommonListAdapter for the rows. getList fetches page 1, and getMore fetches the page after
 * mCurrentPage. Tapping a row, or its text outside a link span, opens ShuoShuoDetailNew for that
 * post. The menu button is labelled 写说说 and opens WriteShuoshuoActivity.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.adapter.CommonListAdapter;
import com.ralsarex.mobile72.js.activity.base.SimpleListActivity;
import com.ralsarex.mobile72.js.data.model.GetTalksRet;
import com.ralsarex.mobile72.js.data.model.ShuoShuoBeanNew;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.util.NoLineClickSpan;
import com.ralsarex.mobile72.js.util.TextUtil;
import com.telnenix.api.school.android.ClientException;

import java.util.Date;
import java.util.List;

public class ShuoShuoListActivity extends SimpleListActivity<ShuoShuoBeanNew> {
	public static void start(Context context, User user) {
		Intent i = new Intent(context, ShuoShuoListActivity.class);
		i.putExtra("user", user);
		context.startActivity(i);
	}

	@Override
	public CommonListAdapter<ShuoShuoBeanNew> getAdapter() {
		return new ShuoShuoListAdapter(this);
	}

	@Override
	public List<ShuoShuoBeanNew> getList() throws ClientException {
		// Both fetches use mUser.id and a page size of 20 and return ret.data directly.
		GetTalksRet ret = getApi().getShuoshuoNew(this,	mUser.id, 1, 20);
		return ret.data;
	}

	@Override
	public List<ShuoShuoBeanNew> getMore() throws ClientException {
		GetTalksRet ret = getApi().getShuoshuoNew(this, mUser.id, mCurrentPage + 1, 20);
		return ret.data;
	}

	@Override
	public void onListItemClick(ShuoShuoBeanNew t) {
		ShuoShuoDetailNew.start(this, mUser, t.id);
	}

	@Override
	public String getSuffix() {
		return "说说";
	}

	@Override
	public void onListItemLongClick(ShuoShuoBeanNew t, int position) {
	}
	@Override
	protected void setMenu() {
		((Button) findViewById(R.id.menu)).setText("写说说");
	}
	@Override
	protected void onMenuClick() {
		startActivity(new Intent(this, WriteShuoshuoActivity.class));
	}

	// ================================
	// Adapter
	// ================================
	private class ShuoShuoListAdapter extends CommonListAdapter<ShuoShuoBeanNew> {

		public ShuoShuoListAdapter(Activity ctx) {
			super(ctx);
		}

		@Override
		public void bindView(int position, CommonViewHolder holder,	final ShuoShuoBeanNew data) {
			// Every row shows mUser's avatar and nickname rather than a per-post author.
			mImageLoader.download(AppUtils.getUserProfileUrl(mUser.id),	holder.profileView);

			if (data.image_url_thumbnail == null
					|| data.image_url_thumbnail.length() == 0) {
				holder.ivImage.setVisibility(View.GONE);
			} else {
				holder.ivImage.setVisibility(View.VISIBLE);
				mImageLoader.download(data.image_url_thumbnail, holder.ivImage);
			}

			holder.titleView.setText(mUser.nickname);
			// Faces are replaced first, then @ mentions are turned into spans. setMovementMethod
			// makes the view focusable, so focus is switched off again afterwards and the list row
			// can still take its own clicks.
			holder.contentView.setText(TextUtil.doForAt(mFace.replaceFace(data.message, getResources()), ShuoShuoListActivity.this));
			holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
			holder.contentView.setFocusable(false);
			holder.contentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When isClickSpan is set, this click counts as part of a span tap, so the
					// flag is reset and nothing opens; otherwise the detail screen opens.
					if(NoLineClickSpan.isClickSpan){
						NoLineClickSpan.isClickSpan = false;
					}else{
						ShuoShuoDetailNew.start(mCtx, mUser, data.id);
					}
				}
			});
			Date date;
			try {
				// An unparsable time string is shown as it is instead of as a relative date.
				date = DateFormatUtil.parseDate(data.time,
						"yyyy-MM-dd HH:mm:ss");
				holder.dateView.setText(DateFormatUtil.getRelativeDate(date));
			} catch (ClientException e) {
				holder.dateView.setText(data.time);
			}

			// The comment count view is hidden on every row.
			holder.commentCountView.setVisibility(View.GONE);
		}

	}
}
