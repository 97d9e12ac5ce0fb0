/*
 * Binds received messages to the shared SMS row layout, showing the sender's name, the content and
 * a time label. The list can start empty or be supplied by the caller, and it then grows through
 * addCommentList or is emptied through clear. Both of those methods refresh the list view
 * themselves. Row ids come from each record's get_id, and a row dated on the current calendar day
 * shows "today" instead of a date.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.data.model.RecvBox;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.util.TextUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecvBoxAdapter extends BaseSmsAdapter {
    private Context context;
    /**
     * Public and mutable; outside changes to it are not shown until notifyDataSetChanged is
     * called.
     */
    public List<RecvBox> recvList;

    public RecvBoxAdapter(Context context) {
        this.context = context;
        recvList = new ArrayList<RecvBox>();
    }

    public RecvBoxAdapter(Context context, List<RecvBox> data) {
        this.context = context;
        // Keeps the caller's list itself, not a copy, so both sides see the same changes.
        recvList = data;
    }

    public int getCount() {
        return recvList.size();
    }

    public Object getItem(int position) {
        return recvList.get(position);
    }

    public long getItemId(int position) {
        // Uses the record's own id, so stable ids follow the record rather than its position.
        return recvList.get(position).get_id();
    }

    /**
     * Takes a raw List, so the element type is checked only when a row is cast to RecvBox in
     * getView.
     */
    public void addCommentList(List list) {
        recvList.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        // Guards against a null list passed to the second constructor; the refresh still runs
        // either way.
        if (recvList != null)
        {
            recvList.clear();
        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHold viewhold;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.smsitem, null);
            viewhold = new MessageViewHold();
            viewhold.name = (TextView) convertView.findViewById(R.id.maillist_name);
            viewhold.content = (TextView) convertView.findViewById(R.id.maillist_content);
            viewhold.time = (TextView) convertView.findViewById(R.id.maillist_time);
            convertView.setTag(viewhold);
        } else {
            viewhold = (MessageViewHold) convertView.getTag();
        }

        RecvBox rb = recvList.get(position);

        // Received messages are labelled with the sender's name.
        setnameandcontent(viewhold.name, viewhold.content, rb.sendername, rb.content);

        // A timestamp that parse4 cannot read gives null, which counts as not today.
        if (checkWhetherToday(rb.timestamp)) {
            viewhold.time.setText("今天");
        } else {
            viewhold.time.setText(TextUtil.subdatestring(rb.timestamp));
        }
        return convertView;
    }

    @SuppressWarnings("deprecation")
    private boolean checkWhetherToday(String strDate) {
        // Compares year, month and day of month of the parsed date with the current date in the
        // default time zone.
        Date date = DateFormatUtil.parse4(strDate);
        Date now = new Date();
        return date != null && (date.getYear() == now.getYear()) && (date.getMonth() == now.getMonth())
                && (date.getDate() == now.getDate());
    }
}
