/*
 * Input bar that stacks an inflated common_frame row above an EmoticonPanel in a vertical
 * LinearLayout, and starts hidden. The factory methods differ only in hint, button text and
 * whether the emoticon button shows. The commit button hands the raw text to OnCommitBtnClick and
 * leaves it in the field. Emoticon picks go in at the cursor. The @ button empties
 * ChmobileApplication.chooseAtIds and opens FriendgroupActivity; refreshInputView later appends
 * each pick as @name(id), the form TextUtil.doForAt turns into spans.
 */
package com.ralsarex.mobile72.js.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity_new.FriendgroupActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 通用Frame控件
 * 
 */
public class CommonFrame extends LinearLayout implements EmoticonPanel.OnEmoticonClickListener {

    private EditText mInputView;

    private Button mInsertEmoticonBtn;

    private Button mCommitBtn;

    private Button mCancelBtn;

    private Button btnAt;

    private EmoticonPanel mEmoticonPanel;

    private String hint;

    private String btnText;

    private boolean canEmoticon;

    private View frameView;

    private OnCommitBtnClick onCommitLis;

    /**
     * True while the panel is shown; the emoticon button reads it to choose between show and hide.
     */
    private boolean showEmoticonPanel;

    /**
     * Cast to Activity by clear() and hideFrame(), so the frame must be built with an Activity
     * that has a focused view.
     */
    private Context context;
    private Set<Long> setIds = new HashSet<Long>();
    private InputMethodManager imm;

    /**
     * Builds the whole view tree at once, so hint, btnText and canEmoticon must be set before
     * init() reads them.
     */
    public CommonFrame(Context context, String hint, String btnText, boolean canEmoticon) {
        super(context);
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.context = context;
        this.hint = hint;
        this.canEmoticon = canEmoticon;
        this.btnText = btnText;

        init();
    }

    public static CommonFrame createCommentFrame(Context context, OnCommitBtnClick l) {
        CommonFrame cf = new CommonFrame(context, "发表评论", "发送", true);
        cf.setOnCommitListener(l);
        return cf;
    }

    public static CommonFrame createLeaveMsgFrame(Context context, OnCommitBtnClick l) {
        CommonFrame cf = new CommonFrame(context, "", "发表", true);
        cf.setOnCommitListener(l);
        return cf;
    }

    /**
     * Share and forward frames hide the emoticon button; comment and leave-message frames show it.
     */
    public static CommonFrame createShareFrame(Context context, OnCommitBtnClick l) {
        CommonFrame cf = new CommonFrame(context, "说点什么吧...", "分享", false);
        cf.setOnCommitListener(l);
        return cf;
    }

