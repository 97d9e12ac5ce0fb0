/*
 * Lists one user's blog posts in pages of 20 through SimpleListActivity. SimpleListActivity calls
 * getList and getMore to fetch pages, and this class builds the rows. Tapping a row opens
 * BlogDetailActivity. When the viewer owns the list, a long press offers deletion.
 * BlogDetailActivity sets hasChanged after changes, and onCreate clears it.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.adapter.CommonListAdapter;
import com.ralsarex.mobile72.js.activity.base.SimpleListActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.Blog;
import com.ralsarex.mobile72.js.data.model.GetBlogListRet;
import com.ralsarex.mobile72.js.data.model.Result2;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.widget.CustomDialog;
import com.telnenix.api.school.android.ClientException;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BlogListActivity extends SimpleListActivity<Blog> {

	public static void start(Context context, User user) {
		Intent intent = new Intent(context, BlogListActivity.class);
		intent.putExtra("user", user);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the stale flag, since a freshly created list has just loaded its data.
		hasChanged = false;
	}

	@Override
	public List<Blog> getList() throws ClientException {
		// Always asks for page 1 with 20 items; a failed result check returns null.
		GetBlogListRet ret = getApi().getBlogListV2(this, mUser.id, 1, 20);
		if (Result2.checkResult(getApplicationContext(), ret)) {
			return ret.data;
		}
		return null;
	}

	@Override
	public List<Blog> getMore() throws ClientException {
		// mCurrentPage is kept by the base class, so the next page is one past it, for example
		// page 3 after page 2.
		GetBlogListRet ret = getApi().getBlogListV2(this, mUser.id,
				mCurrentPage + 1, 20);
		if (Result2.checkResult(getApplicationContext(), ret)) {
			return ret.data;
		}
		return null;
	}

	@Override
	public String getSuffix() {
		return "日志";
	}

	@Override
	public void onListItemClick(Blog t) {
		// Passes the list owner as the author, since every post here belongs to mUser.
		BlogDetailActivity.start(this, mUser, t.blogid);
	}

	@Override
	public CommonListAdapter<Blog> getAdapter() {
		return new BlogListAdapter(this);
	}

	private class BlogListAdapter extends CommonListAdapter<Blog> {

		public BlogListAdapter(Activity ctx) {
			super(ctx);
		}

		@Override
		public int getItemLayoutId() {
			return R.layout.v2_blog_list_item;
		}

		@Override
		public void bindView(int position, CommonViewHolder holder, Blog data) {
			// Every row shows the owner's avatar, because all posts here are by mUser.
			mImageLoader.download(
					AppUtils.getUserProfileUrl(mUser.id), holder.profileView);
			holder.titleView.setText(data.blogtitle);
			try {
				// Same pattern as the detail screen; a post that cannot be parsed shows its raw
				// time text.
				Date blogTime = new SimpleDateFormat("yyyyMMdd HH:mm:ss").parse(data.blogtime);
				holder.dateView.setText(DateFormatUtil.getRelativeDate(blogTime));
			} catch (Exception e) {
				holder.dateView.setText(data.blogtime);
			}
			// The comment and view counts are joined on one line with spaces between them.
			holder.commentCountView.setText(MessageFormat.format("评论({0})", data.commentcount)+"      "+
					MessageFormat.format("阅读({0})", data.viewcount));
		}
	}

	@Override
	public void onListItemLongClick(final Blog t, final int position) {
		// Only the list owner can delete; for anyone else a long press does nothing.
		if (mUser.id == ChmobileApplication.mUser.id) {
			new CustomDialog(this)
					.setCustomTitle("系统提示")
					.setMessage("确定删除？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
									new AsyncTask<Void, Void, Result2>() {

										protected Result2 doInBackground(
												Void... params) {
											try {
												// A ClientException makes this return null, so
												// checkResult fails and the row stays.
												return getApi()
													.deleteBlog(
															BlogListActivity.this,
															t.blogid);
											} catch (ClientException e) {

											}
											return null;
										};

										@Override
										protected void onPostExecute(
												Result2 result) {
											if (Result2.checkResult(
													getApplicationContext(),
													result)) {
												Toast.makeText(
														BlogListActivity.this,
														"删除成功",
														Toast.LENGTH_SHORT)
														.show();
												((BlogListAdapter) mAdapter).removeItem(position - 1);
												mAdapter.notifyDataSetChanged();											
											}
										};
									}.execute();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}
	}
}
