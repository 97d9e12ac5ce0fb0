/*
 * Asks the server whether a newer app version exists and offers the download. checkversion reads
 * the installed versionCode and starts FetchUpdateTask, which calls the client's fetchupdate off
 * the UI thread. If the reply says an update exists, the reply is kept in app and a forced or
 * optional update dialog is shown, whose update button opens app.url. In background mode the check
 * shows no progress dialog, no errors and no "already latest" message, and the check task is
 * cancelled in onStop.
 */
package com.ralsarex.mobile72.js.activity.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.App;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.widget.CustomDialog;
import com.telnenix.api.school.android.ClientException;

public class CheckUpdateActivity extends BasetaskActivity{
    public static final int DIALOG_UPDATE_FORCE = 20;  //强制更新
    public static final int DIALOG_UPDATE_NOFORCE = 21;  //非强制更新
    /**
     * Set from a successful check before either dialog is shown, so update can read its url.
     */
    private App app;

    public static boolean hasChecked;

    protected AsyncTask<?, ?, ?> checktask;

    protected void checkversion(boolean isBack){
        // While a check is still running, further calls return without starting another.
        if (!CleanUtil.isAsynctaskFinished(checktask)) {
            return;
        }
        PackageManager packageManager = getPackageManager();
        String version;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    getPackageName(), 0);
            version = String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        // clientInfo is sent as province-version-clientId; with versionCode 15 it reads
        // clientInfo=JS-15- followed by the app key.
        String province = "JS";
        String clientId = getApi().APP_KEY;
        checktask = new FetchUpdateTask(isBack).execute(province  , version,clientId);
    }

    public class FetchUpdateTask extends AsyncTask<String, Void, App> {

        boolean background;

        public FetchUpdateTask(boolean background) {
            this.background = background;
        }

        @Override
        protected App doInBackground(String... params) {
            App app = null;
            String province = params[0];
            String version = params[1];
            String clientId = params[2];
            try {
                app = ChmobileApplication.client.fetchupdate(CheckUpdateActivity.this, "clientInfo=" + province + "-" + version + "-" + clientId);
                if(app!=null){
                    Log.i("*************", app.forceupdate+"");
                }
            } catch (ClientException e) {
                // Errors in a background check are dropped; otherwise doError shows them, posting
                // to the UI thread because this runs on the worker thread.
                if (!background) {
                    doError(e);
                }
            }
            return app;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!background) {
                mProgressDialog.setMessage("正在检查...");
                mProgressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(App result) {
            super.onPostExecute(result);
            // Dismissed in every case, including background checks where the dialog was never
            // shown.
            mProgressDialog.dismiss();
            if (result != null && result.update) {
                app = result;
                // forceupdate is compared after trimming, so " 1 " forces the update, while "0",
                // any other text or null gives the optional dialog.
                if (result.forceupdate != null && result.forceupdate.trim().equals("1")) {
                    // showDialog builds each dialog through onCreateDialog the first time and
                    // reuses it afterwards.
                    showDialog(DIALOG_UPDATE_FORCE);
                } else {
                    showDialog(DIALOG_UPDATE_NOFORCE);
                }
            } else {
                if (!background)
                    AlertUtil.showText(CheckUpdateActivity.this, "已经是最新版本");
            }
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_UPDATE_FORCE:
                dialog = new CustomDialog(this);
                ((CustomDialog) dialog).setCustomTitle("系统提示")
                        .setMessage("发现新版本,您需要更新后才能使用！")
                        .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                update();
                            }
                        }).setNegativeButton("退出程序", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        System.exit(0);
                    }
                });
                ((CustomDialog) dialog).setCancelable(false);
                // The dialog is not cancelable, so the back key cannot dismiss it: the user must
                // update or quit, and quitting finishes the activity and ends the process with
                // System.exit.
                return dialog;
            case DIALOG_UPDATE_NOFORCE:
                dialog = new CustomDialog(this);
                ((CustomDialog) dialog).setCustomTitle("系统提示")
                        .setMessage("发现新版本,您需要更新吗?")
                        .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                update();
                            }
                        }).setNegativeButton("稍候再说", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                return dialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The check is cancelled after super.onStop, which has already cancelled task and
        // dismissed the progress dialog.
        CleanUtil.cancelTask(checktask);
    }

    private void update() {
        // Opens the download url from the last update reply in whichever app handles ACTION_VIEW
        // for it.
        Uri uri = Uri.parse(app.url);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

}
