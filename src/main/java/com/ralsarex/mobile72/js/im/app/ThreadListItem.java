/*
 * Renders one row of the conversation list from a thread cursor row. init caches the thread
 * cursor's column indices and must run before bindView. bindView looks up the buddy in the user
 * provider to show the avatar and name, sets a preview that depends on the message type, and shows
 * a relative date. The inflating context is cast to ThreadsList, whose content resolver serves
 * those lookups.
 */
package com.ralsarex.mobile72.js.im.app;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.gxchild.data.provider.UserContentProvider;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.util.Face;
import com.ralsarex.mobile72.js.util.ImageDownloader;

import java.util.Date;

public class ThreadListItem extends LinearLayout {

    private ImageView mAvatarView;
    private TextView mBuddyNameView;
    private ImageView mMimeTypeView;
    private TextView mMsgTextView;
    private TextView mDateView;

    private ThreadsList mActivity;

    /**
     * Only the row position matters here; the index constants below must follow this column order.
     */
    private static final String[] CONTACT_PROJECTION = { // #columns
            "userId", // 0
            "name", // 1
            "nickname", // 2
            "profile_url", // 3
    };

    private static final int mContactId = 0;
    private static final int mContactName = 1;
    private static final int mContactNickname = 2;
    private static final int mContactProfileUrl = 3;

    public ThreadListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating this view from any context that is not a ThreadsList throws
        // ClassCastException.
        mActivity = (ThreadsList) context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Runs once the layout's children exist; the ids must be present in the row layout or
        // these fields stay null.
        mAvatarView = (ImageView) findViewById(R.id.avatar);
        mBuddyNameView = (TextView) findViewById(R.id.buddy_name);
        mMimeTypeView = (ImageView) findViewById(R.id.mimetype);
        mMsgTextView = (TextView) findViewById(R.id.msg_text);
        mDateView = (TextView) findViewById(R.id.date);
    }

    /**
     * Filled by init and reused on every bindView, so every cursor bound to this view must have
     * the same column layout.
     */
    private int mThreadIdColumn;
    private int mThreadMsgIdColumn;
    private int mBuddyIdColumn;
    private int mMsgBodyColumn;
    private int mRecieveTimeColumn;
    private int mSentTimeColumn;
    private int mOutBoundStatusColumn;
    private int mUnreadCountColumn;
    private int mIsInBoundColumn;
    private int mMsgTypeColumn;

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if the thread cursor lacks any of
     * these ten columns.
     */
    public void init(Cursor cursor) {
        mThreadIdColumn = cursor.getColumnIndexOrThrow("_id");
        mThreadMsgIdColumn = cursor.getColumnIndexOrThrow("msg_id");
        mBuddyIdColumn = cursor.getColumnIndexOrThrow("buddy_id");
        mMsgBodyColumn = cursor.getColumnIndexOrThrow("msg_body");
        mRecieveTimeColumn = cursor.getColumnIndexOrThrow("msg_receive_time");
        mSentTimeColumn = cursor.getColumnIndexOrThrow("msg_sent_time");
        mUnreadCountColumn = cursor.getColumnIndexOrThrow("unread_count");
        mOutBoundStatusColumn = cursor.getColumnIndexOrThrow("msg_outbound_status");
        mIsInBoundColumn = cursor.getColumnIndexOrThrow("msg_is_inbound");
        mMsgTypeColumn = cursor.getColumnIndexOrThrow("msg_type");
    }

    public void bindView(Cursor cursor) {
        Resources rs = getResources();
        ImageView avatarIcon = mAvatarView;
        TextView buddyNameView = mBuddyNameView;
        TextView msgText = mMsgTextView;
        TextView dateText = mDateView;

        long buddyId = cursor.getLong(mBuddyIdColumn);
        // Runs one provider query for each bound row, keyed by the buddy id appended to the URI.
        Uri contactUri = ContentUris.withAppendedId(UserContentProvider.USERID_FIELD_CONTENT_URI, buddyId);
        ContentResolver cr = mActivity.getContentResolver();
        Cursor userCursor = cr.query(contactUri, CONTACT_PROJECTION, null, null, null);
        if (userCursor != null && userCursor.moveToFirst()) {
            String profileUrl = userCursor.getString(mContactProfileUrl);
            String name = userCursor.getString(mContactName);

            // A null or empty profile URL falls back to the bundled default avatar.
            if (TextUtils.isEmpty(profileUrl)) {
                avatarIcon.setImageResource(R.drawable.defaultavatar);
            } else {
                ImageDownloader imageLoader = ImageDownloader.getinstace(mActivity);
                imageLoader.download(profileUrl, avatarIcon);
            }
            buddyNameView.setText(name);
        } else {
            // Clears the name and avatar so a reused row does not keep the previous row's contact.
            Log.e("ThreadListItem", "fetch userinfo fail.");
            buddyNameView.setText("");
            avatarIcon.setImageDrawable(null);
        }
        // Closed on both the found and not-found paths.
        if (userCursor != null) {
            userCursor.close();
        }

        // set msg text: 1 = text, 2 = picture, 3 = audio.
        int msgType = cursor.getInt(mMsgTypeColumn);

        // Any other type leaves the message text untouched.
        switch (msgType) {
            case 1:
                String msgBody = cursor.getString(mMsgBodyColumn);
                // Text bodies go through Face.replaceFace with the app resources before display.
                msgText.setText(Face.getinstance().replaceFace(msgBody,getResources()));
                break;
            case 2:
                msgText.setText(rs.getString(R.string.pic));
                break;
            case 3:
                msgText.setText(rs.getString(R.string.audio));
                break;
            default:
                break;
        }

        // set time. for inbound message we display received time and for outbound message we display sent time.
        boolean isInBound = cursor.getInt(mIsInBoundColumn) == 1 ? true : false;
        // Inbound rows use the receive time and outbound rows the sent time. The value is read as
        // milliseconds for Date.
        long time = isInBound ? cursor.getLong(mRecieveTimeColumn) : cursor.getLong(mSentTimeColumn);
        String date = DateFormatUtil.getRelativeDate(new Date(time));
        dateText.setText(date);
    }
}
