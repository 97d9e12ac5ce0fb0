/*
 * Builds the fixed list of home-screen shortcut tiles and binds each one to a button with an icon
 * and a caption. The tile list is made once in the constructor from the teacher check and the user
 * type, and it never changes after that. Tapping a tile does not act directly. It posts a message
 * to the supplied Handler, and the handler's owner decides what each position means.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.util.Chmobileutil;

import java.util.ArrayList;
import java.util.List;

public class HomeTopMenuAdapter extends BaseAdapter
{
	private Handler mhandler;
	private int usertype;
    private LayoutInflater mInflater; 
  
    
    /**
     * Filled once by getdata() in the constructor, and never modified afterwards.
     */
    List<HomeTopMenuItem> 	mData;

    private Context mContext;

    public HomeTopMenuAdapter(Context c, int utype,Handler handler)
    {
        mContext = c;
        mhandler=handler;
        usertype=utype;
        // getdata() reads usertype, so usertype must be assigned before this call.
        mData = getdata();
        mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount()
    {
        return mData.size();
    }

    public Object getItem(int position)
    {
        return mData.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View v;
        if (convertView == null)
        {
            // Inflating against the parent with attachToRoot false keeps the parent's layout
            // params without adding the row twice.
            v = mInflater.inflate(R.layout.hometopmenu_item, parent, false);
        }
        else
        {
            v = convertView;
        }
        HomeTopMenuItem item = mData.get(position);

        Button itemImageBtn = (Button) v.findViewById(R.id.ItemImageBtn);
        TextView itemText = (TextView) v.findViewById(R.id.ItemText);
        itemImageBtn.setBackgroundResource(Integer.valueOf(item.imageres));
        itemText.setText(item.title);
        // A new listener is set on every bind so that a recycled button reports its current
        // position rather than the one it was first built for.
        itemImageBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// what = 1: menu item at position clicked
				mhandler.sendMessage(mhandler.obtainMessage(1, position,0));
			}
        });
        
        return v;

    }
    
    private List<HomeTopMenuItem> getdata(){
    	List<HomeTopMenuItem> list=new ArrayList<HomeTopMenuItem>();
    	// The dial tile is added only in the teacher case, so it shifts the position of every tile
    	// after it.
    	if(Chmobileutil.hjteacher()) {
    		HomeTopMenuItem ht6=new HomeTopMenuItem();
    		ht6.imageres=R.drawable.icon_p2p_btn;
    		ht6.title="点击拨号";
    		list.add(ht6);
    	}
    	//聊天
		HomeTopMenuItem ht3=new HomeTopMenuItem();
    	ht3.imageres=R.drawable.icon_talk_btn;
		ht3.title="聊天室";
    	list.add(ht3);
    	// 发说说
		HomeTopMenuItem ht2=new HomeTopMenuItem();
		ht2.imageres=R.drawable.icon_mood_btn;
		ht2.title="发说说";
    	list.add(ht2);
    	// 发作业
		HomeTopMenuItem ht4=new HomeTopMenuItem();
		ht4.imageres=R.drawable.icon_homework_btn;
		// Only usertype 1 gets the "post homework" caption; every other value gets "send SMS" with
		// the same icon.
		if (usertype==1)
			ht4.title="发作业";
		else
			ht4.title="发短信";
    	list.add(ht4);
    	// 我的空间
		HomeTopMenuItem ht5=new HomeTopMenuItem();
		ht5.imageres=R.drawable.icon_space_btn;
		ht5.title="我的空间";
    	list.add(ht5);
    	//找好友
		HomeTopMenuItem ht7=new HomeTopMenuItem();
		ht7.imageres=R.drawable.add_friend_sel;
		ht7.title="找好友";
    	list.add(ht7);
    	//网盘
		HomeTopMenuItem ht8=new HomeTopMenuItem();
		ht8.imageres=R.drawable.wangpan_ico_sel;
		ht8.title="网盘";
    	list.add(ht8);
    	
    	return list;
    }
    

    /**
     * An inner, non-static class, so instances hold a reference to the adapter.
     */
    public class HomeTopMenuItem{
    	public int imageres;
    	public String title;
    }
}
