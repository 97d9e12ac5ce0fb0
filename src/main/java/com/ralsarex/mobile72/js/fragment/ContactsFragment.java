/*
 * Shows the user's contacts in two lists that the user can switch between: class groups in a plain
 * list and friend groups in an expandable list. A background fetch gets the Friends record for the
 * id of ChmobileApplication.mUser. onPostExecute then groups its members by group id into two maps
 * and reloads both adapters from those maps. After that it starts a second task that replaces this
 * user's stored contacts in the local database. Both pull-to-refresh lists and the lifecycle
 * methods share the single baseTask field. The static hasChanged flag lets other code ask for a
 * reload the next time this fragment resumes.
 */
package com.ralsarex.mobile72.js.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity_new.ContacksClassActivity;
import com.ralsarex.mobile72.js.activity_new.ContacksUserInfoActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.V2ContacksDaoImpl;
import com.ralsarex.mobile72.js.data.model.FriendMem;
import com.ralsarex.mobile72.js.data.model.Friends;
import com.ralsarex.mobile72.js.data.model.V2Contacks;
import com.ralsarex.mobile72.js.data.model.V2Group;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.widget.PullToRefreshBase;
import com.ralsarex.mobile72.js.widget.PullToRefreshListView;
import com.ralsarex.mobile72.js.widget.PullToRefreshQEListView;
import com.ralsarex.mobile72.js.widget.QExListView;
import com.telnenix.api.school.android.ClientException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 校讯通通讯录碎片窗口
 */
public class ContactsFragment extends BaseFragment {

    /**
     * Root of the inflated layout; every view below is looked up from it.
     */
    private View v;

    private QExListView qExListView;
    private PullToRefreshQEListView expandableListView;
    /**
     * The one fetch task shared by both refresh listeners, onResume, onStop and onDestroy. Each of
     * them checks or replaces this reference, so a new fetch is assigned here before it is
     * executed.
     */
    private GetBaseInfoTask baseTask;
    /**
     * Latest returned result of the fetch, written on the background thread and read by loadData
     * and by the database task. A ClientException skips the assignment, so the previous value
     * stays and the lists are rebuilt from the old data.
     */
    private Friends baseCollections;

    private ExListAdapter friendAdapter;

    /**
     * Class and friend members grouped by group id, keyed by the id as a decimal string. loadData
     * clears and refills both maps, and each adapter copies one of them into its own list.
     */
    private Map<String, V2Group> classGroups = new HashMap<String, V2Group>();
    private Map<String, V2Group> friendGroups = new HashMap<String, V2Group>();

    private V2ContacksDaoImpl contacksDaoImpl;

    private RadioGroup typeRadioGroup;
    private RadioButton classRadioButton;
    private RadioButton friendRadioButton;
    private PullToRefreshListView classListView;
    private ClassAdapter classAdapter;

    /**
     * Expanded state of each friend group, indexed by adapter group position. It is recreated all
     * false on every load that has data.
     */
    private boolean[] isOpen;

