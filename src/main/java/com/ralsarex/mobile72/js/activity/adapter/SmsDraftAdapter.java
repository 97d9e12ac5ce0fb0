/*
 * Shows saved SMS drafts in the shared row layout, with the receiver names, the content and a time
 * label. Unlike the other box adapters, the timestamp is a long of epoch milliseconds rather than
 * a string. Draft times are formatted locally as year-month-day hour:minute, except on the current
 * day, where the label reads "today". The draft list is supplied by the caller and can be swapped
 * with setDraftList.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.data.model.SmsDraft;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SmsDraftAdapter extends BaseSmsAdapter {
    private Context context;
    public List<SmsDraft> draftList;

    public SmsDraftAdapter(Context context, List<SmsDraft> data) {
        this.context = context;
        // Keeps the caller's list itself; edits made through either reference are shared.
        draftList = data;
    }

    /**
     * Does not refresh the view; the caller must call notifyDataSetChanged afterwards.
     */
    public void setDraftList(List<SmsDraft> data) {
        draftList = data;
    }

    public int getCount() {
        return draftList.size();
    }

    public Object getItem(int position) {
        return draftList.get(position);
    }

    public long getItemId(int position) {
        // Row ids come from the draft's own id.
        return draftList.get(position).get_id();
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
        SmsDraft draft = draftList.get(position);

        // Passes the stored receiver names unchanged; unlike the sent box, multiple names are not
        // shortened here.
        setnameandcontent(viewhold.name, viewhold.content, draft.receiverNames, draft.content);

        if (checkWhetherToday(draft.timeStamp)) {
            viewhold.time.setText("今天");
        } else {
            // A new formatter is built on every bind, using the default locale and time zone; for
            // example, a draft from an earlier day shows as "2019-03-05 14:07".
            viewhold.time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(draft.timeStamp)));
        }

        return convertView;
    }

    @SuppressWarnings("deprecation")
    private boolean checkWhetherToday(long millionSeconds) {
        Date date = new Date(millionSeconds);
        Date now = new Date();
        return (date.getYear() == now.getYear()) && (date.getMonth() == now.getMonth())
                && (date.getDate() == now.getDate());
    }

}
