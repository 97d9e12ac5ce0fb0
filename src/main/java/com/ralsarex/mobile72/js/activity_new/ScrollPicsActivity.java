/*
 * Full-screen gallery viewer whose source is chosen by the startType extra. With 0 it reads the
 * attachment list that DynamicListAdapter.mapOfImageSrcs holds under selectPos; with any other
 * value it reads AlbumDetailActivity.forPicShow. Image urls are copied into srcs, which backs the
 * GalleryAdapter. GalleryChangeListener keeps curPos current, and the detail button opens
 * PhotoDetailActivity for the entry at curPos. With startType 1, scrolling into the newest loaded
 * page starts GetMoreTask, which appends the next page to both forPicShow and srcs; back then
 * trims forPicShow to its size at entry.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.adapter.DynamicListAdapter;
import com.ralsarex.mobile72.js.activity.adapter.GalleryAdapter;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.data.model.Attachment;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.LogUtil;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.photo.PhotoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：图片浏览 功能详细描述:图片新样式
 */
public class ScrollPicsActivity extends BaseActivity {
	private int selectPos;// 处于哪一条说说里
	private int selectPicId;// 选中图片的下标
	private TextView tvSelectItem;
	private Button btnDetail;

	private int startType = 0;// 标志位，区分进入来源：0表示从说说中进来，其他值表示从相册中进来

	private Gallery gallery;
	private int totalPicNum = 0;
	private List<String> srcs = new ArrayList<String>();// 存放图片所在的路径

	public static final int REQUEST_SEE_DETAIL = 51;

	/**
	 * Size of forPicShow when the screen opened; onKeyDown removes any entries appended after
	 * that.
	 */
	private int enterSize = 0;

	private boolean isEnd = false;// 分页已经到底，true表示分页结束
	/**
	 * Kept so a new GetMoreTask starts only when the previous one is not running.
	 */
	private AsyncTask<Object, Void, List<PhotoBean>> task;

	private long ownerId;
	private long aid;
	private String userName;
	private int currentPage;// 相册中的分页下标
	/**
	 * Starts false and is set false again when a fetch begins; it turns true in onPostExecute.
	 */
	private boolean isFinish;// 是否完成 分页

