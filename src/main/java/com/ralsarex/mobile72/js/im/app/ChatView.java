/*
 * Chat screen layout that shows one conversation, with either a single contact or a group, and
 * sends text and photo messages into it. bindChat looks up the contact or group row. updateChat
 * then copies its id and name and starts an asynchronous message query whose cursor feeds
 * MessageAdapter. Outgoing messages go through the bound IChatService and are also inserted into
 * the message provider before the list is requeried. The hosting NewChatActivity has to forward
 * onResume, onPause and onDestory; these tell the service which buddy is active, register or drop
 * the upload listener whose callbacks refresh visible MessageView rows, and release cursors.
 */
package com.ralsarex.mobile72.js.im.app;

import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.gxchild.data.provider.GroupsContentProvider;
import com.ralsarex.mobile72.gxchild.data.provider.UserContentProvider;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.chatbean.SendMsg;
import com.ralsarex.mobile72.js.im.common.Ws;
import com.ralsarex.mobile72.js.util.LogUtil;
import com.ralsarex.mobile72.js.widget.EmoticonPanel;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatView extends LinearLayout {

    /**
     * Token shared by the startQuery and cancelOperation calls, so a new message query cancels one
     * still pending for the previous buddy.
     */
    private static final int QUERY_TOKEN = 10;

    private IChatService mChatService;

    final static void log(String text) {
        LogUtil.d("Mobile72", text);
    }

    private Handler mHandler;

    private NewChatActivity mScreen;

    private Button mBackButton;

    private ListView mHistoryListView;

    private Button mSendButton;

    private TextView mTitleText;

    private EditText mEditInputView;

    private ImageView mShowSmiles;

    private ImageView mShowPhoto;

    private Cursor mCursor;

    private QueryHandler mQueryHandler;

    private MessageAdapter mMessageAdapter;

    /**
     * One minute in milliseconds: 1 * 60 * 1000 = 60000.
     */
    private static final long SHOW_TIME_STAMP_INTERVAL = 1 * 60 * 1000;

    private final static int VIEW_TYPE_CHAT = 1;

    private final static int VIEW_TYPE_INVITATION = 2;

    private final static int VIEW_TYPE_SUBSCRIPTION = 3;

    /**
     * Column indexes into CONTACT_PROJECTION (0 userId, 1 name, 2 nickname), used by
     * updateContactInfo to read the contact cursor.
     */
    private static final int mContactId = 0;

    private static final int mContactName = 1;

    private static final int mContactNickname = 2;

    private String mUserName;

    private String mNickName;

    /**
     * Id of the shown contact or group. It starts at -1, so the first updateChat sees a changed id
     * and starts the message query.
     */
    private long mBuddyId = -1L;

    // 1 for a single contact chat, 2 for a group chat
    private int mType = VIEW_TYPE_CHAT;

    /**
     * Set only by setViewType; setTitle and onResume act only while it equals VIEW_TYPE_CHAT.
     */
    private int mViewType;

    private static final String[] CONTACT_PROJECTION = { "userId", "name", "nickname" };

    /**
     * Columns of each message row. _id is the value CursorAdapter returns from getItemId, which
     * the upload callbacks compare against.
     */
    private static final String[] MESSAGE_PROJECTION = { "_id", "body", "is_inbound", "sent_time",
            "received_time", "outbound_status", "sender_id", "type" };

    /**
     * Created lazily by scheduleRequery and set back to null by cancelRequery.
     */
    private RequeryCallback mRequeryCallback = null;

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast means this view can only be inflated inside a NewChatActivity, which supplies
        // finish, the content resolver, dialogs and photo choice.
        mScreen = (NewChatActivity) context;
        mHandler = new Handler(); // the ChatView is created on the ui thread

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The widget fields stay null until inflation finishes, so bindChat and the other methods
        // that touch them must run after this.
        mTitleText = (TextView) findViewById(R.id.title_text);
        mBackButton = (Button) findViewById(R.id.back_button);
        mHistoryListView = (ListView) findViewById(R.id.history);
        mSendButton = (Button) findViewById(R.id.btnSend);
        mEditInputView = (EditText) findViewById(R.id.edtInput);
        mShowSmiles = (ImageView) findViewById(R.id.ivSmilesPanel);
        mShowPhoto = (ImageView) findViewById(R.id.ivChosePhoto);

        mShowPhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoChoise();
            }
        });

        mShowSmiles.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSmileyDialog();
            }
        });
        mSendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendMessage();
            }
        });
        mBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back closes the host activity rather than navigating inside this view.
                mScreen.finish();
            }
        });
    }

    /** The bound ChatService (NewChatActivity hands it over once connected). */
    public void setChatService(IChatService chatService) {
        mChatService = chatService;
    }

    public long getBuddyId() {
        return mBuddyId;
    }

    public int getType() {
        return mType;
    }

    /**
     * Loads the contact row (type 1) or group row (type 2) for buddyId, leaves the cursor on its
     * first row for updateContactInfo, and then refreshes the screen. If no row is found, the
     * activity is finished and updateChat is skipped.
     */
    public void bindChat(long buddyId, int type) {
        // Release the previous contact cursor before querying a new one.
        if (mCursor != null) {
            mCursor.deactivate();
        }
        mType = type;
        if (mType == VIEW_TYPE_CHAT) {
            Uri contactUri = ContentUris.withAppendedId(UserContentProvider.USERID_FIELD_CONTENT_URI, buddyId);
            ContentResolver cr = mScreen.getContentResolver();
            // A contact is found only when it belongs to a group whose groupType is 3, 4 or 5.
            mCursor = cr.query(contactUri, CONTACT_PROJECTION,
                    "groupId in ( select groupId from groups WHERE groupType in ('3','4','5') )", null,
                    null);
            if (mCursor == null || !mCursor.moveToFirst()) {
                Log.e("ChatView", "fail get contact");
                mScreen.finish();
                return;
            }
        } else if (mType == 2) {
            Uri groupUri = ContentUris.withAppendedId(GroupsContentProvider.GROUPID_FIELD_CONTENT_URI, buddyId);
            ContentResolver cr = mScreen.getContentResolver();
            // Groups are limited to those whose accountId matches the current user's id.
            mCursor = cr.query(groupUri, new String[] { "groupId", "groupName" }, "accountId=?",
                    new String[] { String.valueOf(ChmobileApplication.fetchMyselfId()) },
                    null);
            if (mCursor == null || !mCursor.moveToFirst()) {
                Log.e("ChatView", "fail get contact");
                mScreen.finish();
                return;
            }
        }

        updateChat();
    }

    /**
     * Finds the row for a message id among the rows now on screen and asks its MessageView to
     * redraw upload progress; off-screen rows are skipped. For example, with first visible
     * position 10 and the id at position 12, child index 2 is used.
     */
    void updateListProgress(long id) {
        int first = mHistoryListView.getFirstVisiblePosition();
        int last = mHistoryListView.getLastVisiblePosition();
        for (int i = first; i <= last; ++i) {
            if (id == mMessageAdapter.getItemId(i)) {
                int childIndex = i - first;
                if (childIndex < 0 || childIndex > mHistoryListView.getChildCount())
                    return;
                MessageView mv = (MessageView) mHistoryListView.getChildAt(childIndex);
                if (mv != null) {
                    mv.updateProgress();
                }
            }
        }
    }

    /**
     * Same visible-row lookup as updateListProgress, but it ends the upload display on the
     * matching MessageView.
     */
    void uploadSuccess(long id) {
        int first = mHistoryListView.getFirstVisiblePosition();
        int last = mHistoryListView.getLastVisiblePosition();
        for (int i = first; i <= last; ++i) {
            if (id == mMessageAdapter.getItemId(i)) {
                int childIndex = i - first;
                if (childIndex < 0 || childIndex > mHistoryListView.getChildCount())
                    return;
                MessageView mv = (MessageView) mHistoryListView.getChildAt(childIndex);
                if (mv != null) {
                    mv.uploadEnd();
                }
            }
        }
    }

    /**
     * Ends the upload display like uploadSuccess, then shows a short toast, also when no visible
     * row matches the id.
     */
    void uploadError(long id) {
        int first = mHistoryListView.getFirstVisiblePosition();
        int last = mHistoryListView.getLastVisiblePosition();
        for (int i = first; i <= last; ++i) {
            if (id == mMessageAdapter.getItemId(i)) {
                int childIndex = i - first;
                if (childIndex < 0 || childIndex > mHistoryListView.getChildCount())
                    return;
                MessageView mv = (MessageView) mHistoryListView.getChildAt(childIndex);
                if (mv != null) {
                    mv.uploadEnd();
                }
            }
        }
        Toast.makeText(mScreen, "上传图片失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies the id and name from the bound cursor, sets the title and creates the adapter once
     * with no cursor. Only when the buddy id changed does it start a new message query and clear
     * the input, so rebinding the same buddy keeps the list and the draft text. A bound service is
     * told the active buddy on every call.
     */
    void updateChat() {
        setViewType(VIEW_TYPE_CHAT);
        long oldBuddyId = mBuddyId;
        updateContactInfo();
        setTitle();
        if (mMessageAdapter == null) {
            mMessageAdapter = new MessageAdapter(getContext(), null);
            mHistoryListView.setAdapter(mMessageAdapter);
        }
        if (mBuddyId != oldBuddyId) {
            startQuery();
            mEditInputView.setText("");
        }
        try {
            if (mChatService != null) {
                mChatService.setActiveBuddyId(mBuddyId);
            }
        } catch (RemoteException e) {

            e.printStackTrace();
        }
    }

    /**
     * Any type other than VIEW_TYPE_CHAT is stored but leaves the enabled state of the input
     * unchanged.
     */
    private void setViewType(int type) {
        mViewType = type;
        if (type == VIEW_TYPE_CHAT) {
            setChatViewEnabled(true);
        }
    }

    private void setChatViewEnabled(boolean enabled) {
        mEditInputView.setEnabled(enabled);
        mSendButton.setEnabled(enabled);
        if (enabled) {
            mEditInputView.requestFocus();
        }
    }

    /**
     * Reads mCursor at its current row, which bindChat set with moveToFirst. For a group, the
     * group id becomes mBuddyId and the group name fills mUserName, while mNickName keeps its
     * previous value.
     */
    private void updateContactInfo() {
        if (mType == VIEW_TYPE_CHAT) {
            mBuddyId = mCursor.getLong(mContactId);
            mNickName = mCursor.getString(mContactNickname);
            mUserName = mCursor.getString(mContactName);
        } else if (mType == 2) {
            // group cursor columns: groupId, groupName
            mBuddyId = mCursor.getLong(0);
            mUserName = mCursor.getString(1);
        }
    }

    private void setTitle() {
        if (mViewType == VIEW_TYPE_CHAT) {
            mTitleText.setText(mUserName);
        }
    }

    /**
     * Cursor adapter for the message list: each row is a MessageView inflated from message_item
     * and bound from the current cursor row. It also tracks fling scrolling, so that a refresh
     * asked for during a fling is applied when the fling ends.
     */
    private class MessageAdapter extends CursorAdapter implements AbsListView.OnScrollListener {

        private int mBodyColumn;

        private int mIsInBoundColumn;

        private int mSentTimeColumn;

        private int mReceiveTimeColumn;

        LayoutInflater layoutInflater;

        /**
         * Set by requeryCursor when a requery was requested while a fling was in progress.
         */
        private boolean mNeedRequeryCursor;

        private int mScrollState;

        /**
         * A null cursor is allowed; its column indexes are resolved later in changeCursor.
         */
        public MessageAdapter(Context context, Cursor c) {
            super(context, c);
            layoutInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            if (c != null) {
                resolveColumnIndex(c);
            }
        }

        /**
         * getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so every
         * cursor given to the adapter needs these four columns, which MESSAGE_PROJECTION provides.
         */
        private void resolveColumnIndex(Cursor cursor) {
            mBodyColumn = cursor.getColumnIndexOrThrow("body");
            mIsInBoundColumn = cursor.getColumnIndexOrThrow("is_inbound");
            mSentTimeColumn = cursor.getColumnIndexOrThrow("sent_time");
            mReceiveTimeColumn = cursor.getColumnIndexOrThrow("received_time");
        }

        @Override
        public void changeCursor(Cursor cursor) {
            // The base class swaps in the new cursor and closes the old one. Indexes are then
            // resolved for the new cursor; a null cursor keeps the old indexes.
            super.changeCursor(cursor);
            if (cursor != null) {
                resolveColumnIndex(cursor);
            }
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((MessageView) view).bindView(cursor);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            MessageView mv = (MessageView) layoutInflater.inflate(R.layout.message_item, null);
            // The row receives the cursor for its own setup, plus mType as it stands when the row
            // is inflated.
            mv.init(cursor, mType);
            return mv;
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // nothing to do
        }

        /**
         * Acts only when leaving the fling state. A pending requery is run; otherwise the list is
         * told its data changed, so visible rows are bound again.
         */
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            int oldState = mScrollState;
            mScrollState = scrollState;

            if (oldState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                if (mNeedRequeryCursor) {
                    requeryCursor();
                } else {
                    notifyDataSetChanged();
                }
            }
        }

        public boolean isScrolling() {
            return mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING;
        }

        void setNeedRequeryCursor(boolean requeryCursor) {
            mNeedRequeryCursor = requeryCursor;
        }
    }

    /**
     * Reruns the message query on the adapter's cursor so new rows appear. During a fling it also
     * marks the adapter, so the end of the fling requeries once more; the requery below runs in
     * either case. Without an adapter or a cursor, only the flag can change.
     */
    void requeryCursor() {
        if (mMessageAdapter.isScrolling()) {
            mMessageAdapter.setNeedRequeryCursor(true);
        }

        Cursor cursor = getMessageCursor();
        if (cursor != null) {
            cursor.requery();
        }
    }

    /**
     * Called by the host on resume. If no messages are loaded yet, the asynchronous query starts;
     * otherwise the existing cursor is requeried. It then marks this buddy active in the service
     * and registers for upload callbacks. All of this is skipped unless the view type is
     * VIEW_TYPE_CHAT, and the service calls are skipped while no service is bound.
     */
    public void onResume() {
        if (mViewType == VIEW_TYPE_CHAT) {
            Cursor cursor = getMessageCursor();
            if (cursor == null) {
                startQuery();
            } else {
                requeryCursor();
            }
            try {
                if (mChatService != null) {
                    mChatService.setActiveBuddyId(mBuddyId);
                }
            } catch (RemoteException e) {

                e.printStackTrace();
            }

            if (mChatService != null) {
                try {
                    mChatService.registerUploadListener(mUploadFileListener);
                } catch (RemoteException e) {
                }
            }
        }
    }

    /**
     * Undoes onResume: -1 tells the service that no buddy is active, and upload callbacks stop.
     * Remote failures during unregistering are ignored.
     */
    public void onPause() {
        try {
            if (mChatService != null) {
                mChatService.setActiveBuddyId(-1L);
            }
        } catch (RemoteException e) {

            e.printStackTrace();
        }
        if (mChatService != null) {
            try {
                mChatService.unregisterUploadListener(mUploadFileListener);
            } catch (RemoteException e) {
            }
        }

    }

    /**
     * Closes the contact cursor, deactivates the adapter's message cursor and drops any pending
     * requery, so the callback does not run after teardown.
     */
    public void onDestory() {
        if (mCursor != null) {
            mCursor.close();
        }
        Cursor cursor = getMessageCursor();
        if (cursor != null) {
            cursor.deactivate();
        }

        cancelRequery();
    }

    private class RequeryCallback implements Runnable {
        public void run() {
            if (Log.isLoggable("Mobile72", Log.DEBUG)) {
                log("requerycallback");
            }
            requeryCursor();
        }
    }

    /**
     * Debounces requeries on the UI-thread handler by removing a pending run before posting. For
     * example, calls at 0 ms and 300 ms with a 500 ms delay give one requery near 800 ms.
     */
    void scheduleRequery(long delayMillis) {
        if (mRequeryCallback == null) {
            mRequeryCallback = new RequeryCallback();
        } else {
            mHandler.removeCallbacks(mRequeryCallback);
        }
        if (Log.isLoggable("Mobile72", Log.DEBUG)) {
            log("scheduleRequery");
        }
        mHandler.postDelayed(mRequeryCallback, delayMillis);
    }

    /**
     * Removes a pending requery and forgets the callback, so the next scheduleRequery creates a
     * new one.
     */
    void cancelRequery() {
        if (mRequeryCallback != null) {
            if (Log.isLoggable("Mobile72", Log.DEBUG)) {
                log("cancelRequery");
            }
            mHandler.removeCallbacks(mRequeryCallback);
            mRequeryCallback = null;
        }
    }

    /**
     * Runs the message query off the UI thread. AsyncQueryHandler delivers onQueryComplete on the
     * thread that created it, here the UI thread through startQuery.
     */
    private final class QueryHandler extends AsyncQueryHandler {

        public QueryHandler(Context context) {
            super(context.getContentResolver());
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if (Log.isLoggable("Mobile72", Log.DEBUG)) {
                log("onQueryComplete: cursor.count=" + cursor.getCount());
            }
            // Hands the new cursor to the adapter, which closes the previous cursor and resolves
            // the column indexes.
            mMessageAdapter.changeCursor(cursor);
        }
    }

    /**
     * Creates the query handler once; after that it cancels any query still pending under
     * QUERY_TOKEN, so a slow result for an earlier buddy cannot replace the new one. Single chats
     * select rows under the buddy's URI with group_id 0, and group chats select rows under the
     * group's URI; both are limited to the current user's id. Any other mType starts no query.
     */
    private void startQuery() {
        if (mQueryHandler == null) {
            mQueryHandler = new QueryHandler(getContext());
        } else {
            mQueryHandler.cancelOperation(QUERY_TOKEN);
        }

        if (mType == VIEW_TYPE_CHAT) {
            Uri uri = ContentUris.withAppendedId(Ws.MessageTable.CONTENT_URI_MESSAGES_BY_BUDDY_ID, mBuddyId);
            mQueryHandler.startQuery(QUERY_TOKEN, null, uri,
                    MESSAGE_PROJECTION, "group_id=0 AND user_id = ?",
                    new String[] {
                            String.valueOf(ChmobileApplication.fetchMyselfId()) }, null);
        } else if (mType == 2) {
            Uri uri = ContentUris.withAppendedId(Ws.MessageTable.CONTENT_URI_MESSAGES_BY_GROUP_ID, mBuddyId);
            mQueryHandler.startQuery(QUERY_TOKEN, null, uri,
                    MESSAGE_PROJECTION, "user_id = ?", new String[] { String.valueOf(ChmobileApplication
                            .fetchMyselfId()) }, null);
        }
    }

    /**
     * Null until the adapter exists and its first query has completed.
     */
    private Cursor getMessageCursor() {
        return mMessageAdapter == null ? null : mMessageAdapter.getCursor();
    }

    /**
     * Upload callbacks arrive through the binder, off the UI thread, so each one hops to the UI
     * thread before touching list rows. The id is the message row id that sendPhoto passed to
     * sendFile.
     */
    private IUploadFileListener.Stub mUploadFileListener = new IUploadFileListener.Stub() {
        @Override
        public void onProgressUpdate(final long id) throws RemoteException {
            mScreen.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateListProgress(id);
                }
            });
        }

        @Override
        public void onUploadError(final long id) throws RemoteException {
            mScreen.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    uploadError(id);
                }
            });
        }

        @Override
        public void onUploadSuccess(final long id) throws RemoteException {
            mScreen.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    uploadSuccess(id);
                }
            });
        }
    };

    /**
     * Inserts the outgoing photo row first, so its row id can be passed to the service as the
     * upload id; in a group chat the buddy id also serves as the group id. The row is stored even
     * when no service is bound.
     */
    public void sendPhoto(String path) {
        Uri uri;
        if (mType == VIEW_TYPE_CHAT) {
            uri = insertSendPhotoInDb(mBuddyId, path, System.currentTimeMillis());
        } else {
            uri = insertSendPhotoInDb(mBuddyId, path, System.currentTimeMillis(), mBuddyId);
        }
        long msgId = ContentUris.parseId(uri);
        if (mChatService != null) {
            try {
                if (mType == VIEW_TYPE_CHAT) {
                    mChatService.sendFile(msgId, path, false);
                } else if (mType == 2) {
                    mChatService.sendFile(msgId, path, true);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the typed text through the service, stores it as an outgoing row, clears the input and
     * requeries the list. Empty text is ignored, and without a bound service the row is still
     * stored. In landscape the keyboard is closed after sending.
     */
    private void sendMessage() {
        String msg = mEditInputView.getText().toString();
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        if (mChatService != null) {
            try {
                if (mType == VIEW_TYPE_CHAT) {
                    mChatService.send(SendMsg.createTextMsg(mBuddyId, msg));
                } else if (mType == 2) {
                    mChatService.send(SendMsg.createGroupTextMessage(mBuddyId, msg));
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        long now = System.currentTimeMillis();
        if (mType == VIEW_TYPE_CHAT) {
            insertSendMessageInDb(mBuddyId, msg, now);
        } else {
            insertSendMessageInDb(mBuddyId, msg, now, mBuddyId);
        }

        mEditInputView.setText("");
        mEditInputView.requestFocus();
        requeryCursor();

        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            closeSoftKeyboard();
        }

    }

    Uri insertSendMessageInDb(long buddyId, String body, long timeStamp) {
        // Outgoing text: received time 0, is_inbound 0, type 1, and a group id of -1, so no
        // group_id is written.
        return insertMessageInDb(buddyId, body, timeStamp, 0L, 0, 1, -1L);
    }

    Uri insertSendPhotoInDb(long buddyId, String body, long timeStamp) {
        // Outgoing photo: like text but with type 2, and the file path stored as the body.
        return insertMessageInDb(buddyId, body, timeStamp, 0L, 0, 2, -1L);
    }

    Uri insertSendMessageInDb(long buddyId, String body, long timeStamp, long groupId) {
        return insertMessageInDb(buddyId, body, timeStamp, 0L, 0, 1, groupId);
    }

    Uri insertSendPhotoInDb(long buddyId, String body, long timeStamp, long groupId) {
        return insertMessageInDb(buddyId, body, timeStamp, 0L, 0, 2, groupId);
    }

    /**
     * Builds one message row and inserts it through the content resolver, returning the new row's
     * URI. A groupId of -1 leaves group_id out of the values; any other value is written. user_id
     * is the current user's id, the same value startQuery filters on.
     */
    Uri insertMessageInDb(long buddyId, String body, long timeStamp, long receiveTime, int isInbound, int type,
            long groupId) {
        ContentValues values = new ContentValues();

        values.put("sender_id", buddyId);
        values.put("body", body);
        values.put("is_inbound", isInbound);
        values.put("type", type);
        values.put("sent_time", timeStamp);
        values.put("received_time", receiveTime);

        if (groupId != -1) {
            values.put("group_id", groupId);
        }
        values.put("user_id", ChmobileApplication.fetchMyselfId());

        return getContext().getContentResolver().insert(Ws.MessageTable.CONTENT_URI, values);
    }

    private void closeSoftKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) mScreen.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mEditInputView.getWindowToken(), 0);
    }

    /**
     * Hides the keyboard and shows the emoticon panel in a dialog; each picked emoticon is
     * appended as a span at the end of the input text.
     */
    private void showSmileyDialog() {
        closeSoftKeyboard();

        EmoticonPanel ep = new EmoticonPanel(mScreen, 2);
        ep.setOnEmoticonClickListener(new EmoticonPanel.OnEmoticonClickListener() {
            @Override
            public void onEmotionItemClick(SpannableString spannableStr) {
                mEditInputView.append(spannableStr);
            }
        });
        new AlertDialog.Builder(mScreen).setView(ep).show();
    }

    /**
     * Hides the keyboard and offers two photo sources in a list dialog. The tapped position goes
     * to NewChatActivity.chosePhoto: 0 for the first entry (icon_pic) and 1 for the entry with the
     * camera icon.
     */
    private void showPhotoChoise() {
        closeSoftKeyboard();

        ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> localPhoto = new HashMap<String, Object>();
        localPhoto.put("name", "本地相册");
        localPhoto.put("icon", R.drawable.icon_pic);
        items.add(localPhoto);

        HashMap<String, Object> takePhoto = new HashMap<String, Object>();
        takePhoto.put("name", "手机拍照");
        takePhoto.put("icon", android.R.drawable.ic_menu_camera);
        items.add(takePhoto);

        SimpleAdapter adapter = new SimpleAdapter(mScreen, items, R.layout.photo_menu_item,
                new String[] { "name", "icon" }, new int[] { R.id.photo_text, R.id.photo_icon });

        // Image views get the Integer drawable id set directly. Returning false for other views
        // lets SimpleAdapter bind the name text itself.
        SimpleAdapter.ViewBinder binder = new SimpleAdapter.ViewBinder() {
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageResource((Integer) data);
                    return true;
                }
                return false;
            }
        };
        adapter.setViewBinder(binder);

        new AlertDialog.Builder(mScreen).setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mScreen.chosePhoto(which);
            }
        }).show();

    }

}
