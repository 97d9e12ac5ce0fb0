/*
 * Renders one chat message row from a message cursor. init must run first with the cursor, because
 * it caches the column indexes and the conversation kind that bindView reads with. For each row,
 * bindView reads the message and checks the previous row to decide whether to show a day header.
 * It then picks one of four layout modes from the inbound flag and the message kind (text or
 * picture). Inbound rows load the sender's avatar and name from the user content provider;
 * outbound rows show the current user's own profile picture, and createLongListener builds a menu
 * whose third item deletes the message by id.
 */
package com.ralsarex.mobile72.js.im.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.gxchild.data.provider.UserContentProvider;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.im.common.Ws;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.util.Face;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.umeng.common.Log;

import java.util.Calendar;
import java.util.Date;

/**
 * Built from layout XML through the two-argument constructor; onFinishInflate looks up every child
 * view by id, so the layout must contain all of those ids.
 */
public class MessageView extends LinearLayout {
    /**
     * Labels for the long-press menu; only the entry at index 2 has an action, deleting the
     * message.
     */
    private static final String[] MENUS = {"转发", "复制", "删除"};

    /**
     * Columns requested from the user provider; bindView reads them by position, 0 for the avatar
     * URL and 1 for the display name, so their order matters.
     */
    private static final String[] CONTACT_PROJECTION = { "profile_url",
                                                         "name" };

    /**
     * Column indexes cached by init; they stay 0 until init runs, so bindView must not be called
     * before it.
     */
    private int mIdColumn;
    private int mBodyColumn;
    private int mIsInBoundColumn;
    private int mSentTimeColumn;
    private int mReceiveTimeColumn;
    private int mBuddyIdColumn;
    /**
     * Conversation kind passed to init; only the value 2 shows the sender's name above inbound
     * messages.
     */
    private int mType;
    private int mMimeTypeColumn;

    private TextView mDateText;
    private View mMessageView;
    private TextView mNameText;
    private LinearLayout mConentLayout;
    private LinearLayout mContentWraper;
    private ImageView mLeftImageView;
    private TextView mMessageText;
    private ImageView mMessagePic;
    private ProgressBar mLeftProgressBar;
    private ImageView mRightImageView;
    private ProgressBar mRightProgressBar;

    /**
     * Host activity, used for the content resolver, the image downloader and the long-press
     * dialog.
     */
    private Activity mActivity;

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast throws ClassCastException if the view is inflated with a context that is not an
        // Activity, such as the application context.
        mActivity = (Activity) context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Keeps the row itself from taking focus, so focus and clicks stay with the containing
        // list.
        setFocusable(false);
        setFocusableInTouchMode(false);
        mDateText = (TextView)findViewById(R.id.date_text);
        mMessageView = findViewById(R.id.messageView);
        mNameText = (TextView) findViewById(R.id.username);
        mConentLayout = (LinearLayout) findViewById(R.id.content_layout);
        mContentWraper = (LinearLayout) findViewById(R.id.content_wraper);
        mLeftImageView = (ImageView) findViewById(R.id.leftAvatar);
        mRightImageView = (ImageView) findViewById(R.id.rightAvatar);
        mMessageText = (TextView) findViewById(R.id.message_text);
        mMessagePic = (ImageView) findViewById(R.id.message_picture);

        mLeftProgressBar = (ProgressBar) findViewById(R.id.left_status_progress);
        mRightProgressBar = (ProgressBar) findViewById(R.id.right_status_progress);
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if any of the seven columns is
     * missing, so the cursor's projection must include them all.
     */
    public void init(Cursor c, int type) {
        mIdColumn = c.getColumnIndexOrThrow("_id");
        mBodyColumn = c.getColumnIndexOrThrow("body");
        mIsInBoundColumn = c.getColumnIndexOrThrow("is_inbound");
        mSentTimeColumn = c.getColumnIndexOrThrow("sent_time");
        mReceiveTimeColumn = c.getColumnIndexOrThrow("received_time");
        mMimeTypeColumn = c.getColumnIndexOrThrow("type");
        mBuddyIdColumn = c.getColumnIndexOrThrow("sender_id");
        mType = type;
    }

    /**
     * Inbound text layout: left avatar, text bubble with the incoming background, content aligned
     * left. The name label is not set here; bindView sets it from the contact lookup.
     */
    private void setModeInText() {
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftProgressBar.setVisibility(View.GONE);
        mMessagePic.setVisibility(View.GONE);
        mMessageText.setVisibility(View.VISIBLE);
        mRightProgressBar.setVisibility(View.INVISIBLE);
        mRightImageView.setVisibility(View.GONE);
        mConentLayout.setGravity(Gravity.LEFT);
        mMessageView.setBackgroundResource(R.drawable.chatfrom_bg_normal);
    }
    
