/*
 * Settings screen that loads the signed-in user, the phone-number display flag and the unread
 * message-center count on background tasks, then fills the profile header, class label, badge and
 * switches from their results. setView starts those tasks and wires the rows, while field state
 * such as user, isDisplayTel and shareMessage is shared between the tasks, the click handlers and
 * the lifecycle callbacks. The message switch lives only in a private SharedPreferences file,
 * whereas the phone switch round-trips to the server and changes only after the server confirms.
 * Sharing goes through an action sheet whose choice lands in onClickActionSheet, and logout
 * removes the cached token and user files before handing over to the login screen.
 */
package com.ralsarex.mobile72.js.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.activity_new.AboutActivity;
import com.ralsarex.mobile72.js.activity_new.ChangeClazzActivity;
import com.ralsarex.mobile72.js.activity_new.FeedBackActivity;
import com.ralsarex.mobile72.js.activity_new.MyUserInfoActivity;
import com.ralsarex.mobile72.js.activity_new.XxzxMainActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.Clazz;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.data.model.XxzxMsgNum;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.FileUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.widget.ActionSheet;
import com.ralsarex.mobile72.js.widget.CustomDialog;
import com.ralsarex.mobile72.js.widget.CustomDialogBase;
import com.ralsarex.mobile72.js.widget.ShareFriendDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.telnenix.api.school.android.ClientException;

/**
 * Acts as both the selection listener and the cancel listener for the share sheet opened from
 * shareLayout.
 */
