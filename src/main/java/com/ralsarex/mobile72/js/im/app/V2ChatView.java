package com.ralsarex.mobile72.js.im.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.adapter.MoodAdapter;
import com.ralsarex.mobile72.js.activity_new.ChatOnetoOneActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.V2ContacksDaoImpl;
import com.ralsarex.mobile72.js.data.model.ChatContentWrapper;
import com.ralsarex.mobile72.js.data.model.V2Contacks;
import com.ralsarex.mobile72.js.data.model.V2Message;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.util.Face;
import com.ralsarex.mobile72.js.util.JsonUtils;
import com.telnenix.api.school.android.ClientException;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The one-to-one chat inside ChatOnetoOneActivity (layout v2_chatview): the contact's name, the
 * conversation read from the server, and the input bar — text with emoticons, a picture (taken
 * or picked by the activity's chosePhoto) or a voice clip (recorded by the activity while btnTalk
 * is held). Everything is sent over HTTP (Mobile72Client.sendMessage); the contact's messages
 * come in by XMPP (IMChatService) and the activity appends them to chatMessagelist.
 */
public class V2ChatView extends LinearLayout {

    /** Rows less than a minute after the one before show no time of their own. */
    private static final long SHOW_TIME_STAMP_INTERVAL = 1 * 60 * 1000;

    /**
     * Only page 1 of this size is loaded: the latest 20 messages.
     */
    private static final int HISTORY_PAGE_SIZE = 20;

    /**
     * Oldest first; the activity appends incoming rows to it directly.
     */
    public List<V2Message> chatMessagelist = new ArrayList<V2Message>();

    public BaseAdapter mMessageAdapter;

    private ChatOnetoOneActivity mScreen;

    private TextView mTitleText;

    private Button mBackButton;

    private ListView mHistoryListView;

    private EditText mEditInputView;

    private TextView mTalkButton;

    private Button mSendButton;

    private Button mVoiceSwitch;

    private Button mShowSmiles;

    private Button mShowPhoto;

    private GridView mSmileGrid;

    private long mBuddyId;

    /**
     * Null until HistoryTask asks the server; SendTask reads it as it stands when it runs.
     */
    private String mTaskId;

    private int mType;

    private HistoryTask mHistoryTask;

    /**
     * The hosting Context has to be a ChatOnetoOneActivity, or the cast throws ClassCastException.
     */
    public V2ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScreen = (ChatOnetoOneActivity) context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitleText = (TextView) findViewById(R.id.title_text);
        mBackButton = (Button) findViewById(R.id.back_button);
        mHistoryListView = (ListView) findViewById(R.id.history);
        mEditInputView = (EditText) findViewById(R.id.edtInput);
        mTalkButton = (TextView) findViewById(R.id.btnTalk);
        mSendButton = (Button) findViewById(R.id.btnSend);
        mVoiceSwitch = (Button) findViewById(R.id.ivmicro);
        mShowSmiles = (Button) findViewById(R.id.ivSmilesPanel);
        mShowPhoto = (Button) findViewById(R.id.ivChosePhoto);
        mSmileGrid = (GridView) findViewById(R.id.gridViewSmile);

        mMessageAdapter = new MessageAdapter();
        mHistoryListView.setAdapter(mMessageAdapter);