    private void setModeInImage() {
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftProgressBar.setVisibility(View.GONE);
        mMessagePic.setVisibility(View.VISIBLE);
        mMessageText.setVisibility(View.GONE);
        mRightProgressBar.setVisibility(View.INVISIBLE);
        mRightImageView.setVisibility(View.GONE);
        mConentLayout.setGravity(Gravity.LEFT);
        mMessageView.setBackgroundResource(R.drawable.chatfrom_bg_normal);
    }
    

    /**
     * Outbound modes hide the left avatar and the name and align content right with the outgoing
     * background; the left progress bar is INVISIBLE rather than GONE, so it keeps its space.
     */
    private void setModeOutText() {
        mLeftImageView.setVisibility(View.GONE);
        mLeftProgressBar.setVisibility(View.INVISIBLE);
        mMessagePic.setVisibility(View.GONE);
        mMessageText.setVisibility(View.VISIBLE);
        mRightProgressBar.setVisibility(View.GONE);
        mRightImageView.setVisibility(View.VISIBLE);
        mConentLayout.setGravity(Gravity.RIGHT);
        mNameText.setVisibility(View.GONE);
        mMessageView.setBackgroundResource(R.drawable.chatto_bg_normal);
    }

    private void setModeOutImage() {
        mLeftImageView.setVisibility(View.GONE);
        mLeftProgressBar.setVisibility(View.INVISIBLE);
        mMessagePic.setVisibility(View.VISIBLE);
        mMessageText.setVisibility(View.GONE);
        mRightProgressBar.setVisibility(View.GONE);
        mRightImageView.setVisibility(View.VISIBLE);
        mConentLayout.setGravity(Gravity.RIGHT);
        mNameText.setVisibility(View.GONE);
        mMessageView.setBackgroundResource(R.drawable.chatto_bg_normal);
    }

    /**
     * Shows the left-side progress bar; uploadEnd hides it again with INVISIBLE, and the next
     * bindView resets it to whatever the chosen mode sets.
     */
    public void updateProgress() {
        mLeftProgressBar.setVisibility(View.VISIBLE);
    }

    public void uploadEnd() {
        mLeftProgressBar.setVisibility(View.INVISIBLE);
    }

