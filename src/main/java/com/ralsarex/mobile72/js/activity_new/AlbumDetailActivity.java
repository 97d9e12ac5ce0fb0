/*
 * Shows one album's photos in a grid whose last cell is a load-more button, and opens the picture
 * viewer for a tapped photo. RetrievePhotoTask loads page 1 and replaces the adapter data, while
 * GetMoreTask requests mCurrentPage + 1 and appends; both ask for 10 photos per page. mCurrentPage
 * records the last page loaded and is shared by the two tasks and by the extras sent to
 * ScrollPicsActivity. The static forPicShow field points at the adapter's live photo list, and the
 * static hasChanged flag triggers a reload of page 1 on resume.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.data.model.GetAlbumPhotosRet;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.photo.PhotoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册详细信息页
 *
 */
public class AlbumDetailActivity extends BaseActivity {

    /**
     * Extra keys: the album id is stored as a long and the owner as a User.
     */
    public static final String EXTRAS_AID = "album_id";
    public static final String EXTRAS_OWNER = "album_owner";

    private long mAid;
    private User mOwner;

    /**
     * Highest page loaded so far; each full reload resets it to 1, and it rises only when a
     * load-more returns photos.
     */
    private int mCurrentPage = 1;

    private RetrievePhotoTask mRetrieveTask;

    private GridView mGridView;
    private ImageAdapter mAdapter;

    private GetMoreTask mMoreTask;

    public static boolean hasChanged;

    public static void start(Context context, long aid, User owner) {
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        intent.putExtra(EXTRAS_AID, aid);
        intent.putExtra(EXTRAS_OWNER, owner);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static flag outlives any single instance, so it is reset when a new screen is
        // created.
        hasChanged = false;

        //接受参数
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            AlertUtil.showText(this, "找不到信息.");
            this.finish();
            return;
        }

        // getLong yields 0 when the id is absent, so a missing id and a missing owner both close
        // the screen with an error toast.
        mAid = bundle.getLong(EXTRAS_AID);
        mOwner = (User) bundle.get(EXTRAS_OWNER);
        if (mAid == 0 || mOwner == null) {
            AlertUtil.showText(this, "找不到信息.");
            this.finish();
            return;
        }
        //end 参数

        setContentView(R.layout.album_detail);