public class SettingFragment extends BaseFragment implements ActionSheet.OnActionSheetSelected,
        DialogInterface.OnCancelListener {
    private RelativeLayout infoLayout;

    private TextView nicknameTextView;
    private TextView typeTextView;
    private ImageView iconImageView;

    private ImageView setMsgImageView;
    private ImageView setTelImageView;
    private Button exitButton;
    private RelativeLayout shareLayout;
    private RelativeLayout aboutLayout;
    private TextView tv_xxzx_unRead;

    private TextView changeClassTextView;
    private TextView classTextView;
    private RelativeLayout changeClassLayout;

    // 记录登陆用户信息
    private User user;

    /**
     * Server flag for whether the phone number is shown: 0 draws v2_on, any other value v2_off. It
     * stays 0 until GetTelStateTask returns, and only the two tel tasks change it.
     */
    private int isDisplayTel;

    /**
     * Kept in a field so onStop can cancel it, onResume can start a replacement and onDestroy can
     * pass it to CleanUtil.cancelTask.
     */
    private GetUserTask getUserTask;
    private GetMessageCenterCountTask getMessageCenterCountTask;

    private HomeReceiver homereceiver;

    /**
     * Key and file name of the private SharedPreferences holding the message switch; when the key
     * is absent, defaultStatusIsSend (true) applies, so a fresh install shows the switch on.
     */
    private String spKey = "is_send_message";
    private String spFileName = "sp_is_send_message";

    private SharedPreferences sp;

    private boolean defaultStatusIsSend = true;

    /**
     * Fallback share text; GetShareContentTask overwrites it with server content, and the WeChat
     * dialog, SMS and email intents all read it at the moment they are opened.
     */
    private String shareMessage = "分享内容。";

    @Override
    public void onStop() {
        super.onStop();
        // Only a running user task is cancelled; onResume then sees isCancelled and starts a fresh
        // GetUserTask, since an AsyncTask instance cannot be executed a second time.
        if (getUserTask != null && getUserTask.getStatus() == AsyncTask.Status.RUNNING) {
            getUserTask.cancel(true);
        }
    }

    /**
     * Reads the phone display flag once from setView. Any exception, or a null from getNumState,
     * gives null and leaves both the icon and isDisplayTel untouched.
     */
    public class GetTelStateTask extends AsyncTask<Void, Void, Result> {

        public GetTelStateTask() {
        }

        /*
         * 运行在UI线程中,在调用doInBackground()之前执行
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /*
         * 后台运行的方法,可以运行非UI线程,可以执行耗时的方法
         */
        @Override
        protected Result doInBackground(Void... params) {

            Result result = null;
            try {
                result = ChmobileApplication.client
                        .getNumState(SettingFragment.this.getActivity()
                                .getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /*
         * 运行在ui线程中,在doInBackground()执行完毕后
         */
        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result != null) {
                // Stored so SetTelStateTask can later send its opposite.
                isDisplayTel = result.result;
                if (isDisplayTel == 0) {
                    setTelImageView.setImageResource(R.drawable.v2_on);
                } else {
                    setTelImageView.setImageResource(R.drawable.v2_off);
                }
            }
        }
    }

    /**
     * Flips the flag on the server: it sends the opposite of isDisplayTel and, only if the reply's
     * result is 0, flips the local copy too. Example: isDisplayTel 1 sends 0; a reply of 0 sets
     * isDisplayTel to 0 and draws v2_on. A failed call or a nonzero result keeps the old icon.
     */
    public class SetTelStateTask extends AsyncTask<Void, Void, Result> {

        public SetTelStateTask() {
        }

        /*
         * 运行在UI线程中,在调用doInBackground()之前执行
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /*
         * 后台运行的方法,可以运行非UI线程,可以执行耗时的方法
         */
        @Override
        protected Result doInBackground(Void... params) {
            Result result = null;
            try {
                result = ChmobileApplication.client
                        .setNumState(
                                SettingFragment.this.getActivity(),
                                (isDisplayTel == 1) ? 0 : 1);
            } catch (ClientException e) {
                e.printStackTrace();
            }
            return result;
        }

        /*
         * 运行在ui线程中,在doInBackground()执行完毕后
         */
        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result != null && result.result == 0) {
                isDisplayTel = (isDisplayTel == 1) ? 0 : 1;
                if (isDisplayTel == 0) {
                    setTelImageView.setImageResource(R.drawable.v2_on);
                } else {
                    setTelImageView.setImageResource(R.drawable.v2_off);
                }
            }
        }
    }

    /**
     * Cancelling the share sheet needs no action.
     */
    @Override
    public void onCancel(DialogInterface arg0) {
    }

    /**
     * Created and registered in setView; the WeChat branch of onClickActionSheet uses it, so it
     * depends on setView having run.
     */
    public IWXAPI api;

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the user load only if onStop cancelled it; a task that finished normally is not
        // run again.
        if (getUserTask != null && getUserTask.isCancelled()) {
            getUserTask = new GetUserTask();
            getUserTask.execute();
        }
        // Rebuilds the label from BaseActivity2.classIndex on each resume, so a change to that
        // index made while another screen was in front shows here; the text is the school name, a
        // space, then the class name, and classIndex must be a valid index into user.clazz because
        // only an empty list is guarded.
        if (user != null && user.clazz.size() > 0) {
            Clazz def_clazz = user.clazz.get(BaseActivity2.classIndex);
            String str = def_clazz.school.name + " " + def_clazz.name;
            changeClassTextView.setText(str);
            classTextView.setText(str);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v2_setting_layout, container,
                false);
        return view;
    }

    @Override
    protected void initView() {

        nicknameTextView = (TextView) findViewById(R.id.nicknameTextView);
        typeTextView = (TextView) findViewById(R.id.typeTextView);
        iconImageView = (ImageView) findViewById(R.id.iconImageView);
        setTelImageView = (ImageView) findViewById(R.id.setTelImageView);
        setMsgImageView = (ImageView) findViewById(R.id.setMsgImageView);
        exitButton = (Button) findViewById(R.id.exitButton);
        shareLayout = (RelativeLayout) findViewById(R.id.shareLayout);
        aboutLayout = (RelativeLayout) findViewById(R.id.aboutLayout);
        infoLayout = (RelativeLayout) findViewById(R.id.infoLayout);
        changeClassTextView = (TextView) findViewById(R.id.changeClassTextView);
        classTextView = (TextView) findViewById(R.id.classTextView);
        changeClassLayout = (RelativeLayout) findViewById(R.id.changeClassLayout);
        tv_xxzx_unRead = (TextView) findViewById(R.id.tv_xxzx_unRead);
        // sp must be set here because setView and the message switch read it.
        sp = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
    }

    @Override
    protected void setView() {
        // Example: with no stored value, isSend is true and v2_on is shown.
        boolean isSend = sp.getBoolean(spKey, defaultStatusIsSend);
        if (isSend) {
            setMsgImageView.setImageResource(R.drawable.v2_on);
        } else {
            setMsgImageView.setImageResource(R.drawable.v2_off);
        }

        // Four background loads start here in this order but finish independently; each updates
        // only its own views or fields.
        new GetShareContentTask().execute();

        new GetTelStateTask().execute();

        getUserTask = new GetUserTask();
        getUserTask.execute();

        getMessageCenterCountTask = new GetMessageCenterCountTask();
        getMessageCenterCountTask.execute();

        setMsgImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The toggle reads the stored value rather than the icon: stored true writes false
                // and shows v2_off. commit writes synchronously, so the next tap already sees the
                // new value.
                boolean isSend = sp.getBoolean(spKey, defaultStatusIsSend);
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean(spKey, !isSend);
                edit.commit();
                int onOrOffRes = isSend ? R.drawable.v2_off : R.drawable.v2_on;
                setMsgImageView.setImageResource(onOrOffRes);
            }
        });

        setTelImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap starts a new task; the icon changes only after the server confirms.
                new SetTelStateTask().execute();
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.i("TAG", "exitButton click");
                new CustomDialog(getActivity()).setCustomTitle("注销登录")
                        .setMessage("您确认要退出当前账号吗?")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // 清除掉缓存文件
                                FileUtil.deleteFile(getActivity().getFilesDir()
                                        + "/token");
                                FileUtil.deleteFile(getActivity().getFilesDir()
                                        + "/user");

                                ChmobileApplication.mUser = null;// 重要
                                Intent login = new Intent(
                                        "com.ralsarex.mobile72.gxchild.login");
                                startActivity(login);
                                getActivity().finish();

                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new sheet is built on each tap; the chosen item comes back through
                // onClickActionSheet.
                ShareFriendDialog dialog = new ShareFriendDialog();
                dialog.showSheet(getActivity(), SettingFragment.this,
                        SettingFragment.this);
            }
        });

        aboutLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
            }
        });
        infoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),
                        MyUserInfoActivity.class));
            }
        });

        findViewById(R.id.helpLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, FeedBackActivity.class));
            }
        });

        findViewById(R.id.messageLayout).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The badge is hidden at once on tap; only GetMessageCenterCountTask,
                        // started from setView, shows it again.
                        tv_xxzx_unRead.setVisibility(View.GONE);
                        startActivity(new Intent(context,
                                XxzxMainActivity.class));

                    }
                });

        // Registered on the host activity here and unregistered in onDestroyView, so those two
        // calls must stay paired; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        homereceiver = new HomeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralsarex.mobile72.gxchild.changeavatar");
        getActivity().registerReceiver(homereceiver, filter);

        // registerApp's result is only logged; a false result does not stop later share attempts.
        api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
        boolean b = api.registerApp("YOUR_WX_APP_ID");
        Log.i("TAG", "registerApp:" + (b ? "true" : "false"));
    }

    @Override
    public void onClickActionSheet(int whichButton, Object param) {
        // Sheet choices: WEIXIN opens an editable text dialog, SINA only shows a toast, and SMS
        // and EMAIL hand shareMessage to system intents.
        switch (whichButton) {
            case ShareFriendDialog.WEIXIN: {
                // Without WeChat installed, a toast is shown and no dialog opens.
                if (!api.isWXAppInstalled()) {
                    Toast.makeText(context, "没有安装微信!", Toast.LENGTH_SHORT).show();
                    break;
                }
                final CustomDialogBase weixindialog = new CustomDialogBase(
                        context, R.style.customDialog);
                View v = LayoutInflater.from(context).inflate(
                        R.layout.v2_share_dialog, null);
                weixindialog.setContentView(v);
                final EditText shareEditText = (EditText) v
                        .findViewById(R.id.shareEditText);
                // The dialog is prefilled with shareMessage as it stands now; edits stay in the
                // dialog and do not change the field.
                shareEditText.setText(shareMessage);
                Button shareButton = (Button) v.findViewById(R.id.shareButton);
                Button cancelButton = (Button) v
                        .findViewById(R.id.cancelButton);
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        weixindialog.dismiss();
                    }
                });
                shareButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String text = shareEditText.getText().toString();
                        // Empty text sends nothing and leaves the dialog open.
                        if (text == null || text.length() == 0) {
                            return;
                        }
                        // 初始化一个WXTextObject对象
                        WXTextObject textObj = new WXTextObject();
                        textObj.text = text;

                        // 用WXTextObject对象初始化一个WXMediaMessage对象
                        WXMediaMessage msg = new WXMediaMessage();
                        msg.mediaObject = textObj;
                        msg.description = text;

                        // 构造一个Req
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = String.valueOf(System
                                .currentTimeMillis()); // transaction字段用于唯一标识一个请求
                        req.message = msg;
                        // 朋友圈
                        req.scene = 1;
                        // 调用api接口发送数据到微信
                        boolean b = api.sendReq(req);
                        Log.i("TAG", "sendReq:" + (b ? "true" : "false"));
                        weixindialog.dismiss();
                    }
                });
                weixindialog.show();
            }
            break;
            case ShareFriendDialog.SINA:
                // 新浪微博
                Toast.makeText(getActivity(), "新浪分享", Toast.LENGTH_LONG).show();
                break;
            case ShareFriendDialog.SMS: {
                // smsto: with no number opens the messaging app with no recipient filled in, and
                // sms_body prefills the text.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri
                        .parse("smsto:"));
                sendIntent.putExtra("sms_body", shareMessage);
                startActivity(sendIntent);
            }
            break;
            case ShareFriendDialog.EMAIL: {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                emailIntent.setType("text/plain");
                // The chooser offers every app that accepts text/plain, not just mail clients.
                startActivity(Intent.createChooser(emailIntent, "选择邮件软件"));
            }
            break;
        }
    }

    /**
     * Replaces shareMessage with the server's share text fetched with the "weibo" key; there is no
     * onPostExecute, so a share opened before it finishes uses the earlier text.
     */
    public class GetShareContentTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            shareMessage = context.getApi().getShareContent(context, "weibo");
            return null;
        }
    }

    /**
     * Any exception is swallowed and gives null, which leaves the badge as it was.
     */
    private class GetMessageCenterCountTask extends
            AsyncTask<Void, Void, XxzxMsgNum> {
        @Override
        protected XxzxMsgNum doInBackground(Void... arg0) {
            XxzxMsgNum xxzxNum = null;
            try {
                xxzxNum = context.getApi().getMsgNotReadXxzx(context);
            } catch (Exception e) {
            }
            return xxzxNum;
        }

        @Override
        protected void onPostExecute(XxzxMsgNum result) {
            super.onPostExecute(result);
            if (result != null) {
                // Badge rule: 1 to 99 shows the number, 100 or more shows 99+, and 0 or less hides
                // it; for example 7 shows 7 and 150 shows 99+.
                if (result.unread_count > 0 && result.unread_count < 100) {
                    tv_xxzx_unRead.setVisibility(View.VISIBLE);
                    tv_xxzx_unRead.setText(Integer.toString(result.unread_count));
                } else if (result.unread_count >= 100) {
                    tv_xxzx_unRead.setVisibility(View.VISIBLE);
                    tv_xxzx_unRead.setText("99+");
                } else {
                    tv_xxzx_unRead.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Loads the user into the shared user field, which onResume, HomeReceiver and the change-class
     * click also read; a ClientException leaves user as it was, so nothing new is drawn.
     */
    public class GetUserTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                user = ChmobileApplication.client
                        .getUser(getActivity());
            } catch (ClientException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (user != null) {
                // Same label as in onResume; with no classes the labels keep their layout text.
                if (user.clazz.size() > 0) {
                    Clazz def_clazz = user.clazz.get(BaseActivity2.classIndex);
                    String str = def_clazz.school.name + " " + def_clazz.name;
                    changeClassTextView.setText(str);
                    classTextView.setText(str);
                    Log.i("TAG", user.clazz.size() + "**");
                    // 多个班级时才允许切换班级
                    if (user.clazz.size() > 1) {
                        changeClassLayout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(),
                                        ChangeClazzActivity.class);
                                // The whole User goes to ChangeClazzActivity as the
                                // INTENT_PARAM_USER extra, so User must stay storable in an
                                // Intent.
                                intent.putExtra("INTENT_PARAM_USER", user);
                                startActivity(intent);
                            }
                        });
                    }
                }

                nicknameTextView.setText(user.nickname);
                // Types 1, 2 and 3 show User.getType's label on the v2_teacher_boder,
                // v2_student_boder or v2_parent_boder background; any other type leaves
                // typeTextView as the layout set it.
                switch (user.type) {
                    case 1:
                        typeTextView.setVisibility(View.VISIBLE);
                        typeTextView.setText(User.getType(user.type));
                        typeTextView.setBackgroundResource(R.drawable.v2_teacher_boder);

                        break;
                    case 2:
                        typeTextView.setVisibility(View.VISIBLE);
                        typeTextView.setText(User.getType(user.type));
                        typeTextView.setBackgroundResource(R.drawable.v2_student_boder);

                        break;
                    case 3:
                        typeTextView.setVisibility(View.VISIBLE);
                        typeTextView.setText(User.getType(user.type));
                        typeTextView.setBackgroundResource(R.drawable.v2_parent_boder);

                        break;
                }
                // detelefile runs on the profile URL before the download into iconImageView;
                // HomeReceiver repeats the same pair when the avatar-change broadcast arrives.
                ImageDownloader.detelefile(AppUtils
                        .getUserProfileUrl(user.id));
                ImageDownloader.getinstace(getActivity()).download(
                        AppUtils.getUserProfileUrl(user.id), iconImageView);
            }
            super.onPostExecute(result);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(homereceiver);
    }

    private class HomeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The broadcast is ignored until user has loaded, since the profile URL needs user.id.
            if ("com.ralsarex.mobile72.gxchild.changeavatar".equals(action) && user != null) {
                ImageDownloader.detelefile(AppUtils.getUserProfileUrl(user.id));
                ImageDownloader.getinstace(context).download(
                        AppUtils.getUserProfileUrl(user.id), iconImageView);
            }

        }

    }

    @Override
    public void onDestroy() {
        // Both field-held tasks go to CleanUtil.cancelTask before the superclass teardown.
        CleanUtil.cancelTask(getUserTask);
        CleanUtil.cancelTask(getMessageCenterCountTask);
        super.onDestroy();
    }
}