    public void bindView(Cursor cursor) {
        cursor.getLong(mIdColumn);
        // 1 marks an inbound message and 0 an outbound one; any other value matches neither branch
        // below, so only the date header changes and the views keep their earlier mode.
        int inOrOut = cursor.getInt(mIsInBoundColumn);
        String body = cursor.getString(mBodyColumn);
        // Message kind: 1 is text whose face codes become image spans, and 2 is a picture whose
        // body is a URL when inbound or a local file path when outbound. Other values leave the
        // content views as they were.
        int memiType = cursor.getInt(mMimeTypeColumn);

        long buddyId = cursor.getLong(mBuddyIdColumn);
        long dateTime = cursor.getLong(mSentTimeColumn);
        // The date header is shown for the first message and whenever the previous message is from another day
        boolean first = cursor.moveToPrevious() ? false : true;
        if(first) {
            mDateText.setVisibility(View.VISIBLE);
            
            // Messages from today use format3 and older ones use format5; both formats live in
            // DateFormatUtil.
            if (isToday(dateTime)) {
                mDateText.setText(DateFormatUtil.format3(new Date(dateTime)));
            }else {
                mDateText.setText(DateFormatUtil.format5(new Date(dateTime)));
            }
        }else{
           // The cursor now sits on the previous row, so this reads the earlier message's sent time.
           long previousTime = cursor.getLong(mSentTimeColumn);
            // For example, a message at 00:10 after one at 23:50 the evening before gets a header,
            // while two messages an hour apart on the same day hide it.
            if (!isSameDay(dateTime, previousTime)) {
                mDateText.setVisibility(View.VISIBLE);
                
                if (isToday(dateTime)) {
                    mDateText.setText(DateFormatUtil.format3(new Date(dateTime)));
                }else {
                    mDateText.setText(DateFormatUtil.format5(new Date(dateTime)));
                }
            }else {
                mDateText.setVisibility(View.GONE);
            }
           // Returns the cursor to this message's row, so the caller's cursor position is
           // unchanged after binding.
           cursor.moveToNext();
        }

        String profileUrl = null;
        String name = null;
        Cursor cur = null;
        switch (inOrOut) {
            case 1:
                // Builds a per-user URI by appending the sender id to the provider's base URI.
                Uri contactUri = ContentUris.withAppendedId(UserContentProvider.USERID_FIELD_CONTENT_URI,
                                                            buddyId);
                ContentResolver cr = mActivity.getContentResolver();
                // The contact is looked up by sender id, limited to users whose group type is 3, 4
                // or 5. If no row matches, the avatar is cleared, the name label is hidden and a log
                // line is written.
                cur = cr.query(contactUri, CONTACT_PROJECTION,
                        "groupId in ( select groupId from groups WHERE groupType in ('3','4','5') )", null, null);
                // Only the first matching row is used, even if the query returns several.
                if (cur != null && cur.moveToFirst()) {
                    profileUrl = cur.getString(0);
                    ImageDownloader imageLoader = ImageDownloader.getinstace(mActivity);
                    imageLoader.download(profileUrl, mLeftImageView);
                    name = cur.getString(1);

                    if (mType == 2) {
                        mNameText.setVisibility(View.VISIBLE);
                        mNameText.setText(name);
                    }else {
                        mNameText.setVisibility(View.GONE);
                    }
                } else {
                    mLeftImageView.setImageDrawable(null);
                    mNameText.setVisibility(View.GONE);
                    Log.e("ThreadListItem", "fetch userinfo fail.");
                }
                // Closed on both the found and not-found paths, so no cursor is left open after
                // each bind.
                if (cur != null) {
                    cur.close();
                }

                switch (memiType) {
                    case 1:
                        setModeInText();
                        SpannableString spannableString = Face.getinstance()
                                        .replaceFace(body, getResources());
                        mMessageText.setText(spannableString);
                        break;
                    case 2:
                        setModeInImage();
                        ImageDownloader imageLoader=  ImageDownloader.getinstace(mActivity);                       
                        // The body holds the picture's address, which the shared downloader loads
                        // into the message picture view.
                        imageLoader.download(body, mMessagePic);
                        break;
                }
                break;
            case 0:
                ChmobileApplication.getApplication();
                // Outbound rows always show the current user's profile picture, taken from the
                // application rather than from the provider.
                profileUrl = ChmobileApplication.fetchMyselfProfile();
                ImageDownloader imageLoader = ImageDownloader.getinstace(mActivity);
                imageLoader.download(profileUrl, mRightImageView);
                switch (memiType) {
                    case 1:
                        setModeOutText();
                        SpannableString spannableString = Face.getinstance().replaceFace(body, getResources());
                        mMessageText.setText(spannableString);
                        break;
                    case 2:
                        setModeOutImage();
                        // For sent pictures the body is a local file path, decoded synchronously
                        // on the calling thread; decodeFile returns null if the file can't be
                        // read, and that clears the picture.
                        Bitmap bitmap = BitmapFactory.decodeFile(body);
                        mMessagePic.setImageBitmap(bitmap);
                        break;
                }
                break;
        }

        // Visibility, gravity and content may all have changed, so the bubble is asked to lay out
        // again.
        mMessageView.requestLayout();
    }

    /**
     * Compares day of year and year with the current clock in the default time zone; for example,
     * 23:59 on the last day of last year is not today even when it is only a minute ago.
     */
    static boolean isToday(long time) {
        Date date = new Date(time);
        Calendar c = Calendar.getInstance();
        int today = c.get(Calendar.DAY_OF_YEAR);
        int thisYear = c.get(Calendar.YEAR);
        c.setTime(date);
        int pastDay = c.get(Calendar.DAY_OF_YEAR);
        int pastYear = c.get(Calendar.YEAR);

        return today == pastDay && thisYear == pastYear;
    }
    
    /**
     * Both times go through one Calendar in the default time zone, so the check follows local
     * midnight rather than UTC, and the order of the arguments doesn't matter.
     */
    static boolean isSameDay(long old, long newer) {
        Date date = new Date(old);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int oldDay = c.get(Calendar.DAY_OF_YEAR);
        int oldYear = c.get(Calendar.YEAR);

        Date date1 = new Date(newer);
        c.setTime(date1);
        int pastDay = c.get(Calendar.DAY_OF_YEAR);
        int pastYear = c.get(Calendar.YEAR);

        return oldDay == pastDay && oldYear == pastYear;
    }

    /**
     * The message id is captured when the listener is created, so the delete acts on that id
     * rather than on whatever row the view shows later.
     */
    private OnLongClickListener createLongListener(final long id) {
        return new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new AlertDialog.Builder(mActivity).setTitle("menu")
                                .setItems(MENUS, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only index 2 acts: it deletes the message row through
                                        // the message table URI with the captured id, and every
                                        // other choice falls to default and does nothing.
                                        switch (which) {
                                            default:
                                                break;
                                            case 2:
                                                Uri uri = ContentUris.withAppendedId(
                                                                                    Ws.MessageTable.CONTENT_URI,
                                                                                    id);
                                                mActivity.getContentResolver().delete(uri, null, null);
                                                break;
                                        }
                                    }
                                }).setCancelable(true).create().show();
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        };
    }
}
