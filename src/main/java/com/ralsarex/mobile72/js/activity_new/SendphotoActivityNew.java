/*
 * Composes a photo post: the user picks one picture by camera or gallery, writes text that can
 * hold emoticon images and @-mentions, optionally picks an album, and uploads it in the
 * background. Each picked image is copied into FileUtil.PHOTO under a fresh name kept in
 * mfilename, which the upload check, the grid adapter and SendTask all read, while photoPaths
 * decides how many grid cells appear. Camera, gallery, contact picker, album picker and preview
 * screen results all return through onActivityResult, keyed by request code. When the text box is
 * not empty, back presses ask for confirmation before leaving.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.adapter.MoodAdapter;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.Album;
import com.ralsarex.mobile72.js.data.model.Result2;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.BitmapUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.Face;
import com.ralsarex.mobile72.js.util.FileUtil;
import com.ralsarex.mobile72.js.widget.CustomDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SendphotoActivityNew extends BaseActivity2 implements
		AdapterView.OnItemClickListener {
	/**
	 * Camera output target, set in startTakePhoto and read back when the REQUEST_TAKE_PHOTO result
	 * arrives.
	 */
	private File sdcardTempFile;

	private static final int DIALOG_CANCEL = 0;

	private EditText etContent;

	/**
	 * Chosen picture paths; comparing its size with MAX_PIC_NUM decides whether the grid shows a
	 * trailing add cell.
	 */
	private List<String> photoPaths = new ArrayList<String>();

	/**
	 * Mentioned users, id to name, gathered over several contact-picker rounds; setIds makes sure
	 * each id is put here only once.
	 */
	public Map<Long, String> mChooseAtIds = new HashMap<Long, String>();

	private AsyncTask<?, ?, ?> task;

	/**
	 * Name of the saved copy inside FileUtil.PHOTO; null or empty means there is nothing to
	 * upload.
	 */
	private String mfilename;

	private static final int PIC_SHOW = 34;

	private TextView tvalbum;

	private PicAdapter adapter;
	private Album album;

	private static final int REQUEST_CODE_fORAT = 0;

	private Set<Long> setIds = new HashSet<Long>();

	private GridView gv_mood;
	private GridView gvPics;
	private MoodAdapter moodAdapter;
	private Face face;
	/**
	 * True while the emoticon grid is showing; the face button toggles it and the back key clears
	 * it.
	 */
	private boolean openflag;
	private String content;//评论内容

	/**
	 * With a limit of 1, the photo grid has exactly one cell: either the add cell or the chosen
	 * photo.
	 */
	private final static int MAX_PIC_NUM = 1;

	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_send_photo);
	}

	@Override
	protected void initParmas() {
		face = Face.getinstance();
	}

	@Override
	protected void initView() {
		etContent = (EditText) findViewById(R.id.content);
		gvPics = (GridView) findViewById(R.id.pic_grid);
		gv_mood = (GridView) findViewById(R.id.gv_mood);

		tvalbum = (TextView) this.findViewById(R.id.photo_album_name);
	}

	@Override
	protected void setView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.upload_button).setOnClickListener(this);
		findViewById(R.id.face).setOnClickListener(this);
		findViewById(R.id.at).setOnClickListener(this);
		findViewById(R.id.change_photo_album).setOnClickListener(this);
		etContent.setOnClickListener(this);
		adapter = new PicAdapter();
		gvPics.setAdapter(adapter);
		gvPics.setOnItemClickListener(this);
		moodAdapter = new MoodAdapter(this);
		gv_mood.setAdapter(moodAdapter);
		gv_mood.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
		// On the emoticon grid, the position indexes face.imagename, and face.map gives the
		// drawable for that name; on the photo grid, the trailing add cell opens the chooser, and
		// a photo cell opens a preview that returns PIC_SHOW.
		if (parent == gv_mood) {
			editInsertBitmap(face.map.get(face.imagename[position]),
					face.imagename[position]);
		} else {
			if (position == photoPaths.size()) {
				if (photoPaths.size() < MAX_PIC_NUM) {
					showPhotoChoiceDialog();
				}
			} else {
				Intent intent = new Intent(this.context,
						ShuoShuoDeletePic.class);
				intent.putExtra("file_name",
						photoPaths.get(position));
				this.startActivityForResult(intent, PIC_SHOW);
			}
		}

	}

	private void showPhotoChoiceDialog() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, getResources()
						.getStringArray(R.array.takePhoto_method));
		new AlertDialog.Builder(this)
				.setTitle(R.string.takePhoto)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index into the takePhoto_method array: 0 starts the camera,
						// 1 the gallery picker, and any other value does nothing.
						switch (which) {
						case 0:
							startTakePhoto();
							break;
						case 1:
							startActivityForResult(
									new Intent(Intent.ACTION_PICK,
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
									REQUEST_LIBRARY_PHOTO);
							break;
						}
					}
				}).create().show();
	}

	public void editInsertBitmap(int res, String name) {

		// The span covers the whole name, so the name stays in the editable text (and in the
		// uploaded text) while the drawable is drawn in its place.
		SpannableString spannableString = new SpannableString(name);
		// 根据图片资源ID获取一个Drawable
		Drawable drawable = getResources().getDrawable(res);
		// Bounds run from (5,5) to the intrinsic size, so a 40x40 drawable is drawn 35x35, offset
		// by 5.
		drawable.setBounds(5, 5, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		// 创建一个ImageSpan，设置drawable和Span图片大小
		ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
		// 用ImageSpan替换字符串
		spannableString.setSpan(imageSpan, 0, name.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 获取当前光标所在位置
		int cursor = this.etContent.getSelectionStart();
		// 获取edittext的内容
		Editable editable = this.etContent.getEditableText();
		// 往edittext中插入一个图片
		editable.insert(cursor, spannableString);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.back:
			// Non-empty text brings up the confirm dialog; empty text finishes at once.
			if (etContent.getText().toString() != null
					&& etContent.getText().toString().length() > 0) {
				showDialog(DIALOG_CANCEL);
				break;
			} else {
				finish();
			}
			break;
		// 表情
		case R.id.face:

			closeInput(v);
			// The keyboard is closed first, then the grid visibility and openflag are flipped
			// together so they stay in step.
			gv_mood.setVisibility(openflag ? View.GONE : View.VISIBLE);
			openflag = openflag ? false : true;
			break;
		case R.id.content:
			gv_mood.setVisibility(View.GONE);
			break;
		// @联系人
		case R.id.at:
			// The shared selection is cleared before picking, so onActivityResult sees only this
			// round's choices.
			ChmobileApplication.chooseAtIds.clear();
			Intent intent = new Intent();
			intent.setAction("com.ralsarex.mobile72.gxchild.contacts.forat");
			intent.setClass(this, FriendgroupActivity.class);
			startActivityForResult(intent, REQUEST_CODE_fORAT);
			break;
		case R.id.change_photo_album: {
			// 上传照片到相册
			Intent getintent = new Intent();
			getintent.putExtra("user", ChmobileApplication.mUser);
			getintent.setClass(context, AlbumActivityNew.class);
			getintent.setAction("com.ralsarex.mobile72.gxchild.photo.selectalbum");
			startActivityForResult(getintent, REQUEST_SELECT_ALBUMS);
		}
			break;

		case R.id.upload_button:
			// A saved picture is the only requirement; the text and album may be empty.
			if (mfilename == null || mfilename.length() == 0) {
				AlertUtil.showText(context, "您没有选择照片！");
			} else {
				send();
			}
			break;
		}

	}

	private void send() {
		// Any earlier task is handed to CleanUtil.cancelTask before the new one replaces it in
		// task.
		CleanUtil.cancelTask(task);
		task = new SendTask().execute();
	}

	/**
	 * 关闭键盘。
	 * 
	 * @param v
	 */
	public void closeInput(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(
						Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		// Only the first back event is handled here: it closes an open emoticon grid, or else
		// confirms or finishes like the back button. Other keys and repeats go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (openflag) {
				gv_mood.setVisibility(openflag ? View.GONE : View.VISIBLE);// 转换标志位
				openflag = openflag ? false : true;
			} else {
				if (!TextUtils.isEmpty(etContent.getText())) {
					showDialog(DIALOG_CANCEL);
				} else {
					finish();
				}
			}
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_CANCEL: {
			CustomDialog dialog = new CustomDialog(context);
			dialog.setCustomTitle("提示")
					.setMessage("还没有发送，您确定退出吗?")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Confirmed exit also drops the shared mention selection.
							ChmobileApplication.chooseAtIds.clear();
							finish();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			return dialog;

		}
		}

		return super.onCreateDialog(id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled returns leave all state unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_fORAT:
			Editable editable = etContent.getEditableText();
			Set<Long> keyS = ChmobileApplication.chooseAtIds.keySet();
			Iterator<Long> iter = keyS.iterator();
			// Each selected contact is appended as "@name(id)", for example "@name(42)". The text
			// is appended again on repeat picks, but mChooseAtIds gets only ids not yet in setIds.
			while (iter.hasNext()) {
				Long key = iter.next();
				editable.append("@" + ChmobileApplication.chooseAtIds.get(key)
						+ "(" + key + ")");
				if (!setIds.contains(key)) {
					setIds.add(key);
					mChooseAtIds.put(key, ChmobileApplication.chooseAtIds
							.get(key));
				}

			}

			break;
		case REQUEST_TAKE_PHOTO:
			// 保存照片到mfilename
			if ((sdcardTempFile != null) && (sdcardTempFile.exists())) {
				saveImage(Uri.fromFile(sdcardTempFile));
			}
			// The path is added after the save attempt, which turns the add cell into a photo cell
			// (getCount stays 1).
			photoPaths.add(FileUtil.PHOTO + "/" + mfilename);
			adapter.notifyDataSetChanged();
			break;
		// 选择照片：需要将照片重命名
		case REQUEST_LIBRARY_PHOTO:
			// 保存照片到mfilename
			saveImage(data.getData());
			adapter.notifyDataSetChanged();
			photoPaths.add(FileUtil.PHOTO + "/" + mfilename);
			break;
		case PIC_SHOW:
			// With one picture allowed it is always at index 0; clearing mfilename also makes the
			// upload button refuse to send.
			photoPaths.remove(0);
			mfilename = null;
			adapter.notifyDataSetChanged();
			break;
		case REQUEST_SELECT_ALBUMS:
			// The chosen album's albumid is what SendTask sends; with no album chosen it sends -1.
			album = (Album) data.getSerializableExtra("album");
			tvalbum.setText(album.albumname);
			break;
		}
	}

	/**
	 * 从uri中恢复照片，并压缩保存到本地
	 * 
	 * @param uri
	 */
	private void saveImage(Uri uri) {
		try {
			// 获取输入、输出流
			InputStream myInput = getContentResolver().openInputStream(uri);
			// Each save uses a fresh name from FileUtil.getfilename(), and the copy is then passed
			// to BitmapUtil.compress.
			mfilename = FileUtil.getfilename() + ".jpg";
			File f = new File(FileUtil.PHOTO, mfilename);
			FileOutputStream myOutput = new FileOutputStream(f);

			// 复制到sd卡中
			FileUtil.copy(myInput, myOutput);

			// 压缩图片
			BitmapUtil.compress(f, 480, 60);
		} catch (FileNotFoundException e) {
			// On either failure mfilename is reset to null, so the upload button reports that no
			// photo was chosen.
			mfilename = null;
			Toast.makeText(context, "获取图片失败", Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			// 保存失败时清空文件名
			mfilename = null;
		}
	}

	/**
	 * 调用相机拍照
	 */
	private void startTakePhoto() {

		// The camera always writes to the same upload.jpg, which saveImage then copies under a
		// unique name.
		sdcardTempFile = new File(FileUtil.PHOTO, "upload.jpg");
		// The camera is launched only while external storage is mounted; otherwise a toast asks
		// for an SD card.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			Uri uri = Uri.fromFile(sdcardTempFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

			startActivityForResult(intent, REQUEST_TAKE_PHOTO);
		} else {
			Toast.makeText(this, "请插入sd卡", Toast.LENGTH_LONG).show();
		}

	}

	private class SendTask extends AsyncTask<Void, Void, Result2> {

		@Override
		protected Result2 doInBackground(Void... params) {
			Result2 result = null;
			try {
				// -1 is sent when no album was picked.
				long albumId = -1;
				if (album != null) {
					albumId = album.albumid;
				}
				// The text is read here on the background thread. Any exception leaves result
				// null, and that null is passed on to Result2.checkResult in onPostExecute.
				result = ChmobileApplication.client.uploadPhotoV2(context,
						etContent.getText().toString(), albumId, FileUtil.PHOTO
								+ File.separator + mfilename);

			} catch (Exception e) {

			}
			return result;
		}

		@Override
		protected void onPostExecute(Result2 result) {
			mProgressDialog.dismiss();
			// On success the hasChanged flags on the four other screens are set and the activity
			// finishes; on failure it stays open so the user can retry.
			if (Result2.checkResult(context, result)) {
				AlertUtil.showText(context, "上传成功!");
				UserSpaceActivity.hasChanged = true;
				ClassDynamicActivity.hasChanged = true;
				AlbumDetailActivity.hasChanged = true;
				AlbumActivityNew.hasChanged = true;
				finish();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("正在上传...");
			mProgressDialog.show();
			super.onPreExecute();
		}

	}

	private class PicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// 0 photos gives 1 cell (add only), and 1 photo gives 1 cell (the photo only).
			return photoPaths.size() == MAX_PIC_NUM ? photoPaths.size()
					: photoPaths.size() + 1;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled views are reused and only their image is replaced.
				convertView = getLayoutInflater().inflate(
						R.layout.shuoshuo_pic_grid_item, null);
			}
			// The cell at position photoPaths.size() is the add cell. Every other cell decodes the
			// file named by mfilename, not its own photoPaths entry, which matches only because at
			// most one photo is kept.
			if (position == photoPaths.size()) {
				((ImageView) convertView.findViewById(R.id.img))
						.setImageResource(R.drawable.shuoshuo_pic_add_sel);
			} else {
				try {
					FileInputStream fis = new FileInputStream(FileUtil.PHOTO
							+ "/" + mfilename);
					((ImageView) convertView.findViewById(R.id.img))
							.setImageBitmap(BitmapFactory.decodeStream(fis));
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
	}
}
