/*
 * Base screen for a paged list, with a pull-to-refresh list view, a "more" footer row and a
 * comment input frame at the bottom. onCreate needs a User passed as the "user" extra; without it
 * the screen shows a message and finishes. Subclasses supply the adapter, the title suffix and the
 * blocking getList and getMore calls. doRetrieve and doMore run these calls in RetrieveTask and
 * MoreTask, and a single listener tells the two tasks apart by identity, so it can either replace
 * the content or append a page. Tapping the footer loads more, pulling down reloads, and the
 * static hasChanged flag makes the next onResume reload.
 */
package com.ralsarex.mobile72.js.activity.base;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.adapter.AbstractStreamAdapter;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.task.GeneraTask;
import com.ralsarex.mobile72.js.task.TaskAdapter;
import com.ralsarex.mobile72.js.task.TaskListener;
import com.ralsarex.mobile72.js.task.TaskManager;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.TextUtil;
import com.ralsarex.mobile72.js.widget.CommonFrame;
import com.ralsarex.mobile72.js.widget.PullToRefreshBase;
import com.ralsarex.mobile72.js.widget.PullToRefreshListView;
import com.telnenix.api.school.android.ClientException;

import java.text.MessageFormat;
import java.util.List;

/**
 * 列表界面基类
 *
 * @param <T> 子类的消息实体类
 */
public abstract class BaseListActivity <T, H> extends BaseActivity {
    protected User mUser;
    /**
     * False when checkSomething failed and the activity is finishing; subclasses can test it after
     * super.onCreate before doing their own setup.
     */
    protected boolean baseCheck;
    protected PullToRefreshListView mListView;
    public AbstractStreamAdapter<T, H> mAdapter;
    /**
     * Counts the pages loaded so far. It is reset to 1 when a full retrieve starts and raised only
     * when getMore returns a non-empty page, so after a refresh and two successful loads of more
     * it is 3.
     */
    protected int mCurrentPage = 1;
    private View mFooterView;
    private ProgressBar mBottomGIF;
    private TextView mBottomText;
    private ProgressBar mTopGIF;
    protected TextView mTitleView;

    private FrameLayout bottomContent;
    protected CommonFrame frame;

    /**
     * Static, so any screen can set it to make the next onResume of a list activity reload from
     * the first page.
     */
    public static boolean hasChanged;
    private GeneraTask<List<T>> mRetrieveTask, mMoreTask;

    private TaskManager mTaskManager = new TaskManager();

    private void initFrame() {
        frame = CommonFrame.createCommentFrame(this, new CommonFrame.OnCommitBtnClick() {
            @Override
            public void onCommit(String content) {
                // The text goes on to onCommitBtnClick only when TextUtil.checkUserInput, called
                // with 140, accepts it.
                if (TextUtil.checkUserInput(getApplicationContext(), content, 140)) {
                    onCommitBtnClick(content);
                }
            }
        });
        bottomContent.addView(frame);
    }

