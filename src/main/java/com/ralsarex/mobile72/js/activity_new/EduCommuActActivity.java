/*
 * Shows the detail of one education item whose id arrives as the long intent extra "id". onCreate
 * reads the id, binds the views, then starts GetCommActTask, which fetches the detail off the UI
 * thread. On failure onPostExecute shows a toast and closes the screen. On success it stores
 * push_content in data and fills the views through refreshView. The visit image opens
 * data.sourceLink in an external viewer, and onDestroy passes the fetch task to
 * CleanUtil.cancelTask.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.EduNewsData;
import com.ralsarex.mobile72.js.data.model.EduNewsDetailRet;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.telnenix.api.school.android.ClientException;

public class EduCommuActActivity extends BaseActivity {

    private Context context;

    /**
     * Null until a fetch succeeds; the visit click handler checks it for null because it can be
     * tapped before or without a successful load.
     */
    private EduNewsData data;

    private AsyncTask<Void, Void, EduNewsDetailRet> task;

    private ImageView ivVisit, ivPic;

    private TextView tvDetail, tvTitle, tvLink;

    private LinearLayout loadingBar;

    private Button ibBack;

    /**
     * Defaults to -1 when the starting intent has no "id" extra, and is then requested as the
     * string "-1".
     */
    private long id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_activities_detail);

        initParams();
        initView();

        // Must come after initView, because onPreExecute uses ivVisit and loadingBar; the task is
        // kept so onDestroy can cancel it.
        task = new GetCommActTask().execute();
    }

    private void initView() {
        ibBack = (Button) findViewById(R.id.back);
        ivPic = (ImageView) findViewById(R.id.act_pic);
        tvDetail = (TextView) findViewById(R.id.act_detail);
        ivVisit = (ImageView) findViewById(R.id.visit);
        tvTitle = (TextView) findViewById(R.id.title);
        tvLink = (TextView) findViewById(R.id.link);
        loadingBar = (LinearLayout)findViewById(R.id.loadingBar);
        // Starts hidden and is only shown by onPreExecute once the fetch begins.
        loadingBar.setVisibility(View.GONE);

        ibBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EduCommuActActivity.this.finish();
            }
        });

        ivVisit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (data != null && data.sourceLink != null) {
                    Intent i = new Intent("android.intent.action.VIEW");
                    Uri u = Uri.parse(data.sourceLink);
                    i.setData(u);
                    startActivity(i);
                } else {
                    Toast.makeText(context, "暂无链接", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void initParams() {
        context = this;
        id = this.getIntent().getLongExtra("id", -1);
    }

    private class GetCommActTask extends AsyncTask<Void, Void, EduNewsDetailRet> {

        @Override
        protected EduNewsDetailRet doInBackground(Void... params) {
            EduNewsDetailRet ret = null;
            try {
                // A ClientException is passed to doError and null is returned, which onPostExecute
                // treats the same as a failed result.
                ret = ChmobileApplication.client.getEduNewsDetail(context, String.valueOf(id));
            } catch (ClientException e) {
                doError(e);
            }
            return ret;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ivVisit.setEnabled(false);
            loadingBar.setVisibility(View.VISIBLE);
            // Hides the content cover (4 is View.INVISIBLE) so empty fields are not visible while
            // loading; refreshView makes it visible again.
            findViewById(R.id.sv_cover).setVisibility(4);
        }

        @Override
        protected void onPostExecute(EduNewsDetailRet result) {
            super.onPostExecute(result);
            // Any result code other than 1 counts as failure, and finishing here means the detail
            // screen is never left showing without data.
            if (result == null || result.result != 1) {
                Toast.makeText(context, "获取失败", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            ivVisit.setEnabled(true);
            loadingBar.setVisibility(View.INVISIBLE);
            // data is assigned before refreshView, which reads its fields without a null check.
            data = result.push_content;
            refreshView();
        }

    }

    public void refreshView() {
        ImageDownloader.getinstace(context).download(data.sourceImgUrl, ivPic);
        // The leading spaces indent the first line of the summary text.
        tvDetail.setText("        " + data.sourceSummary);
        tvTitle.setText(data.sourceTitle);
        tvLink.setText(data.sourceLink);
        findViewById(R.id.sv_cover).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // The task may still be running when the activity is destroyed, so it is handed to
        // CleanUtil before the base teardown.
        CleanUtil.cancelTask(task);
        super.onDestroy();
    }

}
