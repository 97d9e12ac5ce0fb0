/*
 * Hosts ChatView for one conversation and wires it to ChatService, which is bound asynchronously.
 * When the service connects, its interface is handed to ChatView and ChatView.onResume runs again.
 * onResume and onPause flag NotificationHelper and forward the call, and onDestroy cleans up
 * ChatView before unbinding. For pictures, chosePhoto starts the gallery or the camera (which
 * writes to mTempFile). onActivityResult then compresses the result in the background and gives
 * the path to ChatView.sendPhoto.
 */
package com.ralsarex.mobile72.js.im.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.widget.Toast;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.util.BitmapUtil;
import com.ralsarex.mobile72.js.util.FileUtil;

import java.io.File;

/**
 * One conversation over the WebSocket chat: hosts ChatView for the buddy or group of the extras
 * buddy_id and type (1 one-to-one, 2 group), and binds ChatService for it to send through.
 */
public class NewChatActivity extends BaseActivity {

    /**
     * The request codes tell onActivityResult whether to read the camera file or the gallery's
     * returned uri.
     */
    private static final int REQUEST_LIBRARY_PHOTO = 1;
    private static final int REQUEST_TAKE_PHOTO = 2;

    private ChatView mChatView;
    /**
     * One fixed file serves every camera shot, so each new photo overwrites the last.
     */
    private File mTempFile;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mChatView.setChatService(IChatService.Stub.asInterface(service));
            // The service arrives after onResume: tell it now which conversation is open and
            // listen to its uploads.
            mChatView.onResume();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // ChatView gets null, so it no longer holds a service that has gone.
            mChatView.setChatService(null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_view);
        mChatView = (ChatView) findViewById(R.id.chatView);
        mTempFile = new File(FileUtil.PHOTO, "upload.jpg");
        // Binding completes later, in onServiceConnected, so ChatView has no service during its
        // first onResume.
        bindService(new Intent(this, ChatService.class), mConnection, Context.BIND_AUTO_CREATE);
        // Missing extras give buddy id -1 and type 1 (one-to-one).
        mChatView.bindChat(getIntent().getLongExtra("buddy_id", -1L), getIntent().getIntExtra("type", 1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While true, ChatService raises no chat notification.
        NotificationHelper.getInstance().setMsgWindowAlive(true);
        mChatView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NotificationHelper.getInstance().setMsgWindowAlive(false);
        mChatView.onPause();
    }

    @Override
    protected void onDestroy() {
        // ChatView is cleaned up while the service is still bound; unbinding comes after.
        mChatView.onDestory();
        unbindService(mConnection);
        super.onDestroy();
    }

    /** 0: a picture from the gallery, 1: a photo taken with the camera. */
    public void chosePhoto(int which) {
        if (which == 0) {
            startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "选择图片库"), REQUEST_LIBRARY_PHOTO);
        } else if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // EXTRA_OUTPUT makes the camera write into mTempFile, which is why the result is read
            // from that file rather than from the returned intent.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFile));
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } else {
            Toast.makeText(this, "请插入sd卡", Toast.LENGTH_LONG).show();
        }
    }

    /** The picture is compressed off the main thread, then sent from its local copy. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or shot sends nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        // A camera result reads the shared temp file; a gallery result uses the uri carried in
        // data.
        final Uri uri = requestCode == REQUEST_TAKE_PHOTO ? Uri.fromFile(mTempFile) : data.getData();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // compressImage yields the path of a local compressed copy, or null, which
                // onPostExecute reports as a failure.
                return BitmapUtil.compressImage(NewChatActivity.this, uri);
            }

            @Override
            protected void onPostExecute(String path) {
                if (path != null) {
                    mChatView.sendPhoto(path);
                } else {
                    Toast.makeText(NewChatActivity.this, "获取图片失败", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
