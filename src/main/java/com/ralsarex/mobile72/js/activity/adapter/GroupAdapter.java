/*
 * Lists contact groups with their name, member count and a tick icon showing whether the whole
 * group is chosen. The tick is worked out from the shared set
 * ChmobileApplication.choosedSenderIds, unless setAllSelected forces every row to show it.
 * setAllSelected and setAllSelectVisible only change fields, so their effect appears on the next
 * getView.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.Group;
import com.ralsarex.mobile72.js.data.model.User;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends BaseAdapter {
	private List<Group> listdata = new ArrayList<Group>();
	private LayoutInflater mInflater;
	private boolean showSelector;
	private boolean isAllSelected;
	/**
	 * Nickname of the first chosen member met while rendering; set once and kept across later
	 * getView calls and data changes.
	 */
	private String name;

	public GroupAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void clean() {
		listdata.clear();
		notifyDataSetChanged();
	}

	/**
	 * Replaces the whole list rather than appending to it.
	 */
	public void add(List<Group> list) {
		listdata.clear();
		listdata.addAll(list);
		notifyDataSetChanged();
	}

	public String getName() {
		return name;
	}

	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public Object getItem(int position) {
		return listdata.get(position);
	}

	public void setAllSelected(boolean _isAllSelected) {
		isAllSelected = _isAllSelected;
	}

	@Override
	public long getItemId(int position) {
		return listdata.get(position).get_id();
	}

	public void setAllSelectVisible(boolean _showSelector) {
		showSelector = _showSelector;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupHolder groupHolder=null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grouplayout, null);
			groupHolder=new GroupHolder();
			groupHolder.title=(TextView) convertView.findViewById(R.id.groupName);
			groupHolder.group_num=(TextView) convertView.findViewById(R.id.groupCount);
			groupHolder.selectallgroup=(ImageView) convertView.findViewById(R.id.selectallgroup);
			convertView.setTag(groupHolder);
		} else {
			groupHolder=(GroupHolder) convertView.getTag();
		}
		if (!showSelector) {
			groupHolder.selectallgroup.setVisibility(View.GONE);

		}
		if (isAllSelected) {
			groupHolder.selectallgroup.setImageResource(R.drawable.contact_yes);
		}
		else {
			// A group counts as fully chosen only if every member with issend not 0 is in
			// choosedSenderIds and there is at least one such member. Example: issend values 0, 1,
			// 1 with both sendable ids chosen give num 2 and a tick. A single unchosen sendable
			// member ends the loop and shows contact_no.
			boolean isall = true;
			if (listdata.get(position).groupMembers != null) {
				int num = 0;
				for (User ee : listdata.get(position).groupMembers) {
					// Members with issend 0 are ignored: they are neither counted nor required to
					// be chosen.
					if(ee.issend==0)continue;
					if (!ChmobileApplication.choosedSenderIds
							.contains(ee.remote_id)) {
						isall = false;
						break;
					}
					else {
						++num;
						if(name==null)name = ee.nickname;	
					}
				}
				// A group with no sendable members is never shown as ticked.
				if(num==0) isall=false;
			} else {
				isall = false;
			}
			if (isall) {
				groupHolder.selectallgroup.setImageResource(R.drawable.contact_yes);
			} else groupHolder.selectallgroup.setImageResource(R.drawable.contact_no);
		}
		
		groupHolder.title.setText(listdata.get(position).groupName);
		// Shows the stored groupMembersCount, which is not recounted from groupMembers.
		groupHolder.group_num.setText("["+listdata.get(position).groupMembersCount+"]");
		return convertView;
	}
	class GroupHolder{
		TextView title;
		TextView group_num;
		ImageView selectallgroup;
	}
}
