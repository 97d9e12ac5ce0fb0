/*
 * Lists the locally stored SMS drafts of the current user for one start_type, newest first, in a
 * pull-to-refresh list. initParmas loads the drafts through SmsDraftDaoImpl and initView finds the
 * list, so both must run before setView builds the adapter from them. List positions are one ahead
 * of draft indexes, which is why position 0 is ignored. Tapping a draft opens WriteSmsActivity
 * with it. A long press asks before deleting the row from storage and from the shared drafts list.
 * Pulling down re-queries, and the clear button deletes every draft for this account and
 * start_type, then closes the screen.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.adapter.SmsDraftAdapter;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.SmsDraftDaoImpl;
import com.ralsarex.mobile72.js.data.model.SmsDraft;
import com.ralsarex.mobile72.js.widget.PullToRefreshBase;
import com.ralsarex.mobile72.js.widget.PullToRefreshListView;

import java.util.List;

/** 
 * 短信草稿列表
 */
public class SmsDraftActivity extends BaseActivity2 {
    
    private SmsDraftDaoImpl daoImpl;
    private List<SmsDraft> drafts;
    private PullToRefreshListView pullToRefreshListView;
    
    private ListView  lvDrafts;
    private SmsDraftAdapter adapter;
    /**
     * Comes from the "start_type" extra, -1 when absent, and limits every query and the clear
     * statement.
     */
    private int startType;
    
    /**
     * Index into drafts chosen by a long press and read later by the delete confirmation handler.
     */
    private int deletePos;

    private AdapterView.OnItemClickListener onDraftListItemClickListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position n maps to drafts index n - 1; position 0 is not a draft row.
            if(position != 0) {
                startActivity(new Intent(context, WriteSmsActivity.class)
                    .putExtra("draft", drafts.get(position - 1)));
            }
        }
    };
    
    private PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener() {
        
        @Override
        public void onRefresh() {
            //根据当前的短信类型查询
            drafts = daoImpl.find(null, "account=" + ChmobileApplication.mUser.id + " and start_type=" + startType + " Order By time_stamp desc", null, null, null, null, null);
            adapter.setDraftList(drafts);
            adapter.notifyDataSetChanged();
            // Ends the pull-to-refresh state once the new list is in place.
            pullToRefreshListView.onRefreshComplete();
        }
    };
    
    private AdapterView.OnItemLongClickListener onDraftListItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
            
            if(position != 0) {
                // Example: a long press on position 3 marks drafts index 2 for deletion.
                deletePos = position - 1;
                showDeleteDialog();
            }
            // Returning true consumes the long press, even on position 0, so no click is also
            // delivered.
            return true;
        }
    };
    
    private void showDeleteDialog() {
        new AlertDialog.Builder(this)
            .setTitle("提示")
            .setMessage("是否删除该草稿？")
            .setNegativeButton("取消", dialogOnclickListener)
            .setPositiveButton("确定", dialogOnclickListener)
            .create()
            .show();
    }

    private DialogInterface.OnClickListener dialogOnclickListener = new DialogInterface.OnClickListener() {
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            switch (which) {
                // Only the confirm button deletes; cancel just closes the dialog.
                case DialogInterface.BUTTON_POSITIVE :
                    // Removes the row by its _id first, then drops the same entry from the
                    // in-memory list so the indexes keep matching the rows shown.
                    daoImpl.delete(drafts.get(deletePos).get_id());
                    drafts.remove(deletePos);
                    adapter.notifyDataSetChanged();
                    break;

                default :
                    break;
            }
        }
    };

    @Override
    protected void setMainView() {
        setContentView(R.layout.v2_sms_draft);
    }
    
    @Override
    protected void initParmas() {
        // -1 is used when the caller gave no start_type, and it is still passed to the query.
        startType = getIntent().getIntExtra("start_type", -1);
        daoImpl = new SmsDraftDaoImpl(context);
        //根据当前的短信类型查询
        drafts = daoImpl.find(null, "account=" + ChmobileApplication.mUser.id + " and start_type=" + startType + " Order By time_stamp desc", null, null, null, null, null);
    }

    @Override
    protected void initView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        pullToRefreshListView.setOnRefreshListener(onRefreshListener);
        lvDrafts = pullToRefreshListView.getRefreshableView();
    }

    @Override
    protected void setView() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.clear).setOnClickListener(this);
        adapter = new SmsDraftAdapter(context, drafts);
        lvDrafts.setAdapter(adapter);
        lvDrafts.setOnItemClickListener(onDraftListItemClickListener);
        lvDrafts.setOnItemLongClickListener(onDraftListItemLongClickListener);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.back) {
            finish();
        } else if(v.getId() == R.id.clear) {
            //清空草稿
            daoImpl.execSql("delete from sms_draft where account=" + ChmobileApplication.mUser.id + " and start_type=" + startType, null);
            finish();
        }
    }

}
