/*
 * Lists groups with a member count and a checkbox, and tracks which rows are selected as a set of
 * list positions. The checkboxes, selectAll and setSelectedInfo all update that same set. Other
 * methods read the set to build a short label of the selected group names, or to copy the remote
 * ids of each selected group's members into the application-wide chosen-sender collection. A
 * per-user rule applies to that copy: for user type 1, only members flagged issend 1 are included.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.UserDaoImpl;
import com.ralsarex.mobile72.js.data.model.Group;
import com.ralsarex.mobile72.js.data.model.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class V2GroupAdapter extends BaseAdapter {
    public List<Group> listData;
    /**
     * Holds positions in listData, not group ids, so reordering or replacing listData without
     * clearing it points the selection at different groups.
     */
    private Set<Integer> selectInfos;
    // getGroupNames 中最多拼接的班级名数
    private final int MAX_NAME_NUM = 3;
    /**
     * Overwritten on every getView call, so it is only meaningful inside the current call.
     */
    private GroupHolder groupHolder;
    private LayoutInflater mInflater;
    private boolean checkable=true;//默认班级复选框可选

    class GroupHolder {
        TextView title;
        TextView tvNum;
        CheckBox cb;
    }

    private Context context;

    public V2GroupAdapter(Context context) {
        this.context = context;
        listData = new ArrayList<Group>();
        selectInfos = new HashSet<Integer>();
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Walks listData in order and appends each selected name with a full-width comma. With
     * selected positions {0,2,4,5}, the loop stops after position 4, so it returns three names and
     * keeps the trailing comma. An empty selection returns "".
     */
    public String getGroupNames() {
        	if(selectInfos.size()!=0){
        		StringBuffer namesBuffer = new StringBuffer();
        		int nameCount = 0;
        		for (int i = 0; i < listData.size(); i++) {
        			if (selectInfos.contains(i)) {
        				namesBuffer.append(listData.get(i).groupName
        						+ "，");
        				nameCount++;
        			}
        			if (nameCount == MAX_NAME_NUM) {
        				break;
        			}
        		}
        		return namesBuffer.toString();
        	}
        return "";
    }

    public int getCount() {
        return listData.size();
    }

    public Object getItem(int position) {
        return listData.get(position);
    }

    /**
     * Row ids are the group's own id, not its position.
     */
    public long getItemId(int position) {
        return listData.get(position).get_id();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) { // 仅在第一次显示这一项的时候才创建内容视图
            convertView = mInflater.inflate(R.layout.v2_group_list_item, null);
            groupHolder = new GroupHolder();
            groupHolder.title = (TextView) convertView.findViewById(R.id.name);
            groupHolder.tvNum = (TextView) convertView.findViewById(R.id.num);
            groupHolder.cb = (CheckBox) convertView.findViewById(R.id.cb);
            // checkable is read only when a row is first inflated, so changing it later leaves
            // rows that already exist unchanged.
            if(checkable){
            	  groupHolder.cb.setClickable(true);
                  // One listener instance serves every row; it finds its row through the checkbox
                  // tag.
                  groupHolder.cb.setOnCheckedChangeListener(onCheckedChangeListener);
            }else{
            	   groupHolder.cb.setClickable(false);
            }
        
            convertView.setTag(groupHolder);
        } else {
            // 被复用的视图可以从Tag属性中找回其中的组件引用，无需重新查找
            groupHolder = (GroupHolder) convertView.getTag();
        }
        groupHolder.title.setText(listData.get(position).groupName);
        groupHolder.tvNum.setText("（" + listData.get(position).groupMembersCount + "）");
        // The tag must be set before setChecked, because setChecked can fire the listener on a
        // recycled box, and the listener must then update the new position rather than the old
        // one.
        groupHolder.cb.setTag(position);
        if (selectInfos.contains(position)) {
            groupHolder.cb.setChecked(true);
        } else {
            groupHolder.cb.setChecked(false);
        }
        
        return convertView;
    }

    /**
     * Does not refresh the view; visible checkboxes keep their state until the next bind.
     */
    public void cleanSelectState() {
        selectInfos.clear();
    }

    public int getSelectInfosSize() {
        return selectInfos.size();
    }

    /**
     * Selects positions 0 to size-1, or nothing when flag is false; as with cleanSelectState, the
     * caller must trigger the redraw.
     */
    public void selectAll(boolean flag) {
        selectInfos.clear();
        if (flag) {
            for (int i = 0; i < listData.size(); i++) {
                selectInfos.add(i);
            }
        }
    }


    /**
     * Adds position on true and removes it on false; a call that asks for the current state
     * changes nothing.
     */
    public void setSelectedInfo(int position, boolean state) {
        if (state && !selectInfos.contains(position)) {
            selectInfos.add(position);
        } else if (false == state && selectInfos.contains(position)) {
            // The int is boxed to an Integer here, since Set has only remove(Object), so the
            // element is removed by value.
            selectInfos.remove(position);
        }
    }

    public boolean getPositionSelectedState(int position) {
        return selectInfos.contains(position);
    }

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Reads the position stored in the tag during getView; a checkbox with no tag would
            // fail this unboxing.
            int pos = (Integer) buttonView.getTag();
            setSelectedInfo(pos, isChecked);
        }
    };

    /**
     * For each selected position, loads that group's users through UserDaoImpl by the group's id,
     * then adds the remote_id of each selectable user to the static
     * ChmobileApplication.choosedSenderIds. A null query result skips that group.
     */
    public void addContactorToSender() {
        UserDaoImpl impl = new UserDaoImpl(this.context);
        List<User> users = null;
        for (int index : selectInfos) {
            users = impl.queryall(listData.get(index).get_id());
            if (users != null) {
                for (User user : users) {
                    if(checkIfSelectable(user)) {
                        ChmobileApplication.choosedSenderIds.add(user.remote_id);
                    }
                }
            }
        }
    }


    /**
     * Takes effect only for rows inflated after the call.
     */
    public void setCheckbox(boolean checkable){
    	this.checkable = checkable;
    }
    
    // user type 1 may only pick members with issend == 1
    private boolean checkIfSelectable(User user) {
        // Example: when the current user's type is 1, a member with issend 0 gives false; for any
        // other user type, every member gives true.
        if (ChmobileApplication.mUser.type == 1) {
            if (user.issend == 1) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

}
