/*
 * Shows a user's photo albums in a pull-to-refresh list, lets the viewer page through them and
 * open one, or, when started with the select-album action, returns the chosen album to the caller.
 * GetAlbumsTask fetches one page on a background thread and hands it to ImageAdapter. A refresh
 * replaces the list, while the first load and the "more" footer append to it. The activity keeps
 * the last loaded page and a hasMore flag, and the footer reads both before it asks for the next
 * page. The field task holds the current request, and refresh, the footer and onResume start a new
 * one only when CleanUtil reports the previous one finished.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.adapter.Container;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.Album;
import com.ralsarex.mobile72.js.data.model.GetAlbumsRet;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.widget.PullToRefreshBase;
import com.ralsarex.mobile72.js.widget.PullToRefreshListView;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.photo.AlbumGetAlbumsRequestParam;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivityNew extends BaseActivity2 {

	private Button mBackBtn;
	private TextView mTitleView;
	private PullToRefreshListView pullToRefreshListView;

	private ListView lvAlbum;
	private ImageAdapter mAdapter;
	/**
	 * The one fetch request currently tracked; each new GetAlbumsTask replaces it, and onDestroy
	 * cancels it.
	 */
	private AsyncTask<?, ?, ?> task;
	private View footerView;
	/**
	 * Last page number loaded successfully; it is 0 until the first load finishes, and the footer
	 * asks for page + 1, so after page 2 has loaded it requests page 3.
	 */
	private int page;
	/**
	 * Cleared when a page comes back shorter than the page size; only a refresh that returns a
	 * full page sets it again.
	 */
	private boolean hasMore = true;
	private View loadingBar;
	/**
	 * Public static flag that can be set from outside; onResume reloads page 1 while it is true
	 * and then clears it.
	 */
	public static boolean hasChanged;
	/**
	 * Intent action; the select-album action switches the screen into pick mode.
	 */
	private String action;
	private User mUser;

	public static void start(Context context, User user) {
		Intent intent = new Intent(context, AlbumActivityNew.class);
		intent.putExtra("user", user);
		context.startActivity(intent);
	}

	/**
	 * Builds a minimal User carrying only id and nickname, which is all the title and the album
	 * request read.
	 */
	public static void start(Context context, long uid, String username) {
		Intent intent = new Intent(context, AlbumActivityNew.class);
		User user = new User();
		user.id = uid;
		user.nickname = username;
		intent.putExtra("user", user);
		context.startActivity(intent);
	}

	@Override
	protected void initParmas() {
		// Missing extras or a missing user both show an error toast and finish, so the later steps
		// that read mUser rely on it being set.
		Bundle b = getIntent().getExtras();
		if (b == null) {
			AlertUtil.showText(this, "找不到信息.");
			this.finish();
			return;
		}
		mUser = (User) b.getSerializable("user");
		if (mUser == null) {
			AlertUtil.showText(this, "找不到信息.");
			this.finish();
			return;
		}
		action = getIntent().getAction();
	}

	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_album);
	}

	@Override
	protected void initView() {
		// In pick mode the add-album button is hidden.
		if ("com.ralsarex.mobile72.gxchild.photo.selectalbum".equals(action)) {
			findViewById(R.id.add_album).setVisibility(View.INVISIBLE);
		}
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// The pull indicator is dismissed at once and loadingBar shows progress
						// instead; type 2 with page 1 replaces the whole list.
						pullToRefreshListView.onRefreshComplete();
						if (CleanUtil.isAsynctaskFinished(task)) {
							task = new GetAlbumsTask(2, 1).execute();
						}
					}
				});

		lvAlbum = pullToRefreshListView.getRefreshableView();
		mBackBtn = (Button) findViewById(R.id.back_button);
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.add_album).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, AddAlbumActivity.class));
			}
		});
		mTitleView = (TextView) findViewById(R.id.title_text);
		mTitleView.setSelected(true);
		// Your own albums get a fixed "my albums" title; anyone else's get their nickname followed
		// by the albums suffix.
		if (mUser.id == ChmobileApplication.fetchMyselfId()) {
			mTitleView.setText("我的相册");
		} else {
			mTitleView.setText(mUser.nickname + "的相册");
		}
		loadingBar = findViewById(R.id.progress);

		// The footer acts as the "more" button: it checks hasMore, then requests page + 1 with
		// type 1, which appends.
		footerView = LayoutInflater.from(context).inflate(
				R.layout.listview_footer, null);
		((TextView) footerView.findViewById(R.id.ask_for_more))
				.setText("查看更多");
		footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!hasMore) {
					AlertUtil.showText(context, "没有更多了");
				} else {
					if (CleanUtil.isAsynctaskFinished(task)) {
						task = new GetAlbumsTask(1, page + 1)
								.execute();
					}
				}
			}
		});
		lvAlbum.addFooterView(footerView);
		mAdapter = new ImageAdapter();
		lvAlbum.setAdapter(mAdapter);
		lvAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is ignored and the rest are shifted down by one, so tapping position
				// 3 reads adapter index 2.
				if (position != 0) {
					Album album = (Album) mAdapter.getItem(position - 1);
					if (album != null) {
						// In pick mode the album is sent back as the result; otherwise its detail
						// page opens for the same owner.
						if ("com.ralsarex.mobile72.gxchild.photo.selectalbum"
								.equals(action)) {
							Intent data = new Intent();
							data.putExtra("album", album);
							setResult(RESULT_OK, data);
							finish();
						} else {
							AlbumDetailActivity.start(context, album.albumid,
									mUser);
						}
					}
				}

			}
		});
	}

	@Override
	public void getData() {
		// Initial load of page 1; type 0 takes the addMore branch, which appends to the list while
		// it is still empty.
		task = new GetAlbumsTask(0, 1).execute();
	}

	/**
	 * Fetches one page of the user's albums. Type 2 replaces the list and any other value appends;
	 * curPage is the page requested and becomes page on success.
	 */
	private class GetAlbumsTask extends AsyncTask<Void, Void, List<Album>> {
		private int type;
		private int curPage;

		public GetAlbumsTask(int dataType, int pageParam) {
			this.type = dataType;
			this.curPage = pageParam;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<Album> doInBackground(Void... params) {
			// A ClientException is swallowed and null is returned, which onPostExecute reports as
			// a network failure.
			AlbumGetAlbumsRequestParam requestParam = new AlbumGetAlbumsRequestParam(
					curPage, mUser.id);
			List<Album> data = null;
			try {
				GetAlbumsRet resultRet = getApi().getAlbumsV2(context,
						requestParam.getParams());
				data = resultRet.data;
			} catch (ClientException e) {
			}
			return data;
		}

		@Override
		protected void onPostExecute(List<Album> data) {
			super.onPostExecute(data);
			loadingBar.setVisibility(View.INVISIBLE);
			if (data != null) {
				if (type == 2) {
					mAdapter.addNew(data);
				} else {
					mAdapter.addMore(data);
				}
				// page advances only on success, so after a failed footer request the next tap
				// asks for the same page again.
				page = curPage;
				// A short page (fewer than DEFAULT_PAGE_COUNT items) ends paging. A refresh that
				// returns a full page turns paging back on.
				if (data.size() < AlbumGetAlbumsRequestParam.DEFAULT_PAGE_COUNT) {
					hasMore = false;
					((TextView) footerView.findViewById(R.id.ask_for_more))
							.setText("没有更多了");
				} else if (type == 2) {
					hasMore = true;
					((TextView) footerView.findViewById(R.id.ask_for_more))
							.setText("查看更多");
				}
			} else {
				AlertUtil.showText(context, R.string.net_failed);
			}
		}

	}

	/**
	 * Backs the album list; addNew replaces the contents and addMore appends, and both notify the
	 * ListView.
	 */
	private class ImageAdapter extends BaseAdapter implements
			Container<Album> {
		private ArrayList<Album> albums = new ArrayList<Album>();
		private ImageDownloader imageLoader;

		public ImageAdapter() {
			imageLoader = ImageDownloader.getinstace(context);
		}

		@Override
		public int getCount() {
			return albums.size();
		}

		@Override
		public Object getItem(int position) {
			return albums.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder vh;
			// Rows are reused through a ViewHolder stored as the view's tag.
			if (v == null) {
				v = getLayoutInflater().inflate(R.layout.v2_album_item, null);
				vh = new ViewHolder();
				vh.imageView = (ImageView) v.findViewById(R.id.album_cover_image);
				vh.textView = (TextView) v.findViewById(R.id.album_name);
				v.setTag(vh);
			} else {
				vh = (ViewHolder) v.getTag();
			}
			Album album = albums.get(position);
			// A cover download starts only when the album has a cover URL.
			if (!TextUtils.isEmpty(album.cover))
				imageLoader.download(album.cover, vh.imageView);
			// The label is the name plus the photo count in full-width parentheses; for example,
			// name Trip with size 12 gives Trip（12）.
			vh.textView.setText(album.albumname + "（" + album.size + "）");
			return v;
		}

		@Override
		public void addNew(List<Album> ts) {
			albums.clear();
			albums.addAll(ts);
			notifyDataSetChanged();
		}

		@Override
		public void addMore(List<Album> ts) {
			albums.addAll(ts);
			notifyDataSetChanged();
		}

		private class ViewHolder {
			ImageView imageView;
			TextView textView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When flagged, page 1 is reloaded with replace; the flag is cleared even if a running
		// task prevents the reload.
		if (hasChanged) {
			if (CleanUtil.isAsynctaskFinished(task)) {
				task = new GetAlbumsTask(2, 1).execute();
			}
			hasChanged = false;
		}
	}

	@Override
	protected void onDestroy() {
		CleanUtil.cancelTask(task);
		super.onDestroy();
	}
}
