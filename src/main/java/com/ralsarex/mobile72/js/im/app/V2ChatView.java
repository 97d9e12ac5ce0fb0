package com.ralsarex.mobile72.js.im.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.ralsarex.mobile72.js.data.model.ChatContentWrapper;
import com.ralsarex.mobile72.js.data.model.V2Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class V2ChatView extends LinearLayout {

    public List<V2Message> chatMessagelist = new ArrayList<V2Message>();
    public BaseAdapter mMessageAdapter;

    public V2ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initChat(long buddyId, String taskId, int type) {
    }

    public void sendPhoto(File file) {
    }

    public void sendVoice(File file, int seconds) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestory() {
    }

    public static ChatContentWrapper getContentWrapper(String content) {
        return null;
    }

    public static String getContentByType(int type, String content) {
        return content;
    }
}
