/*
 * Adds to the template activity a submitTask base class. It shows a "submitting" progress dialog
 * while it runs and, on a result code of 1, reports success and closes the screen. The task held
 * in the task field is cancelled in onStop.
 */
package com.ralsarex.mobile72.js.activity.base;

import android.os.AsyncTask;

import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;

public class BasetaskActivity extends BaseActivity2  {

    protected AsyncTask<?, ?, ?> task;

    public abstract class submitTask extends AsyncTask<Void, Void, Result> {

        @Override
        protected Result doInBackground(Void... params) {
            // Returns null unless a subclass overrides it, and a null result only dismisses the
            // dialog, with no message.
            return null;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog.setMessage("正在提交...");
            mProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Result result) {
            mProgressDialog.dismiss();
            if (result != null) {
                if (result.result == 1) {
                    AlertUtil.showText(BasetaskActivity.this, "发送成功!");
                    finish();
                } else {
                    // Any other result code shows the result's desc text and leaves the screen
                    // open.
                    AlertUtil.showText(BasetaskActivity.this, result.desc);
                }
            }
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onStop() {
        // Subclasses store their running task in task so that it is cancelled here, before
        // BaseActivity2.onStop dismisses the dialog.
        CleanUtil.cancelTask(task);
        super.onStop();
    }

    public void showProgressDialog() {
        mProgressDialog.setMessage("正在提交...");
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

}