    /**
     * Static, so all instances share it; any code can set it to request the reload that onResume
     * performs.
     */
    public static boolean hasChanged = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.v2_contacks, container, false);

        contacksDaoImpl = new V2ContacksDaoImpl(this.getActivity());

        expandableListView = (PullToRefreshQEListView) v.findViewById(R.id.groupExpandableListView);
        // The class list is shown first; the radio group below swaps which of the two lists is
        // visible.
        expandableListView.setVisibility(View.GONE);
        expandableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A fetch starts only if none exists or the current one is not running. A pull
                // made while a fetch is under way waits for that fetch's onPostExecute to end the
                // refresh indicator.
                if (baseTask == null || (baseTask.getStatus() != AsyncTask.Status.RUNNING)) {
                    baseTask = new GetBaseInfoTask();
                    baseTask.execute();
                }
            }
        });
        qExListView = expandableListView.getRefreshableView();

        qExListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                isOpen[groupPosition] = false;
            }
        });
        qExListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                isOpen[groupPosition] = true;
            }
        });
        qExListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(ContactsFragment.this.getActivity(),ContacksUserInfoActivity.class);
                // The id this listener receives is sent to the detail screen as a long under the
                // key ID.
                intent.putExtra("ID", id);
                startActivity(intent);
                return true;
            }
        });

        classListView = (PullToRefreshListView) v.findViewById(R.id.classListView);
        classListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (baseTask == null || (baseTask.getStatus() != AsyncTask.Status.RUNNING)) {
                    baseTask = new GetBaseInfoTask();
                    baseTask.execute();
                }
            }
        });

        classRadioButton = (RadioButton) v.findViewById(R.id.classRadioButton);
        friendRadioButton = (RadioButton) v.findViewById(R.id.yxt_address);

        typeRadioGroup = (RadioGroup) v.findViewById(R.id.typeRadioGroup);
        typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two known buttons switch views; any other checked id leaves visibility
                // as it was.
                if (checkedId == friendRadioButton.getId()) {
                    classListView.setVisibility(View.GONE);
                    expandableListView.setVisibility(View.VISIBLE);
                } else if (checkedId == classRadioButton.getId()) {
                    classListView.setVisibility(View.VISIBLE);
                    expandableListView.setVisibility(View.GONE);
                }
            }
        });

        // The first fetch starts as soon as the view is built, and any pending change request is
        // cleared because this fetch covers it.
        baseTask = new GetBaseInfoTask();
        baseTask.execute();

        hasChanged = false;

        return v;
    }

    @Override
    public void onStop() {
        // Only a running task is cancelled. cancel(true) interrupts the background call and, by
        // AsyncTask rules, onPostExecute is then not called, so no adapter or database work
        // follows.
        if (baseTask != null && (baseTask.getStatus() == AsyncTask.Status.RUNNING)) {
            baseTask.cancel(true);
        }

        super.onStop();
    }

    /**
     * Rebuilds both group maps from baseCollections. When the fetch returned null it does nothing,
     * keeping the maps and isOpen from the previous load.
     */
    private void loadData() {
        if (baseCollections != null) {
            List<FriendMem> cm = baseCollections.class_members;

            classGroups.clear();

            for (FriendMem item : cm) {

                // Members of type 2 are left out of both grouped lists.
                if (item.type == 2) {
                    continue;
                }

                // Members that share a groupid go into one V2Group, and the first member seen
                // supplies the group's name. For example, groupids 7, 9, 7 give two groups: 7 with
                // two members and 9 with one.
                String key = Long.toString(item.groupid);
                V2Group gp;
                if (classGroups.containsKey(key)) {
                    gp = classGroups.get(key);
                } else {
                    gp = new V2Group(item.groupid, item.groupname, new ArrayList<FriendMem>());
                    classGroups.put(key, gp);
                }
                gp.userList.add(item);
            }

            List<FriendMem> fr = baseCollections.friend;

            friendGroups.clear();

            for (FriendMem item : fr) {

                if (item.type == 2) {
                    continue;
                }

                String key = Long.toString(item.groupid);
                V2Group gp;
                if (friendGroups.containsKey(key)) {
                    gp = friendGroups.get(key);
                } else {
                    gp = new V2Group(item.groupid, item.groupname, new ArrayList<FriendMem>());
                    friendGroups.put(key, gp);
                }
                gp.userList.add(item);
            }

            // This is sized before ExListAdapter.reload may drop groups from the same map, so the
            // adapter's group positions stay within its length.
            isOpen = new boolean[friendGroups.size()];
        }
    }

    /**
     * 通讯录-班级列表适配器
     */
    public class ClassAdapter extends BaseAdapter {

        /**
         * Holds the groups from classGroups in HashMap iteration order, which is not sorted by id
         * or name.
         */
        private List<V2Group> groupList = new ArrayList<V2Group>();
        private Context context;

        public ClassAdapter(Context context) {
            this.context = context;
            reload();
        }

        /**
         * Copies the groups that have at least one member. Callers then call notifyDataSetChanged,
         * as onPostExecute does.
         */
        public void reload() {
            groupList.clear();
            Iterator<Map.Entry<String, V2Group>> iter = classGroups.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, V2Group> entry = iter.next();
                V2Group group = entry.getValue();
                if (group.GetUserCount() > 0) {
                    groupList.add(group);
                }
            }
        }

        @Override
        public int getCount() {
            return groupList.size();
        }

        @Override
        public Object getItem(int position) {
            return groupList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return groupList.get(position).groupId;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the text and the click listener are set again on each bind.
            // Otherwise a reused row would open the group it showed before.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.v2_contacts_class_list_item, null);
            }

            TextView groupNameTextView = (TextView) convertView.findViewById(R.id.groupNameTextView);

            final String groupName = groupList.get(position).groupName;
            groupNameTextView.setText(groupName);

            TextView countTextView = (TextView) convertView.findViewById(R.id.countTextView);
            int count = groupList.get(position).GetUserCount();
            countTextView.setText(Integer.toString(count));

            final List<FriendMem> userList = groupList.get(position).userList;

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ContactsFragment.this.getActivity(), ContacksClassActivity.class);
                    // The group's own member list is sent; loadData builds it as an ArrayList,
                    // which lets this cast succeed.
                    intent.putExtra("USERLIST", (Serializable) userList);
                    intent.putExtra("GROUPNAME", groupName);
                    startActivity(intent);
                }
            });

            return convertView;
        }

    }

    /**
     * 通讯录-好友列表适配器
     */
    public class ExListAdapter extends BaseExpandableListAdapter {

        private List<V2Group> groupList = new ArrayList<V2Group>();
        private Context context;

        public ExListAdapter(Context context) {
            this.context = context;
            reload();
        }

        public void reload() {
            groupList.clear();
            Iterator<Map.Entry<String, V2Group>> iter = friendGroups.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, V2Group> entry = iter.next();
                V2Group group = entry.getValue();

                // A group whose only member has id -1 is hidden. For example, members with ids
                // [-1] are dropped, while [-1, 5] are kept and shown with a count of 2.
                if ((group.GetUserCount() == 1 && group.userList.get(0).id == -1)) {
                    continue;
                }

                if (group.GetUserCount() > 0) {
                    groupList.add(group);
                }
            }
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupList.get(groupPosition).userList.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return groupList.get(groupPosition).userList.get(childPosition).id;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.v2_contacks_friend_list_child_item, null);
            }

            TextView groupNameTextView = (TextView) convertView.findViewById(R.id.nicknameTextView);
            groupNameTextView.setText(groupList.get(groupPosition).userList.get(childPosition).name);

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groupList.get(groupPosition).GetUserCount();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupList.get(groupPosition).groupId;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.v2_contacts_friend_list_item, null);
            }

            TextView groupNameTextView = (TextView) convertView.findViewById(R.id.groupNameTextView);
            groupNameTextView.setText(groupList.get(groupPosition).groupName);

            TextView countTextView = (TextView) convertView.findViewById(R.id.countTextView);
            int count = groupList.get(groupPosition).GetUserCount();
            countTextView.setText(Integer.toString(count));

            ImageView iconImageView = (ImageView) convertView.findViewById(R.id.iconImageView);
            // Picks the arrow from isOpen: an expanded position shows v2_arrow03 and any other
            // shows v2_arrow01.
            if (isOpen[groupPosition]) {
                iconImageView.setImageResource(R.drawable.v2_arrow03);
            } else {
                iconImageView.setImageResource(R.drawable.v2_arrow01);
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * Fetches the contact groups off the main thread, then feeds both lists and the database task
     * from the result.
     */
    public class GetBaseInfoTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // getActivity is read here on the background thread and passed to the client with
                // the user id.
                baseCollections = ChmobileApplication.client
                        .GetFriendGroup(getActivity(),
                                ChmobileApplication.mUser.id);

                if (baseCollections != null) {
                    List<FriendMem> cm = baseCollections.class_members;
                    for (FriendMem item : cm) {
                        cm.size();

                        String name = item.name;
                        System.out.print(name);
                    }
                }
            } catch (ClientException e) {
                // A ClientException is only printed; onPostExecute still runs and rebuilds from
                // whatever baseCollections holds.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The maps must be rebuilt before the adapters reload from them. The database task
            // starts only after that, reading the same baseCollections.
            loadData();

            // Adapters are created once and reused; setAdapter is still called each time so the
            // list is bound after the first fetch.
            if (friendAdapter == null) {
                friendAdapter = new ExListAdapter(getActivity());
            }
            friendAdapter.reload();
            friendAdapter.notifyDataSetChanged();
            expandableListView.getRefreshableView().setAdapter(friendAdapter);

            if (classAdapter == null) {
                classAdapter = new ClassAdapter(getActivity());
            }
            classAdapter.reload();
            classAdapter.notifyDataSetChanged();
            classListView.getRefreshableView().setAdapter(classAdapter);

            new UpdateDatabaseTask().execute();

            // Ends the pull indicator on both lists, whichever list started the refresh.
            classListView.onRefreshComplete();
            expandableListView.onRefreshComplete();
        }
    }

    /**
     * Replaces the stored contacts of the current user with the latest fetch. Rows for that user
     * id are deleted, then every class member and friend is inserted, including the type 2 members
     * that loadData skips.
     */
    public class UpdateDatabaseTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (baseCollections != null) {
                    long userid = ChmobileApplication.mUser.id;

                    contacksDaoImpl.deleteByUserId(userid);

                    for (FriendMem item : baseCollections.class_members) {
                        V2Contacks entity = new V2Contacks(item, userid);
                        contacksDaoImpl.insert(entity);
                    }

                    for (FriendMem item : baseCollections.friend) {
                        V2Contacks entity = new V2Contacks(item, userid);
                        contacksDaoImpl.insert(entity);
                    }

                    Log.i("DATABASE", "insert success.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    @Override
    public void onResume() {
        // A fetch cancelled in onStop is started again here.
        if (baseTask != null && baseTask.isCancelled()) {
            baseTask = new GetBaseInfoTask();
            baseTask.execute();
            // Clearing the flag here means the block below does not start a second fetch in the
            // same call.
            hasChanged = false;
        }
        // 数据有变化时重新加载
        if (hasChanged) {
            // A new fetch starts only when CleanUtil reports the current task finished. The flag
            // is cleared either way, so a change requested while a fetch is under way is left to
            // that fetch.
            if (CleanUtil.isAsynctaskFinished(baseTask)) {
                baseTask = new GetBaseInfoTask();
                baseTask.execute();
            }
            hasChanged = false;
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        CleanUtil.cancelTask(baseTask);
        super.onDestroy();
    }
}
