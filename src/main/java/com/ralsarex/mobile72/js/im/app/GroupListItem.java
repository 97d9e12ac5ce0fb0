/*
 * List row that shows a group's name plus a preview and relative time of its last message for the
 * current user. init must run once with the list cursor to resolve the groupId and groupName
 * column indexes before bindView uses them. On every bind, bindView runs a synchronous query on
 * the message provider, reads the last row and closes that cursor before returning.
 */
package com.ralsarex.mobile72.js.im.app;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.im.common.Ws;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.util.Face;

import java.util.Date;

public class GroupListItem extends LinearLayout {

    private TextView mBuddyNameView;
    private ImageView mMimeTypeView;
    private TextView mMsgTextView;
    private TextView mDateView;
    private ThreadsList mActivity;
    /**
     * Query columns, read by index in bindView: 0 body, 1 is_inbound, 2 sent_time, 3
     * received_time, 4 type.
     */
    private final static String[] PROJECTS = new String[] { "body", "is_inbound",
            "sent_time", "received_time", "type" };
    /**
     * Column indexes into the list cursor, not ids or names; set by init.
     */
    private int mGroupId;
    private int mGroupName;

    public GroupListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (ThreadsList) context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBuddyNameView = (TextView) findViewById(R.id.buddy_name);
        mMimeTypeView = (ImageView) findViewById(R.id.mimetype);
        mMsgTextView = (TextView) findViewById(R.id.msg_text);
        mDateView = (TextView) findViewById(R.id.date);
    }

    public void init(Cursor cursor) {
        mGroupId = cursor.getColumnIndexOrThrow("groupId");
        mGroupName = cursor.getColumnIndexOrThrow("groupName");
    }

    public void bindView(Cursor cursor) {
        Resources rs = getResources();
        TextView buddyNameView = mBuddyNameView;
        TextView msgText = mMsgTextView;
        TextView dateText = mDateView;

        buddyNameView.setText(cursor.getString(mGroupName));

        long groupId = cursor.getLong(mGroupId);
        Uri uri = ContentUris.withAppendedId(Ws.MessageTable.CONTENT_URI_MESSAGES_BY_GROUP_ID, groupId);
        Cursor c = mActivity.getContentResolver().query(uri,
                PROJECTS, "user_id=?",
                new String[] { String.valueOf(ChmobileApplication.fetchMyselfId()) }, null);
        if (c != null && c.moveToLast()) {
            // show the latest message of the group
            int type = c.getInt(4);
            // Type 1 shows the text with faces replaced, and types 2 and 3 show fixed resource
            // strings. Any other type leaves the message text as it was before this bind.
            switch (type) {
                case 1:
                    String msg = c.getString(0);
                    msgText.setText(Face.getinstance().replaceFace(msg, getResources()));
                    break;

                case 2:
                    msgText.setText(rs.getString(R.string.pic));
                    break;

                case 3:
                    msgText.setText(rs.getString(R.string.audio));
                    break;
            }
            boolean isInBound = c.getInt(1) == 1;
            long dateTime;
            // Inbound messages are dated by received time, outbound ones by sent time.
            if (isInBound) {
                dateTime = c.getLong(3);
            } else {
                dateTime = c.getLong(2);
            }
            String date = DateFormatUtil.getRelativeDate(new Date(dateTime));
            dateText.setText(date);
        } else {
            // With no messages, both texts are cleared so a reused row shows nothing stale.
            msgText.setText("");
            dateText.setText("");
        }
        if (c != null) {
            c.close();
        }
    }
}