        mSmileGrid.setAdapter(new MoodAdapter(getContext(), 2));
        mSmileGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code "(#name)" goes into the text, drawn as its picture; the row shows it
                // the same way (V2MessageView, Face.replaceFace).
                String name = Face.getinstance().imagename[position];
                mEditInputView.append(Face.getinstance().replaceFace(name, getResources()));
            }
        });
        mBackButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mScreen.finish();
            }
        });
        mSendButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                sendMessage();
            }
        });
        mShowSmiles.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                closeSoftKeyboard();
                // The keyboard closes first so it and the emoticon grid are not up together.
                mSmileGrid.setVisibility(mSmileGrid.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        mShowPhoto.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showPhotoChoise();
            }
        });
        mVoiceSwitch.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Voice: the activity records while btnTalk is held. Text: the input and send.
                boolean voice = mTalkButton.getVisibility() != VISIBLE;
                closeSoftKeyboard();
                mSmileGrid.setVisibility(GONE);
                mTalkButton.setVisibility(voice ? VISIBLE : GONE);
                mEditInputView.setVisibility(voice ? GONE : VISIBLE);
                mSendButton.setVisibility(voice ? GONE : VISIBLE);
                // The label names the mode a click leads to.
                mVoiceSwitch.setText(voice ? "键盘" : "语音");
            }
        });
    }

    /**
     * Shows the chat with buddyId in the server's session taskId and loads its history. The
     * notification of IMChatService gives no taskId: the session is then asked for first.
     */
    public void initChat(long buddyId, String taskId, int type) {
        mBuddyId = buddyId;
        mTaskId = taskId;
        mType = type;
        // An uncached contact leaves the layout's title as it is.
        V2Contacks contack = new V2ContacksDaoImpl(getContext()).getContackByUserid(buddyId);
        if (contack != null) {
            mTitleText.setText(contack.nickname);
        }
        mHistoryTask = new HistoryTask();
        mHistoryTask.execute();
    }

    /** Text and emoticons, wrapped with the sender's name (see getContentWrapper). */
    private void sendMessage() {
        String text = mEditInputView.getText().toString();
        // Only an empty input is skipped; spaces alone are still sent.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ChatContentWrapper wrapper = new ChatContentWrapper();
        wrapper.name = ChmobileApplication.mUser.nickname;
        wrapper.content = text;
        String content = JsonUtils.toJson(wrapper, ChatContentWrapper.class);
        // The row shows at once and the input clears before the server answers.
        V2Message message = addOutgoing(1);
        message.sendContents = content;
        mEditInputView.setText("");
        // Text goes as content with no path; pictures and voice go the other way.
        new SendTask(message, content, null).execute();
    }

    /** The server stores the picture and gives back its paths as the content. */
    public void sendPhoto(File file) {
        V2Message message = addOutgoing(2);
        new SendTask(message, null, file.getPath()).execute();
    }

    /**
     * The server stores the clip and gives back "<path>#<seconds>" as the content; until then the
     * row shows the length only.
     */
    public void sendVoice(File file, int seconds) {
        V2Message message = addOutgoing(3);
        message.voiceLength = String.valueOf(seconds);
        // "#5" for a five-second clip: the "<path>#<seconds>" shape with the path still empty.
        message.sendContents = "#" + seconds;
        new SendTask(message, null, file.getPath()).execute();
    }

    /** The activity hands on its lifecycle; the chat only has its history load to stop. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestory() {
        CleanUtil.cancelTask(mHistoryTask);
    }

    /**
     * content is a message's stored content: the JSON {"name": sender, "content": text} of a text,
     * or anything else as it stands (a picture's or a clip's paths), which gives name null.
     */
    public static ChatContentWrapper getContentWrapper(String content) {
        ChatContentWrapper wrapper = JsonUtils.fromJson(content, new TypeToken<ChatContentWrapper>() {
        });
        // When JsonUtils yields no wrapper or no content, the raw string becomes the content, name
        // null.
        if (wrapper == null || wrapper.content == null) {
            wrapper = new ChatContentWrapper();
            wrapper.content = content;
        }
        return wrapper;
    }

    /** The line shown for a message in the message list and the notification. */
    public static String getContentByType(int type, String content) {
        // 1 and any unknown type show the content as it is.
        switch (type) {
        case 2:
            return "[图片]";
        case 3:
            return "[语音]";
        default:
            return content;
        }
    }

    /** A row of mine, shown at once with its progress mark until the server has it. */
    private V2Message addOutgoing(int type) {
        V2Message message = new V2Message();
        // My id as text, as received rows carry theirs.
        message.fromUserId = String.valueOf(ChmobileApplication.fetchMyselfId());
        message.type = String.valueOf(type);
        // format2 is what parse2 in setTimeFlag reads back.
        message.sendTime = DateFormatUtil.format2(new Date());
        message.sendFlag = 1;
        // Compared with the last row before this one joins the list.
        setTimeFlag(message, chatMessagelist.isEmpty() ? null : chatMessagelist.get(chatMessagelist.size() - 1));
        chatMessagelist.add(message);
        mMessageAdapter.notifyDataSetChanged();
        return message;
    }

    private static void setTimeFlag(V2Message message, V2Message before) {
        Date time = message.sendTime == null ? null : DateFormatUtil.parse2(message.sendTime);
        Date last = before == null || before.sendTime == null ? null : DateFormatUtil.parse2(before.sendTime);
        // Strictly over 60000 ms: 10:00:00 then 10:01:00 hides the time, 10:01:01 shows it. A
        // missing time on either side shows it.
        boolean show = time == null || last == null || time.getTime() - last.getTime() > SHOW_TIME_STAMP_INTERVAL;
        message.timeFlag = show ? "1" : "2";
    }

    private void closeSoftKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) mScreen.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mEditInputView.getWindowToken(), 0);
    }

    private void showPhotoChoise() {
        closeSoftKeyboard();
        new AlertDialog.Builder(mScreen).setItems(new String[] { "本地相册", "手机拍照" },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 0 the gallery, 1 the camera, as chosePhoto takes them.
                        mScreen.chosePhoto(which);
                    }
                }).show();
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return chatMessagelist.size();
        }

        @Override
        public Object getItem(int position) {
            return chatMessagelist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position as id: ids shift when history goes in at the front.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only v2_message_item is inflated here, so the cast on a reused view holds as long as
            // that layout's root is a V2MessageView.
            V2MessageView view = (V2MessageView) convertView;
            if (view == null) {
                // Inflated against parent for its layout params, but not attached; the list adds
                // it.
                view = (V2MessageView) LayoutInflater.from(mScreen).inflate(R.layout.v2_message_item, parent, false);
            }
            view.sendParam(mScreen, mBuddyId, ChmobileApplication.fetchMyselfId(), true);
            view.bindView(chatMessagelist, mType, position);
            return view;
        }
    }

    /** The latest page of the session, put before whatever came in or went out meanwhile. */
    private class HistoryTask extends AsyncTask<Void, Void, List<V2Message>> {

        @Override
        protected List<V2Message> doInBackground(Void... params) {
            try {
                // Looked up once; later sends reuse it.
                if (mTaskId == null) {
                    mTaskId = ChmobileApplication.client.getClusterInfo(getContext(),
                            String.valueOf(mBuddyId), String.valueOf(mType)).taskId;
                }
                return ChmobileApplication.client.getHistoryMessage(getContext(), mTaskId, 1, HISTORY_PAGE_SIZE);
            } catch (ClientException e) {
                mScreen.doError(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<V2Message> result) {
            // null after an error: rows already in the list stay as they are.
            if (result == null) {
                return;
            }
            // History goes in front, so rows sent or received meanwhile stay after it.
            chatMessagelist.addAll(0, result);
            // Every flag is redone: the first row after the history now has a predecessor.
            for (int i = 0; i < chatMessagelist.size(); i++) {
                setTimeFlag(chatMessagelist.get(i), i == 0 ? null : chatMessagelist.get(i - 1));
            }
            mMessageAdapter.notifyDataSetChanged();
        }
    }

    /** Posts one message; the server's copy then gives the row its content and time. */
    private class SendTask extends AsyncTask<Void, Void, V2Message> {

        private final V2Message message;

        private final String content;

        private final String path;

        SendTask(V2Message message, String content, String path) {
            this.message = message;
            this.content = content;
            this.path = path;
        }

        @Override
        protected V2Message doInBackground(Void... params) {
            try {
                // type was set from an int by addOutgoing, so parseInt succeeds here.
                return ChmobileApplication.client.sendMessage(getContext(), mTaskId, String.valueOf(mBuddyId),
                        Integer.parseInt(message.type), content, path, message.voiceLength);
            } catch (ClientException e) {
                // No doError here; the failure shows only as a toast.
                return null;
            }
        }

        @Override
        protected void onPostExecute(V2Message result) {
            // The progress mark clears whether or not the send went through.
            message.sendFlag = 0;
            if (result != null) {
                // The server's content replaces the local one: "#5" becomes "<path>#5". timeFlag
                // stays as computed from the local time.
                message.sendContents = result.sendContents;
                message.sendTime = result.sendTime;
            } else {
                // The failed row stays in the list.
                Toast.makeText(mScreen, "发送失败", Toast.LENGTH_SHORT).show();
            }
            mMessageAdapter.notifyDataSetChanged();
        }
    }
}
