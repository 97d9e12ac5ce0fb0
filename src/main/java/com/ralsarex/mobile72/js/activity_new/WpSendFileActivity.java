/*
 * Gets one file to upload, either a new camera photo or a file chosen in SdDirActivity depending
 * on the "type" extra, shows a preview, and uploads it with the edited name, description and tag
 * to the catalog given by "cataLogId". initView starts the camera or the picker at once;
 * onActivityResult sets mfilename, copying and compressing a photo into its own file first, and
 * finishes the activity when the camera or picker is cancelled. The upload button checks the name
 * and runs SendFiletask, which sets RESULT_OK and finishes on success. The camera's temporary
 * output file is deleted in onDestroy.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BasetaskActivity;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.BitmapUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.FileUtil;
import com.ralsarex.mobile72.js.util.LogUtil;
import com.telnenix.api.school.android.Server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WpSendFileActivity extends BasetaskActivity implements View.OnClickListener {

    private Button cancle_button;

    private ImageView imageView;

    private Button upload_button;

    private EditText etName;

    private EditText etDesc;

    private EditText etTag;

    /**
     * Request code for the SdDirActivity picker; REQUEST_TAKE_PHOTO comes from the base class.
     */
    private static final int REQUEST_GET_UPLOAD_FILE = 17;

    /**
     * 0 starts the camera and 1 the file picker; any other value starts neither.
     */
    private int fileType = 0;

    private String cataLogId;

    /**
     * Path of the file to upload; while it is null, sendFile refuses to start.
     */
    private String mfilename;

    private String mImageFileName;

    /**
     * Fixed camera output path upload.jpg, overwritten by each capture and deleted in onDestroy.
     */
    protected File sdcardTempFile;

    /**
     * name, desc and tag are copied from the fields on the UI thread before the task starts, so
     * the background thread never reads the EditTexts.
     */
    private String name;

    private String desc;

    private String tag;

    static final String TAG = "WpSendFileActivity";
    
    static final String url = Server.URL_SERVER_BASE_V2 + "/mcloud.upload";

    @Override
    protected void initView() {
        imageView = (ImageView) findViewById(R.id.image);
        etName = (EditText) findViewById(R.id.file_name);
        etDesc = (EditText) findViewById(R.id.desc);
        etTag = (EditText) findViewById(R.id.tag);
        upload_button = (Button) findViewById(R.id.upload_button);
        cancle_button = (Button) findViewById(R.id.cancle_button);

        upload_button.setOnClickListener(this);
        cancle_button.setOnClickListener(this);
        findViewById(R.id.back_button).setOnClickListener(this);

        // Makes sure the photo directory exists before the camera is asked to write into it.
        FileUtil.checksdfilepath(FileUtil.PHOTO);
        sdcardTempFile = new File(FileUtil.PHOTO, "upload.jpg");
        fileType = getIntent().getIntExtra("type", 0);
        cataLogId = getIntent().getStringExtra("cataLogId");
        if (fileType == 0) {
            starttakepictrue();
        } else if (fileType == 1) {
            startActivityForResult(new Intent(this, SdDirActivity.class).putExtra("start_type", 0),
                REQUEST_GET_UPLOAD_FILE);
        }
    }

    @Override
    protected void setMainView() {
        setContentView(R.layout.v2_wp_upload_file);
    }

    /**
     * 照相
     *
     */
    private void starttakepictrue() {
        // The camera output goes to external storage, so without a mounted card only a toast is
        // shown and no file is set.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
            Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            Uri uri = Uri.fromFile(sdcardTempFile);
            Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT the camera writes the full image to sdcardTempFile instead of
            // returning it in the result intent.
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            startActivityForResult(imageCaptureIntent, REQUEST_TAKE_PHOTO);
        } else {
            Toast.makeText(WpSendFileActivity.this, "请插入sd卡", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        // Cancelling the camera or picker ends this activity, since there is nothing to upload.
        if (resultCode != RESULT_OK) {
            finish();
        } else {
            if (REQUEST_TAKE_PHOTO == requestCode) {
                LogUtil.d(TAG, "take photo success");
                // The photo is copied out of the temp file so the upload does not depend on the
                // file deleted in onDestroy.
                saveImage(Uri.fromFile(sdcardTempFile));
                
            } else if (REQUEST_GET_UPLOAD_FILE == requestCode) {
                // The picker returns the chosen path under "file_path".
                mfilename = data.getStringExtra("file_path");
            }
            // mfilename stays null when saveImage failed, leaving name and preview unset.
            if (mfilename != null) {
                etName.setText(new File(mfilename).getName());
                setImageView();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void saveImage(Uri uri) {
        try {
            InputStream myInput = getContentResolver().openInputStream(uri);
            // Each photo gets a fresh name from FileUtil.getfilename plus ".jpg" in the photo
            // directory.
            mImageFileName = FileUtil.getfilename() + ".jpg";
            File file = new File(FileUtil.PHOTO, mImageFileName);
            FileOutputStream myOutput = new FileOutputStream(file);
            FileUtil.copy(myInput, myOutput);

            // 压缩原图
            int bitmapsize = 480;
            // The copy is compressed in place with BitmapUtil before its path is recorded, so
            // mfilename is set only after both copy and compression succeed.
            BitmapUtil.compress(file, bitmapsize, 60);
            mfilename = file.getPath();

             
        } catch (FileNotFoundException e) {
            // Any failure clears mfilename; only a missing file also shows a toast.
            mfilename = null;
            Toast.makeText(this, "获取图片失败", Toast.LENGTH_LONG).show();
            LogUtil.e(TAG, e.getMessage());
        } catch (IOException e) {
            mfilename = null;
            LogUtil.e(TAG, e.getMessage());
        }
    }

    private void setImageView() {

        // Names not ending in .jpg or .png, compared case-insensitively, get a generic icon, e.g.
        // "Report.PDF".
        if (mfilename != null
            && !(mfilename.toLowerCase().endsWith(".jpg") || mfilename.toLowerCase().endsWith(".png"))) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(R.drawable.unknow_type_ico);
        } else {
            try {
                FileInputStream fis = new FileInputStream(mfilename);
                // The whole image is decoded, then ThumbnailUtils crops and scales it to a 240x240
                // thumbnail.
                imageView.setImageBitmap(ThumbnailUtils.extractThumbnail(
                    BitmapFactory.decodeStream(fis), 240, 240));
                fis.close();
            } catch (FileNotFoundException e) {
                LogUtil.e(TAG, e.getMessage());
            } catch (IOException e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
    }

    private void sendFile() {
        // The same alert covers an upload still running and no file being ready.
        if (CleanUtil.isAsynctaskFinished(task) && mfilename != null) {
            name = etName.getText().toString();
            // The name is rejected when FileUtil.stringFilter returns false; the alert lists the
            // characters / \ : * ? < > | ".
            if (!FileUtil.stringFilter(name)) {
                AlertUtil.showText(WpSendFileActivity.this, "文件名不可包含不能包含/\\:*?<>|\",请重新输入");
            } else {
                desc = etDesc.getText().toString();
                tag = etTag.getText().toString();
                // The task is stored in the base-class field, so isAsynctaskFinished blocks a
                // second upload while this one runs.
                task = new SendFiletask().execute();
            }
        } else {
            AlertUtil.showText(WpSendFileActivity.this, "文件选择出错,请重试");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.upload_button:
                sendFile();
                break;
            case R.id.cancle_button:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the camera's temporary output; uploads use their own copied file.
        FileUtil.deleteFile(sdcardTempFile.getAbsolutePath());
        super.onDestroy();
    }

    /**
     * 发送文件
     * 
     *
     */
    private class SendFiletask extends AsyncTask<Void, Void, Result> {
        @Override
        protected Result doInBackground(Void... params) {
            // Any exception from the upload leaves result null, which onPostExecute reports as a
            // plain failure.
            Result result = null;
            try {
                result = getApi().uploadWp(getApplicationContext(), cataLogId, name, desc, tag,
                    mfilename);
            }
            catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog.setMessage("正在上传...");
            mProgressDialog.show();
            super.onPreExecute();
            // The button stays disabled until onPostExecute, preventing repeat taps during the
            // upload.
            upload_button.setEnabled(false);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            upload_button.setEnabled(true);
            // Success returns RESULT_OK and closes; a failure shows the server's message when one
            // exists, otherwise a generic one.
            if ( null != result && result.success) {
                AlertUtil.showText(WpSendFileActivity.this, "上传成功!");
                setResult(RESULT_OK);
                finish(); 
            } else {
                if(result != null && result.message != null) {
                    AlertUtil.showText(WpSendFileActivity.this,result.message );
                }else {
                    AlertUtil.showText(WpSendFileActivity.this, "上传失败!");
                }
            }
            super.onPostExecute(result);
        }
    }
}
