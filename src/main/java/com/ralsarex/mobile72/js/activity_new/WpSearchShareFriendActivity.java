/*
 * Loads the signed-in account's groups of type 4 and each group's users on a background task, then
 * shows them in an expandable list where the user can tick single people or toggle a whole group.
 * The lists groups, users and selectSate run in parallel by group index, isAllSelect keeps a
 * per-group tally of ticked users, and selectCount keeps the total across all groups. The list
 * stays hidden until the load has filled these lists and set the adapter. The OK button returns
 * the ids of every ticked user under "select_ids" with RESULT_OK, and the back button returns
 * RESULT_CANCELED.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.gxchild.data.provider.UserContentProvider;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.GroupDaoImpl;
import com.ralsarex.mobile72.js.data.model.Group;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.db.UserTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WpSearchShareFriendActivity extends BaseActivity {

/**
 * After loading, this holds only groups of type 4; position i here matches users.get(i) and
 * selectSate.get(i).
 */
private List<Group> groups = new ArrayList<Group>();
    
    private List<List<User>> users = new ArrayList<List<User>>();

    /**
     * One boolean array per group, sized to that group's user count; true means that user is
     * ticked.
     */
    private List<boolean[]> selectSate = new ArrayList<boolean[]>();

    private ExpandableListView elFriends;

    private Context context;

    private FriendAdapter adapter;

    private GroupDaoImpl groupdao;

    private long accountid;

    private Cursor usercursor;
    
    /**
     * Per-group count of ticked users; when it equals the group's size, the group header shows as
     * fully selected, e.g. a group of 3 with two ticked holds 2.
     */
    private int[] isAllSelect;
    
    /**
     * Total ticked users across all groups, shown by setSelectedCount.
     */
    private int selectCount = 0;
    
    /**
     * Reads groups and their users off the UI thread and publishes them to the adapter only in
     * onPostExecute.
     */
    private class LoadGroup extends AsyncTask<Void, Void, List<List<User>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Keeps the list hidden so nothing can be tapped before the adapter and selection
            // arrays exist.
            elFriends.setVisibility(View.INVISIBLE);
            groupdao = new GroupDaoImpl(context);
            // The account id filters both the group query and each user query.
            accountid = ChmobileApplication.mUser.id;

        }

        @Override
        protected List<List<User>> doInBackground(Void... params) {
            // 得到所有分组信息
            List<List<User>> result = new ArrayList<List<User>>();
            // Replaces the groups field from the worker thread; the adapter is not set yet, so
            // nothing reads it meanwhile.
            groups = groupdao.rawQuery("select * from groups WHERE accountid = ?", new String[] {
                String.valueOf(accountid) });

            if (groups != null) {

                // Drops every group whose type is not 4; i-- is needed because remove shifts later
                // items left, so removing index 2 moves the old index 3 into 2, which would
                // otherwise be skipped.
                for (int i = 0; i < groups.size(); i++) {
                    if (groups.get(i).groupType != 4) {
                        groups.remove(i);
                        i--;
                    }
                }
                // 如果有分组信息，得到每个分组下的用户信息
                // 检索数据库，获取该分组下的用户列表
                for (Group group : groups) {
                    // Each group gets its own cursor, closed once its rows have been read.
                    usercursor = null;
                    // The group id appended to the URI picks that group's users, and the selection
                    // narrows them to this account.
                    usercursor = getContentResolver().query(
                        Uri.withAppendedPath(UserContentProvider.GROUPID_FIELD_CONTENT_URI,
                            String.valueOf(group.groupId)), UserTable.TABLE_COLUMNS,
                        "accountId = ? ", new String[] { String.valueOf(accountid) }, null);
                    // A null cursor for any group fails the whole load, and onPostExecute then
                    // shows the failure toast.
                    if (usercursor == null) {
                        return null;
                    }
                    // On an empty cursor moveToFirst leaves isAfterLast true, so an empty group
                    // yields an empty list that is still added and keeps indexes aligned.
                    usercursor.moveToFirst();
                    List<User> tmp = new ArrayList<User>();
                    while (!usercursor.isAfterLast()) {
                        User user = UserTable.parseCursor(usercursor);
                        tmp.add(user);
                        usercursor.moveToNext();
                    }
                    usercursor.close();
                    // Lists are added in the same order as groups, so result.get(i) belongs to
                    // groups.get(i).
                    result.add(tmp);
                }
            } else { // 如果没有分组信息
                // Null is the failure signal checked in onPostExecute.
                return null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<List<User>> result) {
            if (result != null) {
                users = result;

                // 初始化选中联系人列表
                for (int i = 0; i < users.size(); i++) {
                    // New boolean arrays are all false, so nobody starts ticked.
                    selectSate.add(new boolean[users.get(i).size()]);
                }
                
                // All tallies start at 0, matching the all-false selection arrays.
                isAllSelect = new int[groups.size()];
                
                // 构建列表
                adapter = new FriendAdapter();
                elFriends.setAdapter(adapter);

                elFriends.setVisibility(View.VISIBLE);

            } else {
                Toast.makeText(context, "获取联系人列表失败!", Toast.LENGTH_SHORT).show();
            }

        }

    }
    
    /**
     * getChild and getGroup return null and the ids are 0, so the views read groups, users,
     * selectSate and isAllSelect directly by position.
     */
    private class FriendAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater li = LayoutInflater.from(context);
                convertView = li.inflate(R.layout.childlayout, null);
            }

            // The shared child layout is switched to show the tick icon and hide the avatar.
            convertView.findViewById(R.id.selectchild).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.avatar).setVisibility(View.GONE);

            
            ((TextView) convertView.findViewById(R.id.name)).setText(users.get(groupPosition).get(childPosition).name + "");

            // The icon is set on every bind because convertView may be a recycled row from another
            // position.
            if (!selectSate.get(groupPosition)[childPosition]) {
                ((ImageView) convertView.findViewById(R.id.selectchild)).setImageResource(R.drawable.contact_no);
            } else {
                ((ImageView) convertView.findViewById(R.id.selectchild)).setImageResource(R.drawable.contact_yes);
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return users.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater li = LayoutInflater.from(context);
                convertView = li.inflate(R.layout.wp_grouplayout, null);
            }

            ((TextView) convertView.findViewById(R.id.groupName)).setText(groups.get(groupPosition).groupName);
            ((TextView) convertView.findViewById(R.id.groupCount)).setText(users.get(groupPosition).size() + "");
            
            // The listener is attached on every bind, and index captures this row's groupPosition
            // so a tap acts on this group.
            convertView.findViewById(R.id.selectallgroup).setOnClickListener(new View.OnClickListener(){
                
                final int index = groupPosition;
                
                @Override
                public void onClick(View v) {
                    
                    // An empty group has nothing to toggle.
                    if(users.get(index).size()==0){
                        return;
                    }
                    
                    // If every user is already ticked, untick all; selectCount drops only for
                    // entries that were true, so the total stays correct.
                    if(isAllSelect[index]==users.get(index).size()){
                        isAllSelect[index]=0;
                        for(int i=0;i<selectSate.get(index).length;i++){
                            if(selectSate.get(index)[i]){
                                selectCount--;
                            }
                            selectSate.get(index)[i]=false;
                        }
                    }else{
                        // Otherwise tick all, raising selectCount only for entries that were
                        // false, e.g. a group of 4 with 1 ticked sets the tally to 4 and adds 3 to
                        // the total.
                        isAllSelect[index]=users.get(index).size();
                        for(int i=0;i<selectSate.get(index).length;i++){
                            if(!selectSate.get(index)[i]){
                                selectCount++;
                            }
                            selectSate.get(index)[i]=true;
                        }
                    }
                    setSelectedCount();
                    // Redraws all rows so the child icons match the new group state.
                    adapter.notifyDataSetChanged();
                }
                
            });
            // The non-zero check keeps an empty group, whose size 0 equals its tally 0, from
            // showing as fully selected.
            if(isAllSelect[groupPosition]!=0&&isAllSelect[groupPosition]==users.get(groupPosition).size()){
                ((ImageView) convertView.findViewById(R.id.selectallgroup)).setImageResource(R.drawable.contact_yes);
            }else{
                ((ImageView) convertView.findViewById(R.id.selectallgroup)).setImageResource(R.drawable.contact_no);
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_wp_search_friend_share);
        
        context = this;
        
        elFriends = (ExpandableListView) findViewById(R.id.list);
        
        // Removes the default expand arrow from group headers.
        elFriends.setGroupIndicator(null);
        
        elFriends.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            
            @Override
            public boolean onChildClick(ExpandableListView parent,View v,int groupPosition,int childPosition,long id) {
                
                // Toggling one user changes selectCount and the group tally together, e.g. a full
                // group of 3 at tally 3 drops to 2 and its header turns unticked on redraw.
                if (selectSate.get(groupPosition)[childPosition]) {
                    selectCount--;
                    isAllSelect[groupPosition]--;
                    ((ImageView) v.findViewById(R.id.selectchild)).setImageResource(R.drawable.contact_no);
                } else {
                    selectCount++;
                   
                    ((ImageView) v.findViewById(R.id.selectchild)).setImageResource(R.drawable.contact_yes);
                    isAllSelect[groupPosition]++;
                }
                // The stored state is flipped after the counters are updated from its old value.
                selectSate.get(groupPosition)[childPosition] = !selectSate.get(groupPosition)[childPosition];
                
                setSelectedCount();
                // Redraws the group header so its select-all icon follows the new tally.
                adapter.notifyDataSetChanged();
                // Returning true marks the tap as handled.
                return true;
            }
        });
        
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Cancel returns no extras.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Walks selectSate and users in parallel, so ids come out group by group in list
                // order; a user ticked under two groups is added once for each.
                List<Long> ids = new ArrayList<Long>();
                for(int i=0;i<selectSate.size();i++){
                    boolean[] array = selectSate.get(i);
                    for(int j=0;j<array.length;j++){
                        if(array[j]){
                            ids.add(users.get(i).get(j).id);
                        }
                    }
                }
                Intent retIntent = new Intent();
                 // The ArrayList is passed through the Serializable overload of putExtra.
                 retIntent.putExtra("select_ids", (Serializable)ids);
                setResult(RESULT_OK,retIntent);
                finish();
            }
        });
        
        // Loading starts only after the listeners are in place.
        new LoadGroup().execute();
        
    }

    /**
     * Refreshes the selected_count label from selectCount; called after every change to the
     * selection.
     */
    private void setSelectedCount() {

        TextView tv = (TextView) findViewById(R.id.selected_count);
        tv.setText("已选" + selectCount + "人");

    }

}