    protected void onCommitBtnClick(String content) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        baseCheck = true;
        // Cleared on create so that a flag left over from an earlier list screen does not cause an
        // extra reload in onResume.
        hasChanged = false;
        if (!checkSomething()) {
            AlertUtil.showText(this, "找不到信息");
            // finish is called before any layout is set, so on this path none of the view fields
            // are set up.
            finish();
            baseCheck = false;
        } else {
            setContentView(R.layout.base_listview_layout);

            bottomContent = (FrameLayout)findViewById(R.id.bottom_container);
            initFrame();
            setupViews();

            // Click handling is attached only after setupViews has created mListView and added the
            // footer, because the listeners count its rows.
            registerList(getListView());

            if (shuldRetrieve()) {
                doRetrieve();
            }
        }
    }

    private void setupViews() {
        mListView = (PullToRefreshListView)findViewById(R.id.list);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doRetrieve();
            }
        });
        mFooterView = getLayoutInflater().inflate(R.layout.listview_footer, null);
        mBottomGIF = (ProgressBar)mFooterView.findViewById(R.id.rectangleProgressBar);
        mBottomText = (TextView)mFooterView.findViewById(R.id.ask_for_more);

        // The footer is added as selectable, so a tap on it reaches the item click listener, which
        // treats the last position as the footer.
        mListView.getRefreshableView().addFooterView(mFooterView, null, true);

        mAdapter = getAdapter();
        mListView.getRefreshableView().setAdapter(mAdapter);

        mTitleView = (TextView)findViewById(R.id.title_text);
        mTitleView.setSelected(true);
        onSetupTitle(mTitleView);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setMenu();
        findViewById(R.id.menu)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuClick();
                }
            });
    }

    protected void setMenu() {
        findViewById(R.id.menu).setVisibility(View.GONE);
    }

    protected void onMenuClick() {

    }


    /**
     * Returns true only when the intent has extras holding a non-null serializable "user"; that
     * user is stored in mUser for the title and for subclasses.
     */
    protected boolean checkSomething() {
        Bundle extras = this.getIntent().getExtras();
        if (extras == null) {
            return false;
        } else {
            mUser = (User)extras.getSerializable("user");
            if (mUser == null) {
                AlertUtil.showText(this, "找不到信息.");
                return false;
            }
        }
        return true;
    }


    protected boolean shuldRetrieve() {
        return true;
    }

    protected void onRetrieveFail() {
        AlertUtil.showText(this, MessageFormat.format("获取{0}失败", getSuffix()));
    }

    protected void onSetupTitle(TextView titleView) {
        String title;
        // Compares the id with the signed-in user's id, so for suffix S the title is 我的S for your
        // own list and nickname的S for anyone else's.
        if (mUser.id == ChmobileApplication.mUser.id) {
            title = "我的{0}";
        } else {
            title = mUser.nickname + "的{0}";
        }
        titleView.setText(MessageFormat.format(title, getSuffix()));
    }

    public abstract String getSuffix();

    public abstract AbstractStreamAdapter<T, H> getAdapter();

    public AbstractStreamAdapter getListAdapter() {
        return mAdapter;
    }

    public void goTop() {
        mListView.getRefreshableView().setSelection(1);
    }

    public ListView getListView() {
        return mListView.getRefreshableView();
    }

    public void showList() {
        mListView.setVisibility(View.VISIBLE);
        findViewById(R.id.empty).setVisibility(View.GONE);
    }

    public void showEmpty() {
        mListView.setVisibility(View.GONE);
        findViewById(R.id.empty).setVisibility(View.VISIBLE);
    }

    private void registerList(ListView listView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getCount includes the footer added in setupViews, so the last position is the
                // footer row and calls doMore; every other position is cast to T and passed to
                // onListItemClick.
                int count = mListView.getRefreshableView().getCount();
                if (position == count - 1) {
                    doMore();
                } else {
                    @SuppressWarnings("unchecked")
                    T list = (T)parent.getItemAtPosition(position);
                    onListItemClick(list);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int count = mListView.getRefreshableView().getCount();
                // Long presses on position 0 and on the footer are ignored; the handler returns
                // true in every case, so the long press is always consumed and no click follows
                // it.
                if (position != 0 && position != count - 1) {
                    @SuppressWarnings("unchecked")
                    T sList = (T)parent.getItemAtPosition(position);
                    onListItemLongClick(sList, position);
                }
                return true;
            }
        });
    }

    /**
     * Called from RetrieveTask and MoreTask; both may throw ClientException, which those tasks
     * pass on instead of catching it.
     */
    public abstract List<T> getList() throws ClientException;

    public abstract List<T> getMore() throws ClientException;

    public abstract void onListItemClick(T entity);

    public abstract void onListItemLongClick(T entity, int position);

    /**
     * One listener serves both tasks; it compares the task instance with mRetrieveTask and
     * mMoreTask to tell a full reload from a next page.
     */
    private TaskListener<List<T>> mRetrieveListener = new TaskAdapter<List<T>>() {

        @Override
        public void onPreExecute(GeneraTask<List<T>> task) {
            if (task == mRetrieveTask) {
                mCurrentPage = 1;
            }

            if (task == mMoreTask) {
                mBottomGIF.setVisibility(View.VISIBLE);
                mBottomText.setText("正在加载...");
            }
        }

        @Override
        public void onPostExecute(GeneraTask<List<T>> task, List<T> result) {
            if (task == mRetrieveTask) {
                findViewById(R.id.loadingBar).setVisibility(View.GONE);

                // The pull-to-refresh header is closed for every outcome, including a failed
                // retrieve.
                mListView.onRefreshComplete();
                if (result != null) {
                    mBottomText.setText("更多");
                    // 填充数据
                    if (result.size() > 0) {
                        // A non-empty result goes to addNew and the list jumps back to the top; an
                        // empty result shows the empty view instead, and null means the call
                        // failed.
                        mAdapter.addNew(result);
                        showList();
                        goTop();
                    } else {
                        showEmpty();
                    }
                } else {
                    onRetrieveFail();
                }
            } else if (task == mMoreTask) {
                // 停止显示加载更多进度条
                mBottomGIF.setVisibility(View.GONE);
                if (result != null) {
                    // 填充数据
                    if (result.size() > 0) {
                        mAdapter.addMore(result);
                        // The page counter moves only after rows were appended, so a failed or
                        // empty load leaves it unchanged.
                        mCurrentPage++;
                        mBottomText.setText("更多");
                    } else {
                        // An empty page marks the end of the data and is shown as "no more" plus
                        // the suffix; the footer stays tappable, so another tap runs getMore
                        // again.
                        mBottomText.setText(MessageFormat.format("没有更多{0}了", getSuffix()));
                    }
                } else {
                    mBottomText.setText("获取更多失败");
                }
            }
        }
    };

    public void doRetrieve() {
        // A new task starts only when none is running, so repeated pulls or taps during a load are
        // ignored; a finished task or one that never ran is replaced.
        if (mRetrieveTask == null || mRetrieveTask.getStatus() != AsyncTask.Status.RUNNING) {
            mRetrieveTask = new RetrieveTask();
            mRetrieveTask.setTaskListener(mRetrieveListener);
            mRetrieveTask.execute();
            mTaskManager.addTask(mRetrieveTask);
        }
    }

    public void doMore() {
        if (mMoreTask == null || mMoreTask.getStatus() != AsyncTask.Status.RUNNING) {
            mMoreTask = new MoreTask();
            mMoreTask.setTaskListener(mRetrieveListener);
            mMoreTask.execute();
            mTaskManager.addTask(mMoreTask);
        }
    }

    @Override
    protected void onResume() {

        // The reload runs before super.onResume; frame.refreshInputView relies on onCreate having
        // passed checkSomething and built the frame.
        if (hasChanged) {
            doRetrieve();
            hasChanged = false;
        }
        frame.refreshInputView();
        super.onResume();
    }

    /**
     * 异步获取消息列表
     */
    private class RetrieveTask extends GeneraTask<List<T>> {
        @Override
        public List<T> _doInBackground(Object... args) throws ClientException {
            return getList();
        }
    }

    /**
     * 异步获取更多消息
     */
    private class MoreTask extends GeneraTask<List<T>> {
        @Override
        public List<T> _doInBackground(Object... args) throws ClientException {
            return getMore();
        }

    }
}
