/*
 * Lets the user pick contact groups, and contacts inside them, to send to, then returns the chosen
 * remote ids and a short name summary to the caller. GetInitDataTask loads the groups from an
 * application-wide cache, then the local database, then the remote client. A pull-to-refresh
 * RefreshTask always refetches from the client, and loaded or refreshed lists are stored back into
 * the database and the cache slot chosen by groupType. Selection state lives partly in the adapter
 * (selected groups) and partly in the shared ChmobileApplication.choosedSenderIds set, which is
 * cleared on start and after a refresh. Tapping a group opens SelectContactorActivity, whose
 * result updates that group's selection through selectGroupIndex, while search mode swaps in a
 * BaseSearchAdapter whose positions map back to adapter indices.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.gxchild.data.provider.UserContentProvider;
import com.ralsarex.mobile72.js.activity.adapter.BaseSearchAdapter;
import com.ralsarex.mobile72.js.activity.adapter.V2GroupAdapter;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.GroupDaoImpl;
import com.ralsarex.mobile72.js.data.dao.impl.UserDaoImpl;
import com.ralsarex.mobile72.js.data.model.Group;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.db.UserTable;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.LogUtil;
import com.ralsarex.mobile72.js.widget.PullToRefreshBase;
import com.ralsarex.mobile72.js.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择好友分组
 */
public class SelectContactGroupActivity extends BaseActivity2 {

        /**
         * Holds the groups shown in the list; its listData is filled from group, so list indices
         * and group indices line up, which the click handler relies on.
         */
        private V2GroupAdapter adapter;
        private PullToRefreshListView pullToRefreshListView;
        private ListView listView;
        /**
         * Current group list, set by the load or refresh task and read by the click handler and
         * getUsersFromDb; null until GetInitDataTask finds data.
         */
        private List<Group> group;

        /**
         * Whichever of the load or refresh tasks was started last; a refresh starts only once it
         * has finished, and onDestroy cancels it.
         */
        private AsyncTask<?, ?, ?> task;

        /**
         * Picks the cache slot, the stored group rows and the type requested from the client.
         */
        private int groupType;//分组类型
        private int sendType;//发送类型
        private long accountId;

        private GroupDaoImpl groupDaoImpl;

        private EditText etSearch;
        private Button btnCancel, searchButton;
        @Override
        protected void setMainView() {
                setContentView(R.layout.v2_select_group);
        }

        // 是否多选
        private boolean multiSelectable;

        @Override
        protected void initParmas() { 	
                // Starts from an empty selection so ids chosen on an earlier visit to this screen
                // are not carried into the result.
                cleanSendToIds();//清空选择好友ID

                accountId = ChmobileApplication.mUser.id;

                sendType = getIntent().getIntExtra("send_type", 0);

                // Defaults to multi-select when the caller passes no flag.
                multiSelectable = getIntent().getBooleanExtra("multi_selectable", true);

                // For example send_type 2 gives groupType 2, while 0, 1 or a missing extra all
                // give groupType 1.
                if (sendType == 2) {
                        groupType = 2;
                } else {
                        groupType = 1;
                }

                groupDaoImpl = new GroupDaoImpl(context);
        }

        /**
         * Both collections are static on ChmobileApplication, so clearing them affects any other
         * screen that reads them.
         */
        private void cleanSendToIds() {
                ChmobileApplication.choosedSenderIds.clear();
                ChmobileApplication.tmpUserList.clear();
        }

