/*
 * Shows a list of users with a profile image, a display name and a summary line whose content
 * depends on the type given at construction. Users are appended one at a time or in batches, and
 * each append refreshes the view. Images are loaded through the shared ImageDownloader from a URL
 * derived from the user's profile URL. Type 0 shows the user's detail text. Type 1 shows how long
 * ago the user's timestamp was, or the raw timestamp if it cannot be parsed.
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
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.telnenix.api.school.android.ClientException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UsersAdapter extends BaseAdapter
{

    private LayoutInflater mLayoutInflater;
    private Context context;
    List<User> data;
    /**
     * 0 selects detail text and 1 selects relative time; for any other value getView never sets
     * the summary text.
     */
    private int mtype;

    public UsersAdapter(Context context,int type)
    {
        this.context = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mtype=type;
        data = new ArrayList<User>();
    }

    public int getCount()
    {
        return data.size();
    }

    public Object getItem(int position)
    {
        return data.get(position);
    }

    public long getItemId(int position)
    {
        // Ids are plain positions, so they are not stable across inserts.
        return position;
    }

    /**
     * Appends after the existing users; duplicates are not filtered out.
     */
    public void add(List<User> list)
    {
        data.addAll(list);
        notifyDataSetChanged();
    }

    public void add(User user)
    {
        data.add(user);
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {

        Userviewhold viewhold;
        if (convertView == null)
        {
            // Inflated with a null parent, so the root's layout params come from the list.
            convertView = mLayoutInflater.inflate(R.layout.user_list_item, null);
            viewhold = new Userviewhold();
            viewhold.profile = (ImageView) convertView.findViewById(R.id.profile_image);
            viewhold.name = (TextView) convertView.findViewById(R.id.name);
            viewhold.summary = (TextView) convertView.findViewById(R.id.summary);
            convertView.setTag(viewhold);

        }
        else
            viewhold = (Userviewhold) convertView.getTag();

        User user = data.get(position);

        // swap the 6-char size suffix of the profile url for "big"
        ImageDownloader.getinstace(context).download(
                user.profile_url.substring(0, user.profile_url.length() - 6) + "big", viewhold.profile);

        viewhold.name.setText(User.getName(user));
        if(mtype==0){
        	  viewhold.summary.setText(user.getDetailInfo2());
        }else if(mtype ==1){
        	Date date;
			try {
				// The timestamp must match "yyyy-MM-dd HH:mm:ss"; if it does not, the
				// ClientException branch shows the raw string instead.
				date = DateFormatUtil.parseDate(user.timestamp, "yyyy-MM-dd HH:mm:ss");
				viewhold.summary.setText(DateFormatUtil.getRelativeDate(date));
			} catch (ClientException e) {
				viewhold.summary.setText(user.timestamp);
			}
        }

        return convertView;
    }

    /**
     * Cached in each row's tag so that recycled rows skip the findViewById lookups.
     */
    private class Userviewhold
    {

        ImageView profile;
        TextView name, summary;
    }

}