    public static CommonFrame createForwardFrame(Context context, OnCommitBtnClick l) {
        CommonFrame cf = new CommonFrame(context, "说点什么吧...", "转发", false);
        cf.setOnCommitListener(l);
        return cf;
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Inflated without a parent, so the params set next give its size: full width, height
        // wrapped to content.
        View view = layoutInflater.inflate(R.layout.common_frame, null);
        frameView = view;
        view.setLayoutParams(lp);
        // Indexes 0 and 1 fix the order: input row on top, emoticon panel below.
        addView(view, 0);

        mEmoticonPanel = new EmoticonPanel(context);
        mEmoticonPanel.setOnEmoticonClickListener(this);
        addView(mEmoticonPanel, 1);

        // 初始化控件
        mInsertEmoticonBtn = (Button) findViewById(R.id.insert_emoticon_btn);

        // canEmoticon only controls the button; the panel is still added and showEmoticonPanel()
        // can open it.
        if (canEmoticon) {
            mInsertEmoticonBtn.setVisibility(VISIBLE);

            mInsertEmoticonBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (showEmoticonPanel) {
                        mEmoticonPanel.hide();
                    } else {
                        // The keyboard is closed before the panel opens, so the two do not show
                        // together.
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        }

                        mEmoticonPanel.show();
                    }
                    // Flips on each click; showEmoticonPanel() and hideEmoticonPanel() set it
                    // directly.
                    showEmoticonPanel = !showEmoticonPanel;
                }
            });
        } else {
            mInsertEmoticonBtn.setVisibility(GONE);
        }

        mInputView = (EditText) findViewById(R.id.commont_input);
        mInputView.setHint(hint);
        mInputView.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the input while the keyboard is active closes the panel and resets the
                // flag.
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        CommonFrame.this.hideEmoticonPanel();
                    }
                }
            }
        });

        mCommitBtn = (Button) findViewById(R.id.commit_btn);
        mCommitBtn.setText(btnText);
        mCommitBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sent without checks; clearing the field is left to the listener, for example
                // through clear() or hideFrame().
                String input = mInputView.getEditableText().toString();

                if (onCommitLis != null) {
                    onCommitLis.onCommit(input);
                }
            }
        });

        mCancelBtn = (Button) findViewById(R.id.cancel_btn);
        mCancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFrame();
            }
        });
        // Starts with the panel hidden and the frame GONE until showFrame().
        mEmoticonPanel.hide();

        setVisibility(GONE);

        btnAt = (Button) findViewById(R.id.at);
        btnAt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Emptied before the picker opens, so refreshInputView appends only the new picks.
                ChmobileApplication.chooseAtIds.clear();
                Intent intent = new Intent();
                intent.setAction("com.ralsarex.mobile72.gxchild.contacts.forat");
                intent.setClass(context, FriendgroupActivity.class);
                context.startActivity(intent);
            }
        });
    }

    /**
     * 设置监听
     * 
     * @param l
     */
    public void setOnCommitListener(OnCommitBtnClick l) {
        this.onCommitLis = l;
    }

    public void clear() {
        mEmoticonPanel.hide();
        mInputView.setText("");
        imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public boolean isShowEmoticonPanel() {
        return showEmoticonPanel;
    }

    public void showEmoticonPanel() {
        mEmoticonPanel.show();
        showEmoticonPanel = true;
    }

    public void hideEmoticonPanel() {
        mEmoticonPanel.hide();
        showEmoticonPanel = false;
    }

    public void showFrame() {

        mInputView.requestFocus();
        mInputView.setText("");
        // toggleSoftInput flips the keyboard's state, so it opens the keyboard only if it was
        // hidden; requestFocus first points it at the input.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        setVisibility(VISIBLE);

    }

    public void hideFrame() {
        mInputView.setText("");
        imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        setVisibility(GONE);
    }

    public void hideFace() {
        // Hides only the button; the panel and the flag are untouched.
        frameView.findViewById(R.id.insert_emoticon_btn).setVisibility(GONE);
    }

    @Override
    public void onEmotionItemClick(SpannableString spannableStr) {
        // Inserts at the start of the selection, so a selected range is kept and the emoticon goes
        // in front of it.
        int index = mInputView.getSelectionStart();
        Editable edit = mInputView.getEditableText();
        edit.insert(index, spannableStr);
    }

    public void setHint(String hint) {
        mInputView.setHint(hint);
    }

    public void setCommitBtn(String text) {
        mCommitBtn.setText(text);
    }

    public void refreshInputView() {
        Editable editable = mInputView.getEditableText();
        Set<Long> keyS = ChmobileApplication.chooseAtIds.keySet();
        Iterator<Long> it = keyS.iterator();
        while (it.hasNext()) {
            Long key = it.next();
            // An entry 42 → "Ann" appends "@Ann(42)" at the end of the text, not at the cursor.
            editable.append("@" + ChmobileApplication.chooseAtIds.get(key) + "(" + key + ")");
        }
        // The key set is backed by chooseAtIds, so clearing it empties the map and a second
        // refresh appends nothing.
        keyS.clear();
    }

    /**
     * 点击发送的消息事件
     */
    public interface OnCommitBtnClick {

        /**
         * Receives the text as typed in the input field.
         */
        void onCommit(String context);
    }

}
