package com.ralsarex.mobile72.js.activity_new;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.BitmapUtil;
import com.ralsarex.mobile72.js.util.FileUtil;
import com.telnenix.api.school.android.ClientException;

import java.io.File;

/**
 * Changes the logged-in user's picture (MyUserInfoActivity, for a result): takes a picture
 * ("photo_type" TYPE_TAKE_PHOTO) or picks one from the album (TYPE_LOCAL_PHOTO) at once, shows it,
 * and uploads it on request. After the upload it broadcasts ACTION_CHANGE_AVATAR and returns
 * result code 200.
 */
public class SendPhotoActivity extends BaseActivity2 {

	/** The result code MyUserInfoActivity takes for "the picture changed". */
	private static final int RESULT_AVATAR_CHANGED = 200;

	private int photoType;
	private ImageView photoImageView;
	/** The camera writes here. */
	private File takenFile;
	/** The picture to upload, scaled down into FileUtil.PHOTO; null until one is taken or picked. */
	private String photoPath;

	@Override
	protected void getIntentParams() {
		// A missing extra, or any value but TYPE_TAKE_PHOTO, opens the album.
		photoType = getIntent().getIntExtra("photo_type", TYPE_LOCAL_PHOTO);
	}

	@Override
	protected void setMainView() {
		setContentView(R.layout.send_photo);
	}

	@Override
	protected void initView() {
		photoImageView = (ImageView) findViewById(R.id.photoImageView);
	}

	@Override
	protected void setView() {
		AppUtils.setOnClickForViews(this, new int[] { R.id.back_button, R.id.takeButton,
				R.id.localButton, R.id.uploadButton }, this);
	}

	@Override
	protected void getData() {
		// The chosen source opens once on start. The buttons can open either one again.
		if (photoType == TYPE_TAKE_PHOTO) {
			takePhoto();
		} else {
			pickPhoto();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.takeButton:
			takePhoto();
			break;
		case R.id.localButton:
			pickPhoto();
			break;
		case R.id.uploadButton:
			// Nothing is uploaded before a picture has been taken or picked and compressed.
			if (photoPath == null) {
				AlertUtil.showText(context, "请先拍照或选择照片");
				break;
			}
			new UploadTask().execute();
			break;
		}
	}

	private void takePhoto() {
		// The same file is used every time, so a new photo overwrites the previous one.
		takenFile = new File(FileUtil.PHOTO, FileUtil.PHOTOTMP);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takenFile));
		startActivityForResult(intent, REQUEST_TAKE_PHOTO);
	}

	private void pickPhoto() {
		startActivityForResult(new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_LIBRARY_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera or album leaves the picture shown so far.
		if (resultCode != RESULT_OK) {
			return;
		}
		// With EXTRA_OUTPUT, the camera writes takenFile and its returned data may be null, so the
		// uri is built from the file.
		Uri uri = requestCode == REQUEST_TAKE_PHOTO ? Uri.fromFile(takenFile) : data.getData();
		// A failed compression keeps the picture and path shown so far.
		String path = BitmapUtil.compressImage(context, uri);
		if (path == null) {
			AlertUtil.showText(context, "获取图片失败");
			return;
		}
		photoPath = path;
		photoImageView.setImageBitmap(BitmapFactory.decodeFile(photoPath));
	}

	private class UploadTask extends AsyncTask<Void, Void, Result> {

		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("正在上传...");
			mProgressDialog.show();
		}

		@Override
		protected Result doInBackground(Void... params) {
			// A ClientException goes to doError and yields null, which onPostExecute passes over
			// without another message.
			try {
				return getApi().profileimage(context, photoPath);
			} catch (ClientException e) {
				doError(e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Result result) {
			mProgressDialog.dismiss();
			if (result == null) {
				return;
			}
			// Only result 1 is success. Otherwise the server's desc is shown and the screen stays
			// open.
			if (result.result != 1) {
				AlertUtil.showText(context, result.desc);
				return;
			}
			AlertUtil.showText(context, "头像修改成功");
			// The broadcast reaches listeners elsewhere, and the result code reaches the screen
			// that started this one.
			sendBroadcast(new Intent(ACTION_CHANGE_AVATAR));
			setResult(RESULT_AVATAR_CHANGED);
			finish();
		}
	}
}
