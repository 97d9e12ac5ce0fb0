/*
 * Binds sent messages to the shared SMS row layout, labelling each row with its receivers, the
 * content and a time label. Like the received-box adapter, it owns or shares a list that grows
 * through addCommentList and empties through clear, and both refresh the view. Receiver lists are
 * shortened before display: when several names are joined by commas or semicolons, only the first
 * is shown, followed by a suffix meaning "and others".
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.data.model.SendBox;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.util.TextUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SendBoxAdapter extends BaseSmsAdapter {
    private Context context;
    /**
     * Public and mutable; outside edits need a notifyDataSetChanged call before they show.
     */
    public List<SendBox> sendList;

    public SendBoxAdapter(Context context) {
        this.context = context;
        sendList = new ArrayList<SendBox>();
    }

    public SendBoxAdapter(Context context, List<SendBox> data) {
        this.context = context;
        // Shares the caller's list rather than copying it.
        sendList = data;
    }

    public int getCount() {
        return sendList.size();
    }

    public Object getItem(int position) {
        return sendList.get(position);
    }

    public long getItemId(int position) {
        // Row ids come from the record's get_id, not from the row position.
        return sendList.get(position).get_id();
    }

    /**
     * Appends a raw List; each element is cast to SendBox only when its row is bound in getView.
     */
    public void addCommentList(List list) {
        sendList.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        // The null check covers a null list passed to the second constructor; the refresh runs in
        // both cases.
        if (sendList != null)
        {
            sendList.clear();
        }
        notifyDataSetChanged();
    }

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

        SendBox sb = sendList.get(position);

        // Calls this class's override below, which shortens multi-receiver names before the base
        // class sets the text.
        setnameandcontent(viewhold.name, viewhold.content, sb.receiver, sb.content);

        // An unparsable timestamp gives false and falls through to subdatestring.
        if (checkWhetherToday(sb.timestamp)) {
            viewhold.time.setText("今天");
        } else {
            viewhold.time.setText(TextUtil.subdatestring(sb.timestamp));
        }

        return convertView;
    }

    public void notifyDataSetChanged() {
        // Only delegates to the base class and adds no behaviour of its own.
        super.notifyDataSetChanged();
    }

    @SuppressWarnings("deprecation")
    private boolean checkWhetherToday(String strDate) {
        // Matches year, month and day of month in the default time zone, so 00:01 today counts as
        // today and 23:59 yesterday does not.
        Date date = DateFormatUtil.parse4(strDate);
        Date now = new Date();
        return date != null && (date.getYear() == now.getYear()) && (date.getMonth() == now.getMonth())
                && (date.getDate() == now.getDate());
    }

    // multiple receivers are shown as "<first>等人"
    protected void setnameandcontent(TextView tv_name, TextView tv_content, String name, String content) {
        // Commas are tried first and semicolons only when there is no comma: "A,B" and "A;B" both
        // give "A等人", and "A" stays as it is. split drops trailing empty strings, so "A," gives
        // one element and stays "A,".
        String[] namearr = name.split(",");
        String namenew;
        if (namearr.length > 1) {
            namenew = namearr[0] + "等人";
        } else {
            namearr = name.split(";");
            if (namearr.length > 1) {
                namenew = namearr[0] + "等人";
            } else
                namenew = name;
        }

        // The base class then sets both views with the shortened name.
        super.setnameandcontent(tv_name, tv_content, namenew, content);
    }

}
