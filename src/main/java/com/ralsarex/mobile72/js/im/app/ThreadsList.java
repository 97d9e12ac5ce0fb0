/*
 * Activity that lists the current user's one-to-one conversation threads and their group chats
 * under two tabs, switched by two radio buttons. onCreate binds the chat service, queries threads
 * by the user's id and groups by the account id, and feeds each cursor to its own CursorAdapter.
 * Tapping a thread or a group opens NewChatActivity once the buddy or group is found locally, and
 * otherwise opens the contact chooser. A picked contact comes back through onActivityResult. A
 * content observer on the thread cursor toggles between the list and the empty view, and a long
 * press offers to delete a thread.
 */
package com.ralsarex.mobile72.js.im.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.gxchild.data.provider.GroupsContentProvider;
import com.ralsarex.mobile72.gxchild.data.provider.UserContentProvider;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.im.common.Ws;
import com.umeng.common.Log;

public class ThreadsList extends BaseActivity {

    private static final String LOG_TAG = "ThreadsList";

    /**
     * Sent with the contact chooser intent and checked in onActivityResult.
     */
    private static final int REQUEST_CHOOSE_CONTACT = 1;

    private static final String sWhereUserId = "user_id = ?";

    /**
     * ThreadListItem.init looks these columns up by name, so all ten must stay in the projection;
     * their order does not matter to it.
     */
    private static final String[] THREAD_PORJECTION = { // #columns
            "_id", // 0
            "buddy_id", // 1
            "msg_body", // 2
            "msg_id", // 3
            "msg_is_inbound", // 4
            "msg_outbound_status", // 5
            "msg_receive_time", // 6
            "msg_sent_time", // 7
            "msg_type", // 8
            "unread_count" // 9
    };

    private static final String[] CONTACT_PROJECTION = { // #columns
            "userId", // 0
            "name", // 1
            "nickname", // 2
            "profile_url", // 3
    };

    /**
     * CursorAdapter requires an "_id" column; the click handler reads "groupId".
     */
    private static final String[] GROUP_PROJECTION = { // #columns
            "_id", // 0
            "groupId", // 1
            "groupName", // 2
    };

    /**
     * Positions in CONTACT_PROJECTION; they must change together with it.
     */
    private static final int mContactId = 0;
    private static final int mContactName = 1;
    private static final int mContactNickname = 2;
    private static final int mContactProfileUrl = 3;

    /**
     * Menu item id added in onCreateContextMenu and matched in onContextItemSelected.
     */
    private static final int ID_REMOVE_THREAD = 1;

    private ListView mListView;
    private ListView mGroupListView;
    private Cursor mThreadsCursor;
    private Cursor mGroupsCursor;
    private ThreadAdapter mAdapter;
    private GroupAdapter mGroupAdapter;
    private TextView mTitleText;
    private Button mBackButton;
    private Button mChooseContactButton;
    private LinearLayout mStatusPanel;
    private TextView mStatusMessage;
    /**
     * Null until the service connects and again after it disconnects.
     */
    private IChatService mChatService;

    private TabHost mTabHost;
    private RadioButton mBtnSingleChatList;
    private RadioButton mBtnGroupChatList;

