/*
 * Lists the top-level guestbook messages for a user and lets visitors post new ones. Pages of 20
 * come from getParentMessageLeavesV2: page 1 in getList, then the page after mCurrentPage in
 * getMore. Tapping a row opens LeaveMessageDetailActivity for that message's guestbookid. The post
 * frame shows only when the viewed user is not the signed-in user. Deletion works through a
 * long-press, stored fields, the confirm listener, and then DeleteGuestBookTask.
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

public class LeaveMessageListActivity extends SimpleListActivity<LeaveMessage> {
    /**
     * Post text saved by onCommitBtnClick for LeaveMessageTask to send.
     */
    private String content;
    /**
     * The long-press handler sets this and deletePos, and the confirm listener and delete task
     * read them later. A second long-press before confirming overwrites both.
     */
    private LeaveMessage deleteMessage;
    private int deletePos;

    /**
     * Only the "user" extra is set here; unlike the detail screen, no id or parent extras are
     * added.
     */
    public static void start(Context ctx, User user) {
        Intent intent = new Intent(ctx, LeaveMessageListActivity.class);
        intent.putExtra("user", user);
        ctx.startActivity(intent);
    }

    @Override
    public CommonListAdapter<LeaveMessage> getAdapter() {
        LeaveMessageAdapter adapter = new LeaveMessageAdapter(this);
        adapter.setOnUserImageClickListener(new OnUserProfileImageClick() {
            @Override
            public void onClick(View view, User user) {
                UserSpaceActivity.start(LeaveMessageListActivity.this, user, 1);
            }
        });
        return adapter;
    }

    @Override
    public List<LeaveMessage> getList() throws ClientException {
        // Requests page 1 at 20 per page. A null response returns null rather than an empty list.
        GetMessageLeavesRet result = getApi().getParentMessageLeavesV2(this, mUser.id, 1, 20);
        if (result == null) {
            return null;
        }
        return result.data;
    }

    @Override
    public List<LeaveMessage> getMore() throws ClientException {
        // Requests the page after mCurrentPage; for example, when mCurrentPage is 1, page 2 is
        // requested.
        GetMessageLeavesRet result = getApi().getParentMessageLeavesV2(this, mUser.id, mCurrentPage + 1, 20);
        if (result == null) {
            return null;
        }
        return result.data;
    }

    @Override
    public void onListItemClick(LeaveMessage t) {
        // Passes mUser, the guestbook owner, so the detail screen's user_id extra holds the
        // owner's id. That screen offers replies only when the owner is signed in.
        LeaveMessageDetailActivity.start(this, mUser, t.guestbookid);
    }

    @Override
    public String getSuffix() {
        return "留言";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When baseCheck is false the activity finishes without setting up the input frame.
        if (!baseCheck) {
            finish();
        } else {
            // This is the reverse of the detail screen: the post frame shows only when viewing
            // someone else's guestbook.
            if (mUser.id != ChmobileApplication.mUser.id) {
                frame.setHint("");
                frame.setCommitBtn("发表");
                frame.showFrame();
                // leave room at the bottom of the list for the input frame
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getListView().getLayoutParams();
                layoutParams.setMargins(0, 0, 0, AppUtils.getPx(this, 50));
                getListView().setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void onListItemLongClick(final LeaveMessage t, final int n) {
        // Only messages the signed-in user sent can be deleted.
        if (t.senderid == ChmobileApplication.mUser.id) {
            deleteMessage = t;
            // The position is shifted down by one. Position 0 gives -1 and opens no dialog.
            deletePos = n - 1;
            if (deletePos >= 0) {
                AppUtils.showAlertDialog(this, "提示", "确定删除？", "确定", listener);
            }
        }
    }

    /**
     * Removes the row locally before the server delete runs. onPostExecute only reports success.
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
                result = ChmobileApplication.client.deleteGuestBookV2(LeaveMessageListActivity.this,
                        deleteMessage.guestbookid);
            } catch (ClientException e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Result2 result) {
            // Checks the result with the application context, where the detail screen uses the
            // activity.
            if (Result2.checkResult(getApplicationContext(), result)) {
                Toast.makeText(LeaveMessageListActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCommitBtnClick(String content) {
        // Input that fails checkUserInput with a limit of 140 is dropped, and nothing is sent.
        if (!TextUtil.checkUserInput(this, content, 140))
            return;
        this.content = content;
        new LeaveMessageTask().execute();
    }

    @Override
    protected void onResume() {
        if (frame != null) {
            frame.refreshInputView();
        }
        super.onResume();
    }

    private class LeaveMessageTask extends AsyncTask<Void, Void, Result2> {

        @Override
        protected Result2 doInBackground(Void... params) {
            Result2 result = null;
            try {
                // Sends 0 as the parent id, where the detail screen sends the thread id, and
                // addresses the post to the owner, mUser.id.
                result = getApi().addGuestBookV2(LeaveMessageListActivity.this, 0, content, mUser.id);
            } catch (ClientException e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Result2 result) {
            super.onPostExecute(result);
            // On success it clears the input, reloads through doRetrieve, and then shows the
            // confirmation.
            if (Result2.checkResult(LeaveMessageListActivity.this, result)) {
                frame.clear();
                doRetrieve();
                AlertUtil.showText(LeaveMessageListActivity.this, "留言成功");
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
                    // Avatar taps open the sender's space using the sender's id and name from the
                    // message.
                    UserSpaceActivity.start(mCtx, t.senderid, t.sendername, 1);
                }
            });
            holder.titleView.setText(t.sendername);
            holder.contentView.setText(TextUtil.formatContent(mCtx, t.content));
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());

            try {
                // sendtime is parsed with the pattern yyyyMMdd,HH:mm:ss and shown as a relative
                // date. If parsing throws a ClientException, the raw string is shown.
                Date df = DateFormatUtil.parseDate(t.sendtime, "yyyyMMdd,HH:mm:ss");
                holder.dateView.setText(DateFormatUtil.getRelativeDate(df));
            } catch (ClientException e) {
                holder.dateView.setText(t.sendtime);
            }
            holder.replyView.setOnClickListener(onClickListener);
        }
    }
}
