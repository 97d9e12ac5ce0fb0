/*
 * Searches a single box. initParmas creates only the DAO and the typed adapter for the chosen box
 * and keeps a BaseSmsAdapter alias to it. search clears and refills the typed adapter on each text
 * change, using the shared alias for keywords and count. A click sends the adapter's stored row to
 * SmsDetailActivity.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.adapter.BaseSmsAdapter;
import com.ralsarex.mobile72.js.activity.adapter.FavBoxAdapter;
import com.ralsarex.mobile72.js.activity.adapter.RecvBoxAdapter;
import com.ralsarex.mobile72.js.activity.adapter.SendBoxAdapter;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.FavBoxDaoImpl;
import com.ralsarex.mobile72.js.data.dao.impl.RecvBoxDaoImpl;
import com.ralsarex.mobile72.js.data.dao.impl.SendBoxDaoImpl;

import java.io.Serializable;

/**
 * SmsActivityOld 的短信搜索：在当前箱子（"smsbox_tag" 0 收件箱 1 发件箱 2 收藏箱）本地保存的、
 * 该 "query_type" 的短信中按输入的文字（内容或联系人）查找；点一条打开 SmsDetailActivity。
 */
public class SmsSearchOldActivity extends BaseActivity2 implements AdapterView.OnItemClickListener {

    private Button back_btn, btSearchClear;
    private EditText smssearch_edit;
    private TextView searchEmptyTextView;
    private ListView listView;

    private int smsboxTag;
    private int queryType;
    private long accountid;

    private RecvBoxAdapter recvadapter;
    private SendBoxAdapter sendadapter;
    private FavBoxAdapter favadapter;
    private BaseSmsAdapter adapter;

    private RecvBoxDaoImpl recvboxdao;
    private SendBoxDaoImpl sendboxdao;
    private FavBoxDaoImpl favboxdao;

    @Override
    protected void getIntentParams() {
        // By default the received box is searched with query type 1.
        smsboxTag = getIntent().getIntExtra("smsbox_tag", 0);
        queryType = getIntent().getIntExtra("query_type", 1);
    }

    @Override
    protected void initParmas() {
        accountid = ChmobileApplication.mUser.id;
        // Only the chosen box's DAO and adapter are created; the others stay null. search must
        // therefore switch the same way: any tag but 0 or 1, for example 5, goes to the favourite
        // box in both.
        switch (smsboxTag) {
        case 0:
            recvboxdao = new RecvBoxDaoImpl(this);
            // The typed reference is used for clear and addCommentList. The base reference is used
            // for keywords, count and items.
            adapter = recvadapter = new RecvBoxAdapter(this);
            break;
        case 1:
            sendboxdao = new SendBoxDaoImpl(this);
            adapter = sendadapter = new SendBoxAdapter(this);
            break;
        default:
            favboxdao = new FavBoxDaoImpl(this);
            adapter = favadapter = new FavBoxAdapter(this);
            break;
        }
    }

    @Override
    protected void setMainView() {
        setContentView(R.layout.smssearch);
    }

    @Override
    protected void initView() {
        back_btn = (Button) findViewById(R.id.back_btn);
        btSearchClear = (Button) findViewById(R.id.btSearchClear);
        smssearch_edit = (EditText) findViewById(R.id.smssearch_edit);
        searchEmptyTextView = (TextView) findViewById(R.id.searchEmptyTextView);
        listView = (ListView) findViewById(R.id.list);
    }

    @Override
    protected void setView() {
        back_btn.setOnClickListener(this);
        btSearchClear.setOnClickListener(this);
        // Relies on initParmas having already set adapter.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        smssearch_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_btn:
            finish();
            break;
        case R.id.btSearchClear:
            // Fires afterTextChanged with "", so search empties the list.
            smssearch_edit.setText("");
            break;
        }
    }

    /**
     * Shows the box's stored messages whose content or contact contains text; an empty text shows
     * none.
     */
    private void search(String text) {
        // The adapters read their keywords as a pattern: the typed text is matched literally.
        adapter.setKeywords(text.length() > 0 ? text : null);
        // Mirrors the switch in initParmas, so only the non-null DAO and adapter are used.
        switch (smsboxTag) {
        case 0:
            // Clearing first keeps results from piling up across keystrokes; empty text leaves the
            // list empty.
            recvadapter.clear();
            if (text.length() > 0) {
                recvadapter.addCommentList(recvboxdao.search(queryType, accountid, text));
            }
            break;
        case 1:
            sendadapter.clear();
            if (text.length() > 0) {
                sendadapter.addCommentList(sendboxdao.search(queryType, accountid, text));
            }
            break;
        default:
            favadapter.clear();
            if (text.length() > 0) {
                favadapter.addCommentList(favboxdao.search(queryType, accountid, text));
            }
            break;
        }
        // getCount is read after the refill, so it reflects this search.
        searchEmptyTextView.setVisibility(text.length() > 0 && adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, SmsDetailActivity.class);
        // As SmsActivityOld: msg_type = box + 1, sms_type 1 (老信息)
        intent.putExtra("msg_type", smsboxTag + 1);
        intent.putExtra("sms_type", 1);
        // getItem returns the stored box row; it is cast to Serializable for putExtra.
        intent.putExtra("sms_detail", (Serializable) adapter.getItem(position));
        startActivity(intent);
    }
}