    /** Bound while the list is open, so the chat stays connected and keeps storing messages. */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mChatService = IChatService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mChatService = null;
        }
    };

    /**
     * Static entry point that opens this list from another activity.
     */
    public static void browerThreads(Activity from) {
        Intent intent = new Intent(from, ThreadsList.class);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.thread_list);
        // Paired with unbindService in onDestroy.
        bindService(new Intent(this, ChatService.class), mConnection, BIND_AUTO_CREATE);

        mListView = (ListView) findViewById(R.id.list);

        mTitleText = (TextView) findViewById(R.id.title_text);
        mBackButton = (Button) findViewById(R.id.back_button);
        mChooseContactButton = (Button) findViewById(R.id.btnChooseContact);
        mStatusPanel = (LinearLayout) findViewById(R.id.status_panel);
        mStatusMessage = (TextView) findViewById(R.id.status_message);

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // A TabHost found by id needs setup() before any tab can be added.
        mTabHost.setup();
        // Tab 0 is one-to-one chats and tab 1 is groups; the radio listeners below rely on these
        // indices.
        mTabHost.addTab(mTabHost.newTabSpec("singlechat").setIndicator("singlechat").setContent(R.id.singleChat));
        mTabHost.addTab(mTabHost.newTabSpec("groupchat").setIndicator("groupchat").setContent(R.id.groupList));

        mBtnSingleChatList = (RadioButton) findViewById(R.id.btnSingleChat);
        mBtnGroupChatList = (RadioButton) findViewById(R.id.btnGroupChat);
        mGroupListView = (ListView) findViewById(R.id.groupList);

        // Each radio button swaps the tab and the title bar together; only the one-to-one tab
        // shows the choose-contact button. singleChat lies over groupList, so hiding it shows the
        // groups, also where TabHost shows no tab's content (Robolectric's shadow).
        mBtnSingleChatList.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mTabHost.setCurrentTab(0);
                    findViewById(R.id.singleChat).setVisibility(View.VISIBLE);
                    updateWidget(true);
                }
            }
        });
        mBtnGroupChatList.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mTabHost.setCurrentTab(1);
                    findViewById(R.id.singleChat).setVisibility(View.GONE);
                    updateWidget(false);
                }
            }
        });
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mChooseContactButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                browerContactList();
            }
        });
        ContentResolver cr = getContentResolver();

        // Threads are limited to rows whose user_id is the signed-in user's id. The null sort
        // order leaves row order to the provider.
        mThreadsCursor = cr.query(Ws.ThreadTable.CONTENT_URI, THREAD_PORJECTION, "user_id=?",
                new String[] { String.valueOf(ChmobileApplication.fetchMyselfId()) }, null);
        // Lets the activity manage this cursor across its lifecycle.
        startManagingCursor(mThreadsCursor);
        mAdapter = new ThreadAdapter(this, mThreadsCursor);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);
        registerForContextMenu(mListView);

        // The Handler is created on the UI thread, so onChange runs there. Any change to the
        // thread data only re-checks whether the list or the empty view shows.
        mThreadsCursor.registerContentObserver(new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                updateViews();
            }
        });
        // Groups are looked up under the account id appended to the URI, keeping only group type
        // 3.
        Uri groupUri = ContentUris.withAppendedId(GroupsContentProvider.ACCOUNTID_FIELD_CONTENT_URI,
                ChmobileApplication.mUser.id);
        mGroupsCursor = cr.query(groupUri, GROUP_PROJECTION, "groupType in ('3')", null, null);
        startManagingCursor(mGroupsCursor);
        mGroupAdapter = new GroupAdapter(this, mGroupsCursor);
        mGroupListView.setAdapter(mGroupAdapter);
        mGroupListView.setOnItemClickListener(mOnGroupItemClickListener);
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Moves the shared thread cursor to the tapped row before reading; this relies on list
            // positions matching cursor rows one to one.
            mThreadsCursor.moveToPosition(position);
            long buddyId = mThreadsCursor.getLong(mThreadsCursor.getColumnIndexOrThrow("buddy_id"));
            // If the buddy is not in a qualifying group locally, the contact chooser opens
            // instead. A contact picked there opens a chat through onActivityResult.
            if (userExists(buddyId)) {
                browerHistoryChat(buddyId);
            } else {
                Toast.makeText(ThreadsList.this, "开始同步联系人信息", Toast.LENGTH_SHORT).show();
                browerContactList();
            }
        }
    };

    private AdapterView.OnItemClickListener mOnGroupItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter returns its cursor already moved to the tapped row.
            Cursor cursor = (Cursor) parent.getItemAtPosition(position);
            long buddyId = cursor.getLong(cursor.getColumnIndexOrThrow("groupId"));
            if (groupExists(buddyId)) {
                browerHistoryGroupChat(buddyId);
            } else {
                Toast.makeText(ThreadsList.this, "开始同步群组信息", Toast.LENGTH_SHORT).show();
                // A missing group also opens the contact chooser with the same request code, so a
                // picked contact leads to a one-to-one chat.
                browerContactList();
            }
        }
    };

    /**
     * True when the user row for buddyId exists and its groupId belongs to a group of type 3, 4 or
     * 5. A null cursor counts as absent.
     */
    private boolean userExists(long buddyId) {
        Uri contactUri = ContentUris.withAppendedId(UserContentProvider.USERID_FIELD_CONTENT_URI, buddyId);
        ContentResolver cr = getContentResolver();
        Cursor userCur = cr.query(contactUri, CONTACT_PROJECTION,
                "groupId in (" + " select groupId from groups WHERE groupType in ('3','4','5')" + " )", null,
                null);
        boolean exists = userCur != null && userCur.moveToFirst();
        if (userCur != null) {
            userCur.close();
        }
        return exists;
    }

    /**
     * True when the group with this id exists under the signed-in user's account id.
     */
    private boolean groupExists(long buddyId) {
        Uri groupUri = ContentUris.withAppendedId(GroupsContentProvider.GROUPID_FIELD_CONTENT_URI, buddyId);
        ContentResolver cr = getContentResolver();
        Cursor groupCur = cr.query(groupUri, new String[] { "groupId", "groupName" },
                "accountId" + "=?", new String[] { String.valueOf(ChmobileApplication.fetchMyselfId()) },
                null);
        boolean exists = null != groupCur && groupCur.moveToFirst();
        if (groupCur != null) {
            groupCur.close();
        }
        return exists;
    }

    /**
     * Sets the title and choose-contact button to match the selected tab; only the one-to-one tab
     * shows the button.
     */
    private void updateWidget(boolean isSingleChat) {
        if (isSingleChat) {
            mTitleText.setText("对话");
            mChooseContactButton.setVisibility(View.VISIBLE);
        } else {
            mTitleText.setText("群聊");
            mChooseContactButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the list or empty state each time the activity returns to the front.
        updateViews();

        // Passes this activity to NotificationHelper's notificationCancel on every resume.
        NotificationHelper.getInstance().notificationCancel(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unbinds before super.onDestroy, ending the binding made in onCreate.
        unbindService(mConnection);
        super.onDestroy();
    }

    /**
     * A null or empty thread cursor hides the list and shows the empty view; one or more rows do
     * the reverse.
     */
    void updateViews() {

        if (mThreadsCursor != null && mThreadsCursor.getCount() > 0) {
            findViewById(R.id.list).setVisibility(View.VISIBLE);
            findViewById(R.id.empty).setVisibility(View.GONE);
        } else {
            findViewById(R.id.list).setVisibility(View.GONE);
            findViewById(R.id.empty).setVisibility(View.VISIBLE);
        }

    }

    /**
     * newView inflates the row and runs init on it, so column indices are cached before
     * CursorAdapter's first bindView call on that row.
     */
    final private class ThreadAdapter extends CursorAdapter {
        private LayoutInflater mLayoutInflater;

        public ThreadAdapter(Context context, Cursor c) {
            super(context, c);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((ThreadListItem) view).bindView(cursor);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // The root of thread_view must be a ThreadListItem, or this cast fails.
            ThreadListItem listItem = (ThreadListItem) mLayoutInflater.inflate(R.layout.thread_view, parent, false);
            listItem.init(cursor);
            return listItem;
        }
    }

    /**
     * Same pattern as ThreadAdapter, using GroupListItem and the grouplist_item layout.
     */
    final private class GroupAdapter extends CursorAdapter {
        private LayoutInflater mLayoutInflater;

        public GroupAdapter(Context context, Cursor c) {
            super(context, c);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((GroupListItem) view).bindView(cursor);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            GroupListItem listItem = (GroupListItem) mLayoutInflater.inflate(R.layout.grouplist_item, parent, false);
            listItem.init(cursor);
            return listItem;
        }
    }

    void browerContactList() {
        // Implicit intent resolved by this action string; the result returns to onActivityResult.
        Intent intent = new Intent("com.ralsarex.mobile72.gxchild.contacts.chat");
        startActivityForResult(intent, REQUEST_CHOOSE_CONTACT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks, and other request codes, are ignored.
        if (requestCode == REQUEST_CHOOSE_CONTACT && resultCode == Activity.RESULT_OK) {

            // A missing "id" extra reads as 0 from the Bundle, so only an explicit -1 skips
            // opening the chat.
            long uid = data.getExtras().getLong("id");
            Log.d(LOG_TAG, "uid: " + uid);
            if (uid != -1) {
                browerHistoryChat(uid);
            }
        }
    }

    /**
     * Opens NewChatActivity for the given buddy id.
     */
    void browerHistoryChat(long buddyId) {
        Intent intent = new Intent(this, NewChatActivity.class);
        intent.putExtra("buddy_id", buddyId);
        // type 1: one-to-one chat
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    void browerHistoryGroupChat(long groupId) {
        Intent intent = new Intent(this, NewChatActivity.class);
        // The group id travels under the same "buddy_id" key; the "type" extra tells the two cases
        // apart.
        intent.putExtra("buddy_id", groupId);
        // type 2: group chat
        intent.putExtra("type", 2);
        startActivity(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info;

        try {
            // If the menu info is not adapter info, no menu is built.
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (Exception e) {
            Log.e(LOG_TAG, "bad menuinfo", e);
            return;
        }

        // getItem returns the thread cursor moved to the long-pressed row.
        Cursor threadCursor = (Cursor) mAdapter.getItem(info.position);

        long buddyId = threadCursor.getLong(threadCursor.getColumnIndexOrThrow("buddy_id"));

        Uri contactUri = ContentUris.withAppendedId(UserContentProvider.USERID_FIELD_CONTENT_URI, buddyId);
        ContentResolver cr = getContentResolver();
        Cursor userCursor = cr.query(contactUri, CONTACT_PROJECTION, null, null, null);
        // The header shows the contact's name only when the user row is found. The delete item is
        // added either way.
        if (userCursor != null && userCursor.moveToFirst()) {
            String username = userCursor.getString(mContactName);

            menu.setHeaderTitle(username);
        } else {
            Log.e("ThreadListItem", "fetch userinfo fail.");
        }
        if (userCursor != null) {
            userCursor.close();
        }

        menu.add(0, ID_REMOVE_THREAD, 0, R.string.delete_thread);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;

        try {
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (Exception e) {
            Log.e(LOG_TAG, "bad menuinfo", e);
            return false;
        }

        // For a CursorAdapter this id is the row's "_id" value, which is the thread id.
        long threadId = info.id;

        boolean handled = false;
        switch (item.getItemId()) {
            case ID_REMOVE_THREAD:

                Uri threadUri = ContentUris.withAppendedId(Ws.ThreadTable.CONTENT_URI, threadId);
                ContentResolver cr = getContentResolver();

                // The row is picked only by the id appended to the thread URI; no selection is
                // passed.
                cr.delete(threadUri, null, null);
                handled = true;
                break;
        }

        // Returns false for unknown item ids so other handlers may take them.
        return handled;
    }
}