        @Override
        protected void initView() {
                pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_list);
                listView = pullToRefreshListView.getRefreshableView();
                etSearch = (EditText) findViewById(R.id.content);
                btnCancel = (Button) findViewById(R.id.cancel);
                searchButton = (Button) findViewById(R.id.searchButton);
        }

        @Override
        protected void setView() {
                // Single-select hides the select-all row; in multi-select only its button is wired
                // to onClick.
                if (!multiSelectable) {
                        findViewById(R.id.rl_select_all).setVisibility(View.GONE);
                } else {
                        findViewById(R.id.btn_select_all).setOnClickListener(this);
                }
                
                // The search field itself is among the click targets, so tapping it enters search
                // mode just as the search button does.
                AppUtils.setOnClickForViews(this, new int[]{R.id.back, R.id.cancel, R.id.ok, R.id.content}, this);


                pullToRefreshListView.setOnRefreshListener(refreshListener);
                adapter = new V2GroupAdapter(context);
                if (!multiSelectable) {//单选
                        adapter.setCheckbox(false);
                }
                // The search adapter wraps the main adapter and asks onSearchListener for matches;
                // it is attached to the list only while in search mode.
                searchAdapter = new BaseSearchAdapter(adapter);
                searchAdapter.setOnSearchListener(onSearchListener);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(listItemListener);
                etSearch.addTextChangedListener(textWatcher);

                searchButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                                // Resets the search-scoped select-all toggle so the first
                                // select-all tap in a new search selects rather than deselects.
                                isSearchMode = true;
                                isSelectAllInSearch = false;
                                etSearch.requestFocus();
                                listView.setAdapter(searchAdapter);
                        }
                });

        }

        @Override
        protected void getData() {
                // Keeps the task so a pull-to-refresh waits for the initial load and onDestroy can
                // cancel it.
                task = new GetInitDataTask().execute();
        }

        @Override
        public void onClick(View v) {
                switch (v.getId()) {
                case R.id.back:
                        finish();
                        break;
                case R.id.content://搜索
                        isSearchMode = true;
                        isSelectAllInSearch = false;
                        etSearch.requestFocus();
                        listView.setAdapter(searchAdapter);
                        break;
                case R.id.ok://确定
                        // Counts both individually chosen contacts and groups selected in the
                        // adapter, so a selected group alone is enough to pass this check.
                        if (ChmobileApplication.choosedSenderIds.size() + adapter.getSelectInfosSize() == 0) {
                                AlertUtil.showText(context, "您未选择任何联系人");
                                break;
                        }
                        // Names are built before addContactorToSender runs, so the summary sees
                        // choosedSenderIds as it was before that call, while num below is read
                        // after it.
                        String names = getContactorNames();
                        adapter.addContactorToSender();
                        String ids = "", id;
                        int num = ChmobileApplication.choosedSenderIds.size();
                        if (num > 0) {
                                // Example: ids 12 and 34 build "12,34," and the substring below
                                // drops the trailing comma to give "12,34"; order follows the
                                // set's iteration order.
                                for (Long l : ChmobileApplication.choosedSenderIds) {
                                        id = String.valueOf(l);
                                        ids += id + ",";
                                }
                                Intent in = new Intent();
                                in.putExtra("contact_names", names);
                                in.putExtra("num", num);
                                in.putExtra("ids", ids.substring(0, ids.length() - 1));
                                setResult(RESULT_OK, in);
                                finish();
                        } else {
                                // Reached when the set is still empty after addContactorToSender;
                                // the screen stays open.
                                AlertUtil.showText(context, "您没有选择联系人!");
                        }
                        break;
                case R.id.cancel:
                        leaveSearchMode();
                        break;
                case R.id.btn_select_all:
                        // Outside search the toggle applies to every group through the adapter.
                        if (!isSearchMode) {
                                isSelectAll = !isSelectAll ? true : false;
                                adapter.selectAll(isSelectAll);
                                adapter.notifyDataSetChanged();
                        } else {
                                // In search mode only the currently matching groups are toggled:
                                // the search map's values are indices into adapter.listData, so
                                // the selection is stored in the main adapter and survives leaving
                                // search.
                                isSelectAllInSearch = !isSelectAllInSearch ? true : false;
                                for (int j : searchAdapter.getMap().values()) {
                                        adapter.setSelectedInfo(j, isSelectAllInSearch);
                                }
                                searchAdapter.notifyDataSetChanged();
                        }
                        break;
                }
        }

        /**
         * Builds the summary returned as contact_names: up to three names, group names first, then
         * contact nicknames looked up by remote id.
         */
        private String getContactorNames() {
                int groupNameSize = adapter.getSelectInfosSize();
                String nickname = "";
                if (!multiSelectable) {
                        UserDaoImpl daoImpl = new UserDaoImpl(context);
                        // Single-select takes the first chosen remote id and reads that user's
                        // nickname from the local database.
                        nickname = daoImpl.find(null, "remote_id=" + ChmobileApplication.choosedSenderIds.iterator().next(), null, null, null, null, null).get(0).nickname;
                } else {

                        /*
                         * 最多显示三个名字：分组名和联系人名后都带逗号，去掉末尾的逗号，超过三个时加省略号。
                         */
                        if (groupNameSize == 3) {
                                nickname += adapter.getGroupNames().subSequence(0, adapter.getGroupNames().length() - 1);
                        } else if (groupNameSize > 3) {
                                nickname = adapter.getGroupNames().subSequence(0, adapter.getGroupNames().length() - 1) + "...";
                        } else {
                                StringBuffer names = new StringBuffer(adapter.getGroupNames());
                                UserDaoImpl daoImpl = new UserDaoImpl(context);
                                // Example: getSelectInfosSize of 1 and four chosen ids give
                                // maxPeple 2, so two nicknames are appended; 4 + 1 exceeds 3, so
                                // the last comma is dropped and "..." is added.
                                int maxPeple = 3 - groupNameSize;
                                int peopleCount = 0;
                                List<User> users = null;
                                for (long remoteId : ChmobileApplication.choosedSenderIds) {
                                        users = daoImpl.find(null, "remote_id=" + remoteId, null, null, null, null, null);
                                        // Ids with no local user row are skipped and do not count
                                        // toward the limit.
                                        if (users == null || users.size() == 0) {
                                                continue;
                                        }
                                        names.append(users.get(0).nickname + "，");
                                        peopleCount++;
                                        if (peopleCount == maxPeple) {
                                                break;
                                        }
                                }
                                // The ellipsis test uses the full id count, including ids skipped
                                // for lack of a user row, so "..." can be added even when fewer
                                // than three names were shown.
                                nickname = ChmobileApplication.choosedSenderIds.size() + groupNameSize <= 3 ? names.substring(0, names.length() - 1) : names.substring(0, names.length() - 1) + "...";
                        }
                }
                return nickname;
        }

        // 是否全选
        private boolean isSelectAll;

        /**
         * Loads the groups in three tiers, in-memory cache, local database, remote client,
         * stopping at the first tier that yields a non-empty list.
         */
        private class GetInitDataTask extends AsyncTask<Void, Void, Boolean> {

                @Override
                protected void onPreExecute() {
                        super.onPreExecute();
                        mProgressDialog.setMessage("正在获取联系人分组...");
                        mProgressDialog.show();
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                        getCacheGroupData();
                        if (group == null || group.size() == 0) {
                                // Only reached when the cache slot is null or empty.
                                group = groupDaoImpl.querygroup(accountId, "(" + groupType + ")");
                        }
                        if (group == null || group.size() == 0) {
                                try {
                                        LogUtil.i(TAG, "ppppppppppppppppppppppppppp");
                                        // A failing client call is only logged; group keeps the
                                        // empty or null value left by the earlier tiers.
                                        group = ChmobileApplication.client.getContacts(context, groupType);
                                } catch (Exception e) {
                                        LogUtil.d(TAG, e.getMessage());
                                }
                                // Only data fetched from the client is written to the database;
                                // cache or database hits are not rewritten.
                                if (group != null) {
                                        saveGroupAndUsersToDb();
                                }
                        }
                        // false here means no tier produced a list at all, which onPostExecute
                        // reports as a network failure; an empty list from the client still
                        // returns true.
                        if (group == null) {
                                return false;
                        }
                        // Caching also happens for database hits, so later visits skip the
                        // database query.
                        cacheGroupData();
                        return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        mProgressDialog.dismiss();
                        if (result) {
                                if (group.size() == 0) {
                                        AlertUtil.showText(context, "暂时没有联系人");
                                }
                                // Select-all serves no purpose with one group or none, so the row
                                // is hidden then.
                                if (group.size() <= 1) {
                                        findViewById(R.id.rl_select_all).setVisibility(View.GONE);
                                } else {
                                        findViewById(R.id.rl_select_all).setVisibility(View.VISIBLE);
                                }
                                // Selection state is reset before the loaded groups are appended
                                // to the adapter.
                                adapter.cleanSelectState();
                                adapter.listData.addAll(group);
                                adapter.notifyDataSetChanged();
                        } else {
                                AlertUtil.showText(context, R.string.net_failed);
                        }
                }
        }

        private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

                @Override
                public void onRefresh() {
                        dorefresh();
                }
        };

        private void dorefresh() {
                // A pull that arrives while the initial load or a previous refresh is still
                // running starts no new task.
                if (CleanUtil.isAsynctaskFinished(task)) {
                        task = new RefreshTask().execute();
                }
        }

        /**
         * Always fetches from the client, bypassing cache and database, and returns null when the
         * call throws.
         */
        private class RefreshTask extends AsyncTask<Void, Void, List<Group>> {

                @Override
                protected List<Group> doInBackground(Void... params) {
                        List<Group> g = null;
                        try {
                                g = ChmobileApplication.client.getContacts(context, groupType);
                        } catch (Exception e) {
                                LogUtil.d(TAG, e.getMessage());
                        }
                        return g;
                }

                @Override
                protected void onPreExecute() {
                        super.onPreExecute();
                        mProgressDialog.setMessage("正在更新联系人，请稍候...");
                        mProgressDialog.show();
                }

                @Override
                protected void onPostExecute(List<Group> result) {
                        super.onPostExecute(result);
                        mProgressDialog.dismiss();
                        pullToRefreshListView.onRefreshComplete();
                        // null means the fetch failed; an empty list keeps the current groups on
                        // screen and only shows a notice.
                        if (result != null) {
                                if (result.size() == 0) {
                                        AlertUtil.showText(context, "暂时没有联系人");
                                } else {
                                        group = result;
                                        // Saving, caching and clearing selections happen together
                                        // so the list, database, cache and shared selection all
                                        // refer to the new groups.
                                        saveGroupAndUsersToDb();
                                        cacheGroupData();
                                        cleanSendToIds();
                                        adapter.cleanSelectState();
                                        adapter.listData.clear();
                                        adapter.listData.addAll(group);
                                        adapter.notifyDataSetChanged();
                                }
                        } else {
                                AlertUtil.showText(context, R.string.net_failed);
                        }
                }
        }

        /**
         * Cache slot per type: groupType 1 uses jjhdContactorGroup, any other value
         * bgdxContactorGroup; getCacheGroupData reads the same slots.
         */
        private void cacheGroupData() {
                if (groupType == 1) {
                        ChmobileApplication.jjhdContactorGroup = group;
                } else {
                        ChmobileApplication.bgdxContactorGroup = group;
                }
        }

        private void getCacheGroupData() {
                if (groupType == 1) {
                        group = ChmobileApplication.jjhdContactorGroup;
                } else {
                        group = ChmobileApplication.bgdxContactorGroup;
                }
        }

        /**
         * Replaces this account's stored groups and users of the current type with the contents of
         * group; called from the load task's background thread and from the refresh task's
         * onPostExecute on the main thread.
         */
        private void saveGroupAndUsersToDb() {
                // Clears stored users first, then groups of the current group type for this
                // account, before reinserting all of them.
                getContentResolver().delete(
                                Uri.withAppendedPath(UserContentProvider.ACCOUNTID_FIELD_CONTENT_URI, String.valueOf(accountId)),
                                "groupId in ( select _id from groups WHERE grouptype in ('" + groupType + "') )", null);
                groupDaoImpl.execSql("delete from groups where accountId = '" + String.valueOf(accountId) + "' and grouptype in ('" + groupType + "')", null);
                List<User> users;
                // Each group's members are set aside and the field nulled before insert, then
                // every member is stamped with the new group row id and the account and inserted
                // in one batch per group.
                for (Group tmp : group) {
                        tmp.accountId = accountId;
                        users = tmp.groupMembers;
                        tmp.groupMembers = null;
                        long groupid = groupDaoImpl.insert(tmp);
                        // The row id is copied back so getUsersFromDb can later query members by
                        // get_id.
                        tmp.set_id((int) groupid);
                        ContentValues values;
                        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                        for (User u : users) {
                                u.groupId = groupid;
                                u.accountId = accountId;
                                values = UserTable.getUserContentValues(u);
                                ops.add(ContentProviderOperation.newInsert(UserContentProvider.CONTENT_URI).withValues(values).build());
                        }
                        // A failed batch is only logged and the loop moves on to the next group.
                        try {
                                getContentResolver().applyBatch("com.ralsarex.mobile72.gxchild.data.provider.usercontentprovider", ops);

                        } catch (RemoteException e) {
                                LogUtil.d(TAG, e.getMessage());
                        } catch (OperationApplicationException e) {
                                LogUtil.d(TAG, e.getMessage());
                        }

                }
        }

        /**
         * Index into group of the last tapped group, read by getUsersFromDb and onActivityResult;
         * -1 until a tap.
         */
        private int selectGroupIndex = -1;

        private AdapterView.OnItemClickListener listItemListener = new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        
                        // 减去下拉刷新的头部
                        position = position - 1;
                        if (position < 0) {
                                return;
                        }
                        if (isSearchMode) {
                                // Converts the row in the filtered list back to its index in
                                // adapter.listData, which matches group.
                                position = searchAdapter.getOriPosition(position);
                        }
                        selectGroupIndex = position;
                        // Members are read from the database into the shared tmpUserList for
                        // SelectContactorActivity; this works only because selectGroupIndex was
                        // set just above.
                        ChmobileApplication.tmpUserList.clear();
                        ChmobileApplication.tmpUserList.addAll(getUsersFromDb());
                        Intent intent = new Intent(context, SelectContactorActivity.class);
                        intent.putExtra("title", group.get(position).groupName);
                        // Passes whether the group is currently selected in the adapter.
                        intent.putExtra("is_group_selected", adapter.getPositionSelectedState(position));
                        if (!multiSelectable) {
                                intent.putExtra("multi_selectable", false);
                        }
                        // Search mode is left before opening the contact screen, so returning
                        // shows the full list, where selectGroupIndex is valid.
                        leaveSearchMode();
                        startActivityForResult(intent, REQUEST_GET_CONTACTOR);
                }
        };

        private List<User> getUsersFromDb() {
                UserDaoImpl impl = new UserDaoImpl(context);
                return impl.queryall(group.get(selectGroupIndex).get_id());
        }

        /**
         * Request code matched in onActivityResult.
         */
        private final int REQUEST_GET_CONTACTOR = 1;
        
        private final String TAG = SelectContactGroupActivity.class.getSimpleName();

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                if (requestCode == REQUEST_GET_CONTACTOR && resultCode == RESULT_OK) {
                        // The returned is_select_all flag, true when absent, becomes the selection
                        // of the group that was tapped.
                        adapter.setSelectedInfo(selectGroupIndex, data.getBooleanExtra("is_select_all", true));
                        adapter.notifyDataSetChanged();
                }
        }

        private BaseSearchAdapter searchAdapter;
        private boolean isSearchMode;

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Back leaves search mode first; only a back press outside search reaches the base
                // behaviour.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && isSearchMode) {
                        leaveSearchMode();
                        return true;
                }
                return super.onKeyDown(keyCode, event);
        }

        /**
         * Every edit clears and reruns the search, and shows the search and cancel buttons only
         * while the field has text.
         */
        private TextWatcher textWatcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                        searchAdapter.clear();
                        searchAdapter.search(s.toString());
                        if (etSearch.getText().toString().length() > 0) {
                                searchButton.setVisibility(View.VISIBLE);
                                btnCancel.setVisibility(View.VISIBLE);
                        } else {
                                searchButton.setVisibility(View.GONE);
                                btnCancel.setVisibility(View.GONE);
                        }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
        };

        private boolean isSelectAllInSearch;

        /**
         * Restores the main adapter and hides the keyboard; setting empty text triggers
         * textWatcher, which clears the search again and hides the buttons.
         */
        private void leaveSearchMode() {
                isSearchMode = false;
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);
                searchAdapter.clear();
                etSearch.setText("");
        }

        /**
         * Maps each position in the search results to its index in adapter.listData; e.g. groups
         * "Family", "Work", "Friends" searched with "F" give 0 to 0 and 1 to 2. Matching is a
         * case-sensitive substring test on groupName, so empty text matches every group.
         */
        private BaseSearchAdapter.OnSearchListener onSearchListener = new BaseSearchAdapter.OnSearchListener() {

                @Override
                public Map<Integer, Integer> doSearch(String content) {
                        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
                        int count = 0;
                        for (int i = 0; i < adapter.listData.size(); i++) {
                                if (adapter.listData.get(i).groupName.contains(content)) {
                                        map.put(count++, i);
                                }
                        }
                        return map;
                }
        };

        @Override
        protected void onDestroy() {
                // Cancels the latest load or refresh task before the base teardown.
                CleanUtil.cancelTask(task);
                super.onDestroy();
        }
        
}
