/*
 * Shows a mixed list of message-box beans in the shared SMS row layout, with the same
 * cached-holder binding as the other box adapters. The list is handed in from outside through
 * setDataList and may be absent. Each row shows the name and content through the inherited
 * setnameandcontent. The time column shows "today" when the timestamp falls on the current
 * calendar day, and a shortened date string otherwise.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity_new.SmsSearchActivity;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.util.TextUtil;

import java.util.Date;
import java.util.List;

public class MixedMsgBoxAdapter extends BaseSmsAdapter {
    private Context context;
    /**
     * Null until setDataList is called; getCount treats null as an empty list.
     */
    public List<SmsSearchActivity.MsgBoxBean> data;

    public MixedMsgBoxAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must do that after swapping the list.
     */
    public void setDataList(List<SmsSearchActivity.MsgBoxBean> data) {
        this.data = data;
    }

    public int getCount() {
        return data != null ? data.size() : 0;
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHold viewhold;
        if (convertView == null) {
            // Inflated with a null parent, so the layout params on the row's root come from the
            // list rather than the XML.
            convertView = LayoutInflater.from(context).inflate(R.layout.smsitem, null);
            viewhold = new MessageViewHold();
            viewhold.name = (TextView) convertView.findViewById(R.id.maillist_name);
            viewhold.content = (TextView) convertView.findViewById(R.id.maillist_content);
            viewhold.time = (TextView) convertView.findViewById(R.id.maillist_time);
            convertView.setTag(viewhold);
        } else {
            viewhold = (MessageViewHold) convertView.getTag();
        }

        SmsSearchActivity.MsgBoxBean msg = data.get(position);
        setnameandcontent(viewhold.name, viewhold.content, msg.name, msg.content);
        // An unparsable timestamp is never counted as today and falls through to subdatestring.
        if (checkWhetherToday(msg.timeStamp)) {
            viewhold.time.setText("今天");
        } else {
            viewhold.time.setText(TextUtil.subdatestring(msg.timeStamp));
        }

        return convertView;
    }

    @SuppressWarnings("deprecation")
    private boolean checkWhetherToday(String strDate) {
        Date date = DateFormatUtil.parse4(strDate);
        Date now = new Date();
        return date != null && (date.getYear() == now.getYear()) && (date.getMonth() == now.getMonth())
                && (date.getDate() == now.getDate());
    }
}
