/*
 * Shows the messages in one guestbook thread and lets the user reply to them or delete their own.
 * SimpleListActivity drives the paging: getList loads page 1 and getMore loads the page after
 * mCurrentPage, 20 items each. Both read the thread id from the launching Intent. The reply frame
 * appears only when the "user_id" extra matches the signed-in user. A long-press stores the chosen
 * message in fields, and the confirm listener and DeleteGuestBookTask later read them.
 * LeaveMessageTask posts a reply and reloads the list when it succeeds.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.adapter.CommonListAdapter;
import com.ralsarex.mobile72.js.activity.adapter.OnUserProfileImageClick;
import com.ralsarex.mobile72.js.activity.base.SimpleListActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.GetMessageLeavesRet;
import com.ralsarex.mobile72.js.data.model.LeaveMessage;
import com.ralsarex.mobile72.js.data.model.Result2;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.util.TextUtil;
import com.ralsarex.mobile72.js.util.interfaces.OnPosAndNegButtonClickListener;
import com.telnenix.api.school.android.ClientException;

import java.util.Date;
import java.util.List;

public class LeaveMessageDetailActivity extends SimpleListActivity<LeaveMessage> {
    /**
     * Set by getList and getMore from the "parent_id" extra, defaulting to 0. LeaveMessageTask
     * sends it as the thread to reply under, so it holds the thread's id once a load has run.
     */
    private long parentId;
    private String content;
    /**
     * Thread owner's id from the "user_id" extra, or 0 if the extra is absent. onCreate compares
     * it with the signed-in user to decide whether to offer replying.
     */
    private long userId;
    /**
     * The long-press handler writes this and deletePos, and the confirm listener and delete task
     * read them later. A second long-press before confirming overwrites both.
     */
    private LeaveMessage deleteMessage;
    private int deletePos;
    /**
     * The adapter item picked when Reply is pressed. Its senderid becomes the reply's recipient.
     */
    private LeaveMessage replyTarget;

    /**
     * Passes the user both as an object and as its id. Only the id extra feeds the reply check in
     * onCreate.
     */
    public static void start(Context ctx, User user, long parentGuestBookId) {
        Intent intent = new Intent(ctx, LeaveMessageDetailActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("user_id", user.id);
        intent.putExtra("parent_id", parentGuestBookId);
        ctx.startActivity(intent);
    }

    @Override
    public CommonListAdapter<LeaveMessage> getAdapter() {
        LeaveMessageAdapter adapter = new LeaveMessageAdapter(this);
        adapter.setOnUserImageClickListener(new OnUserProfileImageClick() {

            @Override
            public void onClick(View view, User user) {
                UserSpaceActivity.start(LeaveMessageDetailActivity.this, user, 1);
            }
        });
        return adapter;
    }

    @Override
    public List<LeaveMessage> getList() throws ClientException {
        // The id is read again on every load so that parentId is set before the request goes out.
        parentId = getIntent().getLongExtra("parent_id", 0);
        // Requests page 1 with 20 items per page. A null response returns null rather than an
        // empty list.
        GetMessageLeavesRet result = getApi().getAllMessageLeavesV2(this, mUser.id, parentId, 1, 20);
        if (result == null) {
            return null;
        }
        return result.data;
    }

    @Override
    public List<LeaveMessage> getMore() throws ClientException {
        parentId = getIntent().getLongExtra("parent_id", 0);
        // Asks for the page after mCurrentPage; for example, when mCurrentPage is 2, page 3 is
        // requested with the same page size as getList.
        GetMessageLeavesRet result = getApi().getAllMessageLeavesV2(this, mUser.id, parentId, mCurrentPage + 1,
                20);
        if (result == null) {
            return null;
        }
        return result.data;
    }

    @Override
    public void onListItemClick(LeaveMessage t) {
    }

    @Override
    public String getSuffix() {
        return "留言详情";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getLongExtra("user_id", 0);
        // Only the thread owner, as named by the user_id extra, gets the reply frame. Everyone
        // else sees a read-only list.
        if (userId == ChmobileApplication.mUser.id) {
            frame.setHint("");
            frame.setCommitBtn("回复");
            frame.showFrame();
            // leave room at the bottom of the list for the input frame
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getListView().getLayoutParams();
            layoutParams.setMargins(0, 0, 0, AppUtils.getPx(this, 50));
            getListView().setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onListItemLongClick(final LeaveMessage t, final int n) {
        // Only messages the signed-in user sent can be deleted.
        if (t.senderid == ChmobileApplication.mUser.id) {
            deleteMessage = t;
            // The click position is shifted down by one. Position 0 gives -1, so no dialog appears
            // for it.
            deletePos = n - 1;
            if (deletePos >= 0) {
                AppUtils.showAlertDialog(this, "提示", "确定删除？", "确定", listener);
            }
        }
    }

    /**
     * The row leaves the adapter before the server answers, and onPostExecute only reports
     * success.
     */
    private OnPosAndNegButtonClickListener listener = new OnPosAndNegButtonClickListener() {

        @Override
        public void onPosButtonClick() {
            mAdapter.removeItem(deletePos);
            mAdapter.notifyDataSetChanged();
            new DeleteGuestBookTask().execute();
        }

        @Override
        public void onNegButtonClick() {
        }
    };

    private class DeleteGuestBookTask extends AsyncTask<Void, Void, Result2> {

        @Override
        protected Result2 doInBackground(Void... params) {
            Result2 result = null;
            // A ClientException is caught and leaves result null, which is then passed to
            // checkResult.
            try {
                result = ChmobileApplication.client.deleteGuestBookV2(LeaveMessageDetailActivity.this,
                        deleteMessage.guestbookid);
            } catch (ClientException e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Result2 result) {
            if (Result2.checkResult(LeaveMessageDetailActivity.this, result)) {
                Toast.makeText(LeaveMessageDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCommitBtnClick(String content) {
        // Input that fails checkUserInput with a limit of 140 is dropped here, and nothing is
        // sent.
        if (!TextUtil.checkUserInput(this, content, 140))
            return;
        // An empty list has no item 0 to take a recipient from, so the reply is not sent.
        if (mAdapter.getCount() == 0)
            return;
        // The first loaded item supplies the recipient. The text is kept in a field for the
        // background task.
        replyTarget = mAdapter.getItem(0);
        this.content = content;
        new LeaveMessageTask().execute();
    }

    @Override
    protected void onResume() {
        frame.refreshInputView();
        super.onResume();
    }

    private class LeaveMessageTask extends AsyncTask<Void, Void, Result2> {

        @Override
        protected Result2 doInBackground(Void... params) {
            Result2 result = null;
            try {
                // The reply goes to the sender of adapter item 0, taken on the UI thread when Reply
                // is pressed.
                result = getApi().addGuestBookV2(LeaveMessageDetailActivity.this, parentId, content,
                        replyTarget.senderid);
            } catch (ClientException e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Result2 result) {
            super.onPostExecute(result);
            // On success it clears the input, reloads the thread through doRetrieve, and then
            // shows the confirmation.
            if (Result2.checkResult(LeaveMessageDetailActivity.this, result)) {
                frame.clear();
                doRetrieve();
                AlertUtil.showText(LeaveMessageDetailActivity.this, "回复成功");
            }
        }
    }

    private class LeaveMessageAdapter extends CommonListAdapter<LeaveMessage> {

        /**
         * Shared handler set on every row's reply view. Its body is empty, so the tap has no
         * effect.
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        };

        public LeaveMessageAdapter(Activity context) {
            super(context);
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.v2_leave_msg_item;
        }

        @Override
        public void bindView(int i, CommonViewHolder holder, final LeaveMessage t) {
            // Binds one row: the avatar loaded by sender id, the sender name, and the formatted
            // content. LinkMovementMethod makes links in the content tappable.
            mImageLoader.download(AppUtils.getUserProfileUrl(t.senderid), holder.profileView);
            holder.profileView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Avatar taps open the sender's space using the sender's id and name taken
                    // straight from the message.
                    UserSpaceActivity.start(mCtx, t.senderid, t.sendername, 1);
                }
            });
            holder.titleView.setText(t.sendername);
            holder.contentView.setText(TextUtil.formatContent(mCtx, t.content));
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());

            try {
                // sendtime is parsed with the pattern yyyyMMdd,HH:mm:ss and shown as a relative
                // date. If parsing throws a ClientException, the raw string is shown instead.
                Date df = DateFormatUtil.parseDate(t.sendtime, "yyyyMMdd,HH:mm:ss");
                holder.dateView.setText(DateFormatUtil.getRelativeDate(df));
            } catch (ClientException e) {
                holder.dateView.setText(t.sendtime);
            }
            holder.replyView.setOnClickListener(onClickListener);
        }
    }
}
