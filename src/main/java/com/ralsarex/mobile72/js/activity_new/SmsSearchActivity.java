/*
 * Searches live: each text change runs search, which asks the DAOs of the selected boxes for the
 * account's matching rows. It turns the rows into MsgBoxBean display rows and keeps a parallel
 * boxes list of the raw rows, then hands the beans to the adapter. A click maps the list position
 * back into boxes to open the detail screen. A keyword given at start is put into the field after
 * the text listener is attached, so the first search runs at once.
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
import com.ralsarex.mobile72.js.activity.adapter.MixedMsgBoxAdapter;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.FavBoxDaoImpl;
import com.ralsarex.mobile72.js.data.dao.impl.RecvBoxDaoImpl;
import com.ralsarex.mobile72.js.data.dao.impl.SendBoxDaoImpl;
import com.ralsarex.mobile72.js.data.model.FavBox;
import com.ralsarex.mobile72.js.data.model.RecvBox;
import com.ralsarex.mobile72.js.data.model.SendBox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 短信搜索：在本地保存的收件箱、发件箱、收藏箱中按输入的文字（内容或联系人）查找。
 * SmsListActivity 传入 "smsbox_tag"（0 收件箱 1 发件箱 2 收藏箱）和 "query_type"，只查这一个箱子；
 * SmsActivity 传入 "start_type" 和 "keyword"，三个箱子都查。点一条打开 SmsDetailActivity。
 */
public class SmsSearchActivity extends BaseActivity2 implements AdapterView.OnItemClickListener {

    /**
     * A display row. name holds the sender for received and favourite rows, and the receiver for
     * sent rows.
     */
    public static class MsgBoxBean {
        public String name;
        public String content;
        public String timeStamp;
    }

    private Button back, btSearchClear;
    private EditText smssearch_edit;
    private TextView searchEmptyTextView;
    private ListView listView;
    private MixedMsgBoxAdapter adapter;

    private RecvBoxDaoImpl recvboxdao;
    private SendBoxDaoImpl sendboxdao;
    private FavBoxDaoImpl favboxdao;

    /** 0 收件箱 1 发件箱 2 收藏箱; -1 all three. */
    private int smsboxTag;
    /** The query type the boxes' rows were stored under (SmsActivity's start_type is that too). */
    private int queryType;
    private String keyword;
    private long accountid;
    /** The RecvBox, SendBox or FavBox behind each shown MsgBoxBean, in the same order. */
    private List<Serializable> boxes = new ArrayList<Serializable>();

    @Override
    protected void getIntentParams() {
        // A missing smsbox_tag gives -1, so all three boxes are searched.
        smsboxTag = getIntent().getIntExtra("smsbox_tag", -1);
        // query_type wins; without it start_type is used, and without both, 0.
        queryType = getIntent().getIntExtra("query_type", getIntent().getIntExtra("start_type", 0));
        keyword = getIntent().getStringExtra("keyword");
    }

    @Override
    protected void initParmas() {
        // Requires a logged-in user, since mUser is read directly. Every search is limited to this
        // account's rows.
        accountid = ChmobileApplication.mUser.id;
        recvboxdao = new RecvBoxDaoImpl(this);
        sendboxdao = new SendBoxDaoImpl(this);
        favboxdao = new FavBoxDaoImpl(this);
    }

    @Override
    protected void setMainView() {
        setContentView(R.layout.v2_sms_search);
    }

    @Override
    protected void initView() {
        back = (Button) findViewById(R.id.back);
        btSearchClear = (Button) findViewById(R.id.btSearchClear);
        smssearch_edit = (EditText) findViewById(R.id.smssearch_edit);
        searchEmptyTextView = (TextView) findViewById(R.id.searchEmptyTextView);
        listView = (ListView) findViewById(R.id.list);
    }

    @Override
    protected void setView() {
        back.setOnClickListener(this);
        btSearchClear.setOnClickListener(this);
        // The adapter must exist before setText below, because setText fires afterTextChanged,
        // which calls search on the adapter.
        adapter = new MixedMsgBoxAdapter(context);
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
        // setSelection puts the cursor after the preset keyword.
        if (keyword != null) {
            smssearch_edit.setText(keyword);
            smssearch_edit.setSelection(keyword.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.btSearchClear:
            // Clearing the field fires afterTextChanged with "", which empties the list and hides
            // the empty notice.
            smssearch_edit.setText("");
            break;
        }
    }

    /**
     * Shows the stored messages whose content or contact contains text; an empty text shows none.
     */
    private void search(String text) {
        // result and boxes are filled in lockstep, received, then sent, then favourite, so row i
        // of the list is boxes.get(i).
        List<MsgBoxBean> result = new ArrayList<MsgBoxBean>();
        boxes.clear();
        if (text.length() > 0) {
            // For example, tag 1 queries only the sent box, while -1 queries all three in order.
            if (smsboxTag == -1 || smsboxTag == 0) {
                for (RecvBox r : recvboxdao.search(queryType, accountid, text)) {
                    result.add(bean(r.sendername, r.content, r.timestamp));
                    boxes.add(r);
                }
            }
            if (smsboxTag == -1 || smsboxTag == 1) {
                for (SendBox s : sendboxdao.search(queryType, accountid, text)) {
                    result.add(bean(s.receiver, s.content, s.timestamp));
                    boxes.add(s);
                }
            }
            if (smsboxTag == -1 || smsboxTag == 2) {
                for (FavBox f : favboxdao.search(queryType, accountid, text)) {
                    result.add(bean(f.sendername, f.content, f.timestamp));
                    boxes.add(f);
                }
            }
        }
        // The adapter reads its keywords as a pattern: the typed text is matched literally.
        adapter.setKeywords(text.length() > 0 ? text : null);
        adapter.setDataList(result);
        adapter.notifyDataSetChanged();
        // The empty notice shows only when something was typed and nothing matched; empty text
        // shows neither list rows nor the notice.
        searchEmptyTextView.setVisibility(text.length() > 0 && result.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static MsgBoxBean bean(String name, String content, String timeStamp) {
        MsgBoxBean bean = new MsgBoxBean();
        bean.name = name;
        bean.content = content;
        bean.timeStamp = timeStamp;
        return bean;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This assumes the adapter shows the rows in the order given to setDataList, matching
        // boxes.
        Serializable box = boxes.get(position);
        Intent intent = new Intent(context, SmsDetailActivity.class);
        // SmsDetailActivity's msg_type: 1 收件箱 2 发件箱 3 收藏箱
        intent.putExtra("msg_type", box instanceof RecvBox ? 1 : box instanceof SendBox ? 2 : 3);
        // The detail screen gets the same query type the search used.
        intent.putExtra("sms_type", queryType);
        intent.putExtra("sms_detail", box);
        startActivity(intent);
    }
}