	/**
	 * Last position reported by the selection listener; starts at 0 before any report.
	 */
	private int curPos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startType = getIntent().getIntExtra("startType", 0);

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.scroll_pic);

		tvSelectItem = (TextView) findViewById(R.id.tv);
		btnDetail = (Button) findViewById(R.id.detail);
		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);

		if (startType == 0) {// 从说说列表中过来的
			selectPos = getIntent().getIntExtra("selectPos", -1);
			selectPicId = getIntent().getIntExtra("selectPicId", -1);
			// Missing extras show a toast and return early, leaving the gallery without an
			// adapter.
			if (selectPos == -1 || selectPicId == -1) {
				Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
				return;
			}

			// Reads the static adapter map keyed by selectPos; the position in the gallery indexes
			// this same list in oclFeedPhotoDetail.
			totalPicNum = DynamicListAdapter.mapOfImageSrcs.get(selectPos).size();

			for (Attachment attachment : DynamicListAdapter.mapOfImageSrcs.get(selectPos)) {
				LogUtil.e("TAG", "attachment.url:" + attachment.scr);
				srcs.add(attachment.scr);
			}

			btnDetail.setOnClickListener(oclFeedPhotoDetail);
			gallery.setAdapter(new GalleryAdapter(this, srcs));
			gallery.setSelection(selectPicId);
			gallery.setOnItemSelectedListener(new GalleryChangeListener());

		} else {// 从分类相册列表过来的
			// Without the shared album list nothing is set up and the screen stays empty.
			if (AlbumDetailActivity.forPicShow == null) {
				return;
			}

			selectPicId = getIntent().getIntExtra("selectPicId", -1);
			ownerId = getIntent().getLongExtra("ownerId", -1);
			userName = getIntent().getStringExtra("user_name");
			aid = getIntent().getLongExtra("aid", -1);
			currentPage = getIntent().getIntExtra("currentPage", -1);

			totalPicNum = AlbumDetailActivity.forPicShow.size();
			// Recorded before any page is appended, so it marks how much of forPicShow belonged to
			// the caller.
			enterSize = totalPicNum;

			for (PhotoBean pb : AlbumDetailActivity.forPicShow) {
				srcs.add(pb.url_tiny);
			}

			btnDetail.setOnClickListener(oclAlbumPhotoDetail);
			gallery.setAdapter(new GalleryAdapter(this, srcs));
			gallery.setSelection(selectPicId);
			gallery.setOnItemSelectedListener(new GalleryChangeListener());

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (startType == 1 && keyCode == KeyEvent.KEYCODE_BACK && AlbumDetailActivity.forPicShow != null) {
			// For example, entering with 20 photos and loading 10 more removes the last 10,
			// restoring 20 before super handles the key.
			while (AlbumDetailActivity.forPicShow.size() > enterSize) {
				AlbumDetailActivity.forPicShow.remove(AlbumDetailActivity.forPicShow.size() - 1);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener oclFeedPhotoDetail = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			User user = new User();
			// The owner id and the media id both come from the same attachment that the gallery
			// shows at curPos.
			user.id = DynamicListAdapter.mapOfImageSrcs.get(selectPos).get(curPos).owner_id;

			PhotoDetailActivity.start(ScrollPicsActivity.this, user, DynamicListAdapter.mapOfImageSrcs.get(selectPos)
					.get(curPos).media_id);
			// Feed mode closes the viewer after opening the detail; album mode keeps it open.
			finish();
		}
	};

	private View.OnClickListener oclAlbumPhotoDetail = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			User user = new User();
			user.nickname = userName;
			user.id = ownerId;

			// Indexing forPicShow by curPos works because srcs and forPicShow are filled in the
			// same order.
			PhotoDetailActivity.start(ScrollPicsActivity.this, user, AlbumDetailActivity.forPicShow.get(curPos).photoid);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the delete result closes the viewer; every other result code is ignored.
		if (requestCode == REQUEST_SEE_DETAIL) {
			switch (resultCode) {
			case RESULT_DELETE:
				finish();
				break;
			}
		}

	}

	private class GalleryChangeListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			curPos = position;
			// For example, position 0 of 12 shows "1/12".
			tvSelectItem.setText((position + 1) + "/" + totalPicNum);

			if (startType == 1) {// 相册详情滑动的分页逻辑

				// 判断是否为最后一张
				if (position == (totalPicNum - 1)) {
					// On the last item, a load not yet finished (including before any load) shows
					// a loading toast and carries on. A finished load at the end shows "no more"
					// and stops.
					if (!isFinish) {
						Toast.makeText(ScrollPicsActivity.this, "正在加载更多...", Toast.LENGTH_SHORT).show();
					} else if (isEnd) {
						Toast.makeText(ScrollPicsActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
						return;
					}
				}

				// With currentPage 3 the threshold is (3-1)*10 = 20, so positions 0–19 never fetch
				// and any position from 20 does.
				if (curPos < (currentPage - 1) * 10 || isEnd) {// curPos小于当前的分页的"最小值"，或者已经到底
					return;
				}

				if (task == null || (task != null && task.getStatus() != AsyncTask.Status.RUNNING)) {
					task = new GetMoreTask().execute();
				}

			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	private class GetMoreTask extends AsyncTask<Object, Void, List<PhotoBean>> {

		@Override
		protected List<PhotoBean> doInBackground(Object... params) {
			isFinish = false;
			List<PhotoBean> result = null;
			try {
				// Requests the page after currentPage, for example 4 when currentPage is 3; a
				// ClientException yields null.
				result = getApi().albumPhotos(ScrollPicsActivity.this, ownerId, aid, (currentPage + 1), "");
			} catch (ClientException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(List<PhotoBean> result) {
			isFinish = true;
			if (result != null) {
				if (result.size() > 0) {
					// currentPage advances only on a non-empty page, so a failed fetch retries the
					// same page next time.
					currentPage++;
					for (int i = 0; i < result.size(); i++) {
						AlbumDetailActivity.forPicShow.add(result.get(i));
						// srcs and the shared album list are grown together, so gallery positions
						// stay aligned with the PhotoBean entries that oclAlbumPhotoDetail looks up.
						srcs.add(result.get(i).url_tiny);
					}

					// The count comes from the shared list, which includes the pages appended
					// here.
					totalPicNum = AlbumDetailActivity.forPicShow.size();

					tvSelectItem.setText((curPos + 1) + "/" + totalPicNum);

					((GalleryAdapter) gallery.getAdapter()).notifyDataSetChanged();
				} else {
					// An empty page marks the end, so later selections return at the isEnd check
					// without fetching.
					isEnd = true;

					if (curPos == (AlbumDetailActivity.forPicShow.size() - 1)) {
						Toast.makeText(ScrollPicsActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				// isEnd stays false here, so the next qualifying selection tries the same page
				// again.
				AlertUtil.showText(ScrollPicsActivity.this, "获取更多照片失败");
			}
		}

	}

}
