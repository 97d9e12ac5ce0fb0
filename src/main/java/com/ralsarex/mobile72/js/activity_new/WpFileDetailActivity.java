/*
 * Shows the detail of one cloud-drive file passed in the intent, with its comment list, on top of
 * StreamDetailBaseActivity. Work id 0 opens SdDirActivity to pick a local folder and work id 1 to
 * pick a drive catalog. onActivityResult stores the picked path and runs DoWordTask, which
 * downloads or copies the file off the UI thread and reports the result in a toast. loadHome
 * fetches the comments through GetWpCommentsTask into wpComments, a list CommentAdapter shares by
 * reference, so it is only ever filled or cleared in place before notifying the adapter.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.StreamDetailBaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.customview.TextViewHasLink;
import com.ralsarex.mobile72.js.data.model.WpComment;
import com.ralsarex.mobile72.js.data.model.WpContent;
import com.ralsarex.mobile72.js.data.model.WpFileDetail;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.util.Face;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.util.NoLineClickSpan;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.Server;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WpFileDetailActivity extends StreamDetailBaseActivity<WpFileDetail>{

	
	/**
	 * Each request code is matched in onActivityResult to pick the DoWordTask type; results with
	 * any other code are ignored.
	 */
	private static final int REQUEST_GET_FOLDER_PATH = 17;
	private static final int REQUEST_SAVE_PATH = 34;
	
	/**
	 * Set from the picker result just before DoWordTask starts: selectFolderPath is the local
	 * download directory, toCatalogId the drive catalog to copy into.
	 */
	private String selectFolderPath;
	private String toCatalogId;
	private WpContent curFile;

	/**
	 * The same list object is handed to CommentAdapter, so reassigning this field would leave the
	 * adapter showing the old list.
	 */
	private List<WpComment> wpComments = new ArrayList<WpComment>();
	
	private CommentAdapter adapter;
	private String path, baseCatalogId;

	@Override
	protected void setCanEmotion() {
		canEmotion = false;
	}
	
	@Override
	protected void getBundleData() {
		// curFile is dereferenced in getDetail and DoWordTask, so the "file" extra has to be
		// present; path and baseCatalogId may be null.
		curFile = (WpContent) getIntent().getSerializableExtra("file");
		path = getIntent().getStringExtra("path");
		baseCatalogId = getIntent().getStringExtra("base_catalog_id");
	}
	
	@Override
	protected void checkLayer(Bundle savedInstanceState) {
	}
	
	@Override
	protected View getHeaderView() {
		return getLayoutInflater().inflate(R.layout.stream_template_header_share, null);
	}

	@Override
	protected String getStreamType() {
		return "文件详情";
	}

	@Override
	protected int getFloatMenus() {
		return 1;
	}

	@Override
	protected WpFileDetail getDetail() throws ClientException {
		return getApi().getFileDetailWp(this, curFile.contentID, path);
	}

	@Override
	protected String getTemplate() {
		StringBuilder sb = new StringBuilder();
		sb.append("user").append(";").append("content");
		return sb.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker (any non-OK result) does nothing, and data is only read on RESULT_OK.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case REQUEST_GET_FOLDER_PATH:
				selectFolderPath = data.getStringExtra("file_path");
				new DoWordTask(0).execute();
				break;
			case REQUEST_SAVE_PATH:
				toCatalogId = data.getStringExtra("file_path");
				new DoWordTask(1).execute();
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void doWork(int workId) {
		switch (workId) {
		case 0:
			// Both pickers return their choice in the "file_path" extra; the request code alone
			// tells onActivityResult which one answered.
			startActivityForResult(new Intent(mContext, SdDirActivity.class).putExtra("start_type", 1), REQUEST_GET_FOLDER_PATH);
			break;
		case 1:
			//选择网盘目录保存
			startActivityForResult(new Intent(mContext, SdDirActivity.class).putExtra("start_type", 2).putExtra("base_catalog_id", baseCatalogId), REQUEST_SAVE_PATH);
			break;
		default:
			break;
		}
	}

	@Override
	public void loadHome() {
		// All comments arrive from one call, and loadNextPage does nothing, so there is no further
		// paging.
		new GetWpCommentsTask().execute();
	}

	@Override
	public void loadNextPage() {
	}

	@Override
	protected void setCommentAdapter() {
		adapter = new CommentAdapter(mContext, wpComments);
		mListView.setAdapter(adapter);
	}

	@Override
	protected void clearCommentsAndNotify() {
		// Cleared in place because the adapter holds this same list.
		wpComments.clear();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void setIfNeedName() {
		isNeedName = false;
	}

	/**
	 * type 0 downloads and type 1 copies. Any other type does no work and returns null, which
	 * onPostExecute reports as "网络连接出错".
	 */
	private class DoWordTask extends AsyncTask<Void, Void, com.ralsarex.mobile72.js.data.model.Result>{

		private int type = -1;
		
		public DoWordTask(int type){
			this.type = type;
		}
		
		@Override
		protected void onPreExecute() {
			String showMessage;
			switch (type) {
			case 0:
				showMessage = "正在下载...";
				break;

			default:
				showMessage = "正在操作...";
				break;
			}
			mProgressDialog.setMessage(showMessage);
			mProgressDialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected com.ralsarex.mobile72.js.data.model.Result doInBackground(Void... params) {
			com.ralsarex.mobile72.js.data.model.Result ret = null;
			switch (type) {
			case 0:
				String fileWholePath;
				// Only the last path element of contentName is kept, so "a/b/report.pdf" is saved
				// as "report.pdf". If that name already exists in the folder, the current
				// millisecond time and an underscore are prefixed, giving "<millis>_report.pdf".
				String fileName = curFile.contentName == null ? null : new File(curFile.contentName).getName();
				if(new File(selectFolderPath + "/" + fileName).exists()){
					fileWholePath = selectFolderPath + "/" + System.currentTimeMillis() + "_" + fileName;
				}else{
					fileWholePath = selectFolderPath + "/" + fileName;
				}
				// If the resolved target lies outside the chosen folder, for example a name of
				// ".." that resolves to its parent, ret stays null and the user sees the network
				// error toast.
				if (!isInsideFolder(selectFolderPath, fileWholePath)) {
					break;
				}
				try {
					// A ClientException is swallowed here, leaving ret null, which is shown as a
					// network error.
					ret = getApi().downFileWp(mContext, contentId, fileWholePath, path);
				} catch (ClientException e) {
				}
				break;
			case 1:
				//复制到选定的网盘目录
				try {
					// The source is named by path plus "/" plus the content id; the destination is
					// the catalog id the picker returned.
					ret = getApi().copyFileWp(mContext, path + "/" + curFile.contentID, toCatalogId);
				} catch (ClientException e) {
				}
				break;
			default:
				break;
			}
			return ret;
		}
		
		/**
		 * Canonical paths resolve ".." and symbolic links before comparing. The separator appended
		 * to base stops a sibling such as "/sdcard/Down2" matching a base of "/sdcard/Down". An
		 * IOException during resolution counts as outside.
		 */
		private boolean isInsideFolder(String folder, String filePath) {
			try {
				String base = new File(folder).getCanonicalPath();
				String target = new File(filePath).getCanonicalPath();
				return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
			} catch (java.io.IOException e) {
				return false;
			}
		}
		
		@Override
		protected void onPostExecute(com.ralsarex.mobile72.js.data.model.Result result) {
			super.onPostExecute(result);
			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			// Outcomes: null gives "网络连接出错"; success gives "下载完成" for a download or "操作成功"
			// otherwise; failure shows the server message if it is non-empty, else "操作失败".
			if(result != null){
				if (result.success){
					if(type == 0){
						AlertUtil.showText(mContext, "下载完成");
					}else{
						AlertUtil.showText(mContext, "操作成功");
					}
				}else{
					if(result.message != null && result.message.length() != 0){
						AlertUtil.showText(mContext, result.message);
					}else{
						AlertUtil.showText(mContext, "操作失败");
					}
				}
			}else{
				AlertUtil.showText(mContext, "网络连接出错");
			}
		}
	}
	
	private class GetWpCommentsTask extends AsyncTask<Void, Void, List<WpComment>> {
		@Override
		protected void onPreExecute() {
			mFooterTextView.setText("正在加载...");
			mFooterGIF.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<WpComment> doInBackground(Void... params) {
			// null is returned only when the call throws, and onPostExecute reports it as a
			// network error; an empty list means there are no comments yet.
			List<WpComment> comments = null;
			try {
				comments = getApi().getCommentsWp(mContext, contentId);
			} catch (ClientException e) {
			}
			return comments;
		}

		@Override
		protected void onPostExecute(List<WpComment> result) {
			super.onPostExecute(result);
			if (result != null) {
				int num = result.size();
				if (num > 0) {
					// Because the whole list comes in one call, the header count and commentCount
					// are set to this batch size, e.g. three comments show "3条评论".
					page++;
					wpComments.addAll(result);
					adapter.notifyDataSetChanged();
					mFooterTextView.setText("");
					commentCountView = ((TextView) mHeaderView.findViewById(R.id.comment_count_text));
					commentCountView.setText(MessageFormat.format("{0}条评论", result.size()));
					commentCount = result.size();
				} else {
					mFooterTextView.setText("暂时还没有评论");
					adapter.notifyDataSetChanged();
				}
			} else {
				AlertUtil.showText(mContext, "网络连接出错");
			}
		}
	}

	private class CommentAdapter extends BaseAdapter {
		/**
		 * The adapter reads the activity's list directly. getItem returns null and getItemId
		 * returns 0, so only getView uses the data.
		 */
		private List<WpComment> datas = new ArrayList<WpComment>();
		private Context ctx;

		public CommentAdapter(Context ctx, List<WpComment> datas) {
			this.datas = datas;
			this.ctx = ctx;
		}

		public int getCount() {
			return datas != null ? datas.size() : 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled, so every field and listener is set again on each bind and
				// none is left over from the previous comment.
				convertView = getLayoutInflater().inflate(R.layout.comment_item, null);
			}
			final WpComment tmpComment = datas.get(position);
			// Avatar URL is the server base plus "/avatar/<sender id>/big"; tapping the avatar
			// opens that sender through doGetUser.
			String profile_url = Server.URL_SERVER + "/avatar/" + tmpComment.srcUserId + "/big";
			ImageDownloader.getinstace(ctx).download(profile_url, (ImageView) convertView.findViewById(R.id.img));
			convertView.findViewById(R.id.img).setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					doGetUser(tmpComment.srcUserId);
				}
			});
			((TextView) convertView.findViewById(R.id.name)).setText(tmpComment.srcUserName);
			try {
				// createdAt is parsed as "yyyy-MM-dd HH:mm:ss" and shown as a relative time; if
				// parsing throws, the raw string is shown.
				Date date = DateFormatUtil.parseDate(tmpComment.createdAt, "yyyy-MM-dd HH:mm:ss");
				((TextView) convertView.findViewById(R.id.time)).setText(DateFormatUtil.getRelativeDate(date));
			} catch (ClientException e) {
				((TextView) convertView.findViewById(R.id.time)).setText(tmpComment.createdAt);
			}
			TextViewHasLink tv = (TextViewHasLink) convertView.findViewById(R.id.content);
			SpannableString spStr;
			// A reply is shown as "回复<name> : <content>". The click span covers only the name,
			// starting after the two-character "回复" prefix, so the name "Li" spans characters 2 to
			// 4.
			if(tmpComment.toUserName == null || tmpComment.toUserName.length() == 0){
				spStr = Face.getinstance().replaceFace(tmpComment.content, getResources());
			}else{
				spStr = Face.getinstance().replaceFace("回复" + tmpComment.toUserName + " : " + tmpComment.content, getResources());
				spStr.setSpan(new NoLineClickSpan(tmpComment.toUserId,ctx), "回复".length(), ("回复" + tmpComment.toUserName).length(), Spanned.SPAN_MARK_MARK);
			}
			tv.setText(spStr);
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			tv.setFocusable(false);
			tv.setClickFlag(true);
			// Copied into final locals so the click listener keeps this row's values.
			final long id = tmpComment.id;
			final long srcId = tmpComment.srcUserId;
			final String srcName = tmpComment.srcUserName;
			tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					commentId = id;
					// commentId is set first so delete or reply targets this comment. A tap with
					// hasLink set only resets the flag. Otherwise a tap on the user's own comment
					// offers deletion, and on someone else's opens the reply frame with the hint
					// "回复<name>:".
					if (!((TextViewHasLink) v).hasLink) {
						if (srcId == ChmobileApplication.mUser.id) {
							showDelDialog();
						} else {
							commentFlag = true;
							mFrames.get(0).setHint("回复" + srcName + ":");
							mFrames.get(0).setCommitBtn("回复");
							showFrame(1);
							hideFloatPanel();
						}
					} else {
						((TextViewHasLink) v).hasLink = false;
					}
				}
			});
			return convertView;
		}
	}
}