        findViewById(R.id.back_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        findViewById(R.id.upload).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	startActivity(new Intent(AlbumDetailActivity.this,SendphotoActivityNew.class));
                    }
                });

        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(User.getName(mOwner) + "的照片");
        titleText.setSelected(true);

        mGridView = (GridView) findViewById(R.id.album_gridview);
        mAdapter = new ImageAdapter();
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The last position is the footer cell. Every earlier position is also an index
                // into the photo list and is passed as selectPicId, along with the owner, the
                // album and the current page.
                if (position < parent.getCount() - 1) {
                    Intent intent = new Intent(AlbumDetailActivity.this,
                            ScrollPicsActivity.class);
                    intent.putExtra("startType", 1);
                    intent.putExtra("ownerId", mOwner.id);
                    intent.putExtra("user_name",
                            mOwner.nickname);
                    intent.putExtra("aid", mAid);
                    intent.putExtra("currentPage",
                            mCurrentPage);
                    intent.putExtra("selectPicId", position);
                    startActivity(intent);
                } else
                    doMore();

            }
        });

        doRetrieve();
    }

    @Override
    protected void onDestroy() {
        // Running tasks are cancelled, so their onPostExecute does not run after the activity is
        // gone.
        if (mRetrieveTask != null
                && mRetrieveTask.getStatus() == AsyncTask.Status.RUNNING) {
            mRetrieveTask.cancel(true);
        }
        if (mMoreTask != null && mMoreTask.getStatus() == AsyncTask.Status.RUNNING) {
            mMoreTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Starts a fresh full reload unless one is already running; doMore guards its own task the
     * same way.
     */
    public void doRetrieve() {
        if (mRetrieveTask == null
                || mRetrieveTask.getStatus() != AsyncTask.Status.RUNNING) {
            mRetrieveTask = new RetrievePhotoTask();
            mRetrieveTask.execute();
        }
    }

    public void doMore() {
        if (mMoreTask == null || mMoreTask.getStatus() != AsyncTask.Status.RUNNING) {
            mMoreTask = new GetMoreTask();
            mMoreTask.execute();
        }
    }

    /**
     * Set to the adapter's own list when the adapter is built, so the adapter's adds and clears
     * show through this field.
     */
    public static List<PhotoBean> forPicShow = null;

    /**
     * Grid adapter with one extra trailing item: getCount is photos + 1, so with 10 photos,
     * positions 0 to 9 are photos and position 10 is the footer.
     */
    private class ImageAdapter extends BaseAdapter {
        private static final int TYPE_NORMAL = 0;
        private static final int TYPE_FOOTER = 1;

        private List<PhotoBean> mData = new ArrayList<PhotoBean>();
        private LayoutInflater mInflater;
        private ImageDownloader imageDownloader;

        private View mFooterView;

        public ImageAdapter() {
            super();
            mInflater = getLayoutInflater();
            imageDownloader = ImageDownloader.getinstace(AlbumDetailActivity.this);

            mFooterView = getLayoutInflater().inflate(R.layout.gridview_footer,
                    null);

            forPicShow = mData;
        }

        /**
         * When more is false the list is cleared first (a reload); when true the data is appended
         * (the next page).
         */
        public void add(List<PhotoBean> data, boolean more) {
            if (!more)
                mData.clear();
            mData.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return position < getCount() - 1 ? TYPE_NORMAL : TYPE_FOOTER;
        }

        @Override
        public int getCount() {
            return mData.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position < getCount() - 1 ? mData.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            View resultView = null;
            switch (viewType) {
                case TYPE_NORMAL: {
                    resultView = mInflater.inflate(R.layout.photo_gridview_item,
                            parent, false);

                    TextView tv = (TextView) resultView
                            .findViewById(R.id.photo_cell_info);
                    ImageView iv = (ImageView) resultView
                            .findViewById(R.id.photo_cell);

                    PhotoBean photo = mData.get(position);

                    imageDownloader.download(photo.url_head,
                            iv);

                    // The caption shows the comment count; for example, comment_count 5 gives
                    // 评论:5.
                    tv.setText(String.format("评论:%d", photo.comment_count));
                    break;
                }
                case TYPE_FOOTER:
                    resultView = new ImageView(AlbumDetailActivity.this);
                    // The footer is a square image built in code, 96dp on each side; at a display
                    // density of 2.0 that is 192 by 192 pixels.
                    float pixel = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 96, getResources()
                                    .getDisplayMetrics());
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                            (int) pixel, (int) pixel);
                    resultView.setLayoutParams(lp);
                    ((ImageView) resultView)
                            .setImageResource(R.drawable.more_image);
                    break;
                default:
                    break;
            }
            return resultView;
        }
    }

	/**
     * 从网络获取相册照片信息
     */
    private class RetrievePhotoTask extends
            AsyncTask<Object, Void, List<PhotoBean>> {

        @Override
        protected List<PhotoBean> doInBackground(Object... params) {
            List<PhotoBean> resultData = null;
            try {
                // Requests page 1, 10 photos per page; a ClientException leaves the result null,
                // and the grid is then left unchanged.
                GetAlbumPhotosRet ret = getApi().albumPhotosV2(
                        AlbumDetailActivity.this, mAid,
                        mCurrentPage, 10);
                resultData = ret.data;
            } catch (ClientException e) {
                e.printStackTrace();
            }
            return resultData;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request, so the page counter matches the data that
            // is about to be replaced.
            mCurrentPage = 1;
        }

        @Override
        protected void onPostExecute(List<PhotoBean> result) {
            // The loading bar is hidden whether or not the request succeeded.
            findViewById(R.id.loadingBar).setVisibility(View.GONE);
            if (result != null) {
                mAdapter.add(result, false);
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    private class GetMoreTask extends AsyncTask<Object, Void, List<PhotoBean>> {

        @Override
        protected List<PhotoBean> doInBackground(Object... params) {
            List<PhotoBean> data = null;
            try {
                // Requests the page after the last one loaded; any exception yields null, which is
                // reported as a failure toast.
                GetAlbumPhotosRet r = getApi().albumPhotosV2(
                        AlbumDetailActivity.this, mAid,
                        mCurrentPage + 1, 10);
                data = r.data;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(List<PhotoBean> result) {
            if (result != null) {
                // Only a non-empty page advances mCurrentPage. After page 1, a reply with 10
                // photos makes it 2, while an empty reply leaves it at 1 and shows the
                // no-more-photos toast.
                if (result.size() > 0) {
                    mAdapter.add(result, true);
                    mCurrentPage++;
                    mGridView.requestLayout();
                }
                if (result.size() == 0) {
                    AlertUtil.showText(AlbumDetailActivity.this, "没有照片了");
                }
            } else
                AlertUtil.showText(AlbumDetailActivity.this, "获取更多照片失败");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first; the reload from page 1 runs only when CleanUtil reports the
        // previous retrieve task finished.
        if (hasChanged) {
            hasChanged = false;
            if (CleanUtil.isAsynctaskFinished(mRetrieveTask)) {
                mRetrieveTask = new RetrievePhotoTask();
                mRetrieveTask.execute();
            }
        }
    }
}
