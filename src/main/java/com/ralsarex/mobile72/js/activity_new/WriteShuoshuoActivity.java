/*
 * A screen for writing a short post with optional photos (capped by MAX_PIC_NUM), inline emoji
 * images and @-mentions of contacts. The base class hooks set the layout, fetch the Face
 * singleton, bind the views and then wire the listeners; setView also pre-fills a topic tag when
 * today's date falls in a topic's range. A camera or gallery image is copied into FileUtil.PHOTO
 * and compressed; its path goes into photoPaths, which both PicAdapter and WriteTask read.
 * Mentions pass through the shared ChmobileApplication.chooseAtIds map. A successful send flags
 * three other screens to refresh and then closes this one.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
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
import android.widget.Toast;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.adapter.MoodAdapter;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WriteShuoshuoActivity extends BaseActivity2 implements AdapterView.OnItemClickListener {

	private PicAdapter adapter;

	private EditText etContent;
	/**
	 * Request code for the ShuoShuoDeletePic screen; a RESULT_OK reply removes the photo.
	 */
	private static final int PIC_SHOW = 34;
	/**
	 * onItemClick opens the photo chooser only while fewer photos than this are attached.
	 */
	private static final int MAX_PIC_NUM = 1;
	/**
	 * Fixed camera output file; saveImage copies it to a uniquely named file afterwards.
	 */
	private File sdcardTempFile;
	private static final int REQUEST_CODE_fORAT = 0;
	/**
	 * The running WriteTask, cancelled before a new one is started so two sends don't overlap.
	 */
	private AsyncTask<?, ?, ?> task;
	/**
	 * Name of the last image written by saveImage, or null after a failed copy; PicAdapter and the
	 * photo results build paths from it.
	 */
	private String mfilename;
	/**
	 * Text taken on the UI thread in send, so the background task never reads the EditText.
	 */
	private String content;

	private List<String> photoPaths = new ArrayList<String>();

	private GridView gv_mood;
	private MoodAdapter moodAdapter;
	/**
	 * True while the emoji grid is shown; toggled by the face button and by Back.
	 */
	private boolean openflag;
	private Face face;

	/**@存储 @用户id*/
	public Map<Long, String> mChooseAtIds = new HashMap<Long, String>();
	private static final int DIALOG_CANCEL = 0;
	private GridView gvPics;
	/**
	 * Ids already stored in mChooseAtIds, so picking a person twice adds only one map entry.
	 */
	private Set<Long> setIds = new HashSet<Long>();

	/**
	 * Date ranges are yyyyMMdd numbers compared as integers, e.g. 20140203 lies within the first
	 * range.
	 */
	private final Topic[] topics = new Topic[] {
			new Topic("#晒年味儿#", 20140131, 20140206),
			new Topic("#晒寒假#", 20140207, 20140228), };

	private class Topic {

		public String name;
		public long startTime;
		public long endTime;

		public Topic(String name, int startTime, int endTime) {
			this.name = name;
			this.startTime = startTime;
			this.endTime = endTime;
		}
	}

	@Override
	protected void setMainView() {
		setContentView(R.layout.shuoshuo_write_new);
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
	}

	@Override
	protected void setView() {

		// Only the first topic whose range holds today is written, because of the break; if none
		// match, the text stays empty.
		for (int i = 0; i < topics.length; i++) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String date = sdf.format(new Date());
			
			try {
				// A parse failure is swallowed and the loop goes on to the next topic.
				if (Long.parseLong(date) >= topics[i].startTime
						&& Long.parseLong(date) <= topics[i].endTime) {
					etContent.setText(topics[i].name);
					break;
				}
			} catch (Exception e) {
			}
			
		}

		findViewById(R.id.titlebtn_cancel).setOnClickListener(this);
		findViewById(R.id.titlebtn_send).setOnClickListener(this);
		findViewById(R.id.face).setOnClickListener(this);
		findViewById(R.id.at).setOnClickListener(this);
		etContent.setOnClickListener(this);

		adapter = new PicAdapter();
		gvPics.setAdapter(adapter);
		gvPics.setOnItemClickListener(this);

		moodAdapter = new MoodAdapter(this);

		gv_mood.setAdapter(moodAdapter);
		gv_mood.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In the emoji grid the position indexes face.imagename, and face.map turns that name into
		// a drawable resource.
		if (parent == gv_mood) {
			editInsertBitmap(face.map.get(face.imagename[position]), face.imagename[position]);
		} else {
			// The cell just past the last photo is the add button.
			if (position == photoPaths.size()) {
				if (photoPaths.size() < MAX_PIC_NUM)
					showPhotoChoiceDialog();
			} else {
				// Tapping an existing photo opens the delete screen for that file; the answer
				// comes back under PIC_SHOW.
				Intent intent = new Intent(context, ShuoShuoDeletePic.class);
				intent.putExtra("file_name", photoPaths.get(position));
				startActivityForResult(intent, PIC_SHOW);

			}
		}

	}

	private void showPhotoChoiceDialog() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, getResources().getStringArray(
						R.array.takePhoto_method));

		new AlertDialog.Builder(this).setTitle(R.string.takePhoto)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 starts the camera and item 1 opens the gallery picker; both
						// answers arrive in onActivityResult.
						switch (which) {
						case 0:
							startTakePhoto();
							break;

						case 1:
							Intent intent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(intent, REQUEST_LIBRARY_PHOTO);

							break;
						}
					}
				}).create().show();
	}

	/**
	 * The span draws the emoji over its name, so the text keeps the name while the field shows the
	 * picture; it is inserted at the cursor.
	 */
	public void editInsertBitmap(int resid, String text) {
		SpannableString spannableString = new SpannableString(text);
		Drawable d = getResources().getDrawable(resid);
		d.setBounds(5, 5, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		spannableString.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		int scroe = etContent.getSelectionStart();
		Editable editable = etContent.getEditableText();
		editable.insert(scroe, spannableString);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebtn_send:
			send();
			break;
		case R.id.titlebtn_cancel:
			// Only typed text triggers the confirm dialog; photos alone let the screen close at
			// once.
			if (etContent.getText().toString() != null && etContent.getText().toString().length() > 0) {
				showDialog(DIALOG_CANCEL);
			} else {
				finish();
			}

			break;
		case R.id.content:
			gv_mood.setVisibility(View.GONE);
			break;
		case R.id.face:
			// The keyboard is hidden before the emoji grid is toggled so the two don't stack.
			closeInput(v);
			gv_mood.setVisibility(openflag ? View.GONE : View.VISIBLE);
			openflag = openflag ? false : true;
			break;
		case R.id.at:
			// The shared map is emptied first so the picker's result holds only this round's
			// choices.
			ChmobileApplication.chooseAtIds.clear();
			Intent intent = new Intent();
			intent.setAction("com.ralsarex.mobile72.gxchild.contacts.forat");
			intent.setClass(this, FriendgroupActivity.class);
			startActivityForResult(intent, REQUEST_CODE_fORAT);

		}

	}

	private void send() {
		content = etContent.getText().toString();
		// Sending is refused only when the text and the photos are both empty; more than 245
		// characters is also refused, e.g. 246.
		if (TextUtils.isEmpty(etContent.getText().toString()) && photoPaths.size() == 0) {
			AlertUtil.showText(context, "发送内容不能为空!");
			return;
		} else if (etContent.getText().toString().length() > 245) {
			AlertUtil.showText(context, "发送内容大于最大数值!");
			return;
		}

		CleanUtil.cancelTask(task);

		task = new WriteTask().execute();

	}

	public void closeInput(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		// Back first closes an open emoji grid; otherwise it asks to confirm if text exists, or
		// finishes. Other keys and repeats go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (openflag) {
				gv_mood.setVisibility(openflag ? View.GONE : View.VISIBLE);
				openflag = openflag ? false : true;
			} else {
				if (!TextUtils.isEmpty(etContent.getText())) {
					showDialog(DIALOG_CANCEL);
				} else {
					finish();

				}
			}

		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	/**
	 * 弹出对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// DIALOG_CANCEL builds a confirm dialog; confirming clears the shared mention map and
		// finishes.
		switch (id) {
		case DIALOG_CANCEL:
			CustomDialog dialog = new CustomDialog(context);
			dialog.setCustomTitle("提示")
					.setMessage("还没有发送，您确定退出吗?")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ChmobileApplication.chooseAtIds.clear();
							finish();

						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			return dialog;

		default:
			break;
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			// Each chosen contact is added as "@name(id)" at the end of the text, not at the
			// cursor; the text gets a new mention on each pick, but the map keeps one entry per
			// id.
			case REQUEST_CODE_fORAT:// @好友 返回结果
				Editable editable = etContent.getEditableText();
				Set<Long> keySet = ChmobileApplication.chooseAtIds.keySet();
				Iterator<Long> iterator = keySet.iterator();

				while (iterator.hasNext()) {
					Long personId = iterator.next();
					editable.append("@"
							+ ChmobileApplication.chooseAtIds.get(personId) + "(" + personId
							+ ")");

					if (!setIds.contains(personId)) {
						setIds.add(personId);
						mChooseAtIds.put(personId, ChmobileApplication.chooseAtIds.get(personId));
					}

				}

				break;

			case REQUEST_TAKE_PHOTO:// 拍照返回
				// The camera wrote to sdcardTempFile, which is copied and compressed into a fresh
				// name before its path is stored.
				if (sdcardTempFile != null && sdcardTempFile.exists()) {
					saveImage(Uri.fromFile(sdcardTempFile));
				}
				photoPaths.add(FileUtil.PHOTO + "/" + mfilename);
				adapter.notifyDataSetChanged();
				break;

			case REQUEST_LIBRARY_PHOTO: // 从相册中返回图片
				saveImage(data.getData());
				adapter.notifyDataSetChanged();
				photoPaths.add(FileUtil.PHOTO + "/" + mfilename);
				break;

			case PIC_SHOW:
				// Index 0 is removed; with a one-photo limit it is the only photo.
				photoPaths.remove(0);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Copies the image under a generated name, then compresses it with the arguments 480 and 60;
	 * the early return keeps mfilename on success, and any exception falls through to clear it.
	 */
	private void saveImage(Uri uri) {
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			mfilename = FileUtil.getfilename() + ".jpg";
			File filePath = new File(FileUtil.PHOTO, mfilename);
			FileOutputStream fos = new FileOutputStream(filePath);
			FileUtil.copy(in, fos);
			int bitmapsize = 480;
			BitmapUtil.compress(filePath, bitmapsize, 60);
			return;
		} catch (FileNotFoundException e) {
			Toast.makeText(context, "获取图片失败", Toast.LENGTH_LONG).show();
		} catch (IOException e) {
		}
		mfilename = null;
	}

	private void startTakePhoto() {
		sdcardTempFile = new File(FileUtil.PHOTO, "upload.jpg");
		// The capture intent is sent only when external storage is mounted; otherwise a toast asks
		// for an SD card.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			Uri uri = Uri.fromFile(sdcardTempFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			startActivityForResult(intent, REQUEST_TAKE_PHOTO);
		} else {
			Toast.makeText(WriteShuoshuoActivity.this, "请插入sd卡", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Lays out the attached photos plus a trailing add cell.
	 */
	private class PicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// With one photo the add cell is dropped, e.g. 0 photos give 1 cell (add) and 1 photo
			// gives 1 cell (the photo); from 2 photos on, it is size + 1.
			if (photoPaths.size() == 1) {
				return photoPaths.size();
			}
			return photoPaths.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.shuoshuo_pic_grid_item, null);
			}
			// Photo cells decode the file named by mfilename, not the photoPaths entry at this
			// position.
			if (position == photoPaths.size()) {
				ImageView imageView = (ImageView) convertView.findViewById(R.id.img);
				imageView.setImageResource(R.drawable.shuoshuo_pic_add_sel);
			} else {
				try {
					FileInputStream fis = new FileInputStream(FileUtil.PHOTO + "/" + mfilename);
					Bitmap bitmap = BitmapFactory.decodeStream(fis);
					ImageView imageView = (ImageView) convertView.findViewById(R.id.img);
					imageView.setImageBitmap(bitmap);
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
	}

	/**
	 * Posts content with the first photo path, or null if none, through getApi().addShuoshuoV3a;
	 * any exception leaves the result null, which onPostExecute reports as failure.
	 */
	private class WriteTask extends AsyncTask<Void, Void, Result2> {
		@Override
		protected Result2 doInBackground(Void... params) {
			Result2 result = null;
			try {
				String url = null;
				if (photoPaths.size() != 0) {
					url = photoPaths.get(0);
				}

				result = getApi().addShuoshuoV3a(context, content, url);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result2 result) {
			mProgressDialog.dismiss();

			// Only a non-null result with code 0 counts as success.
			if (result != null && result.code == 0) {
				AlertUtil.showText(context, "发送成功!");
				UserSpaceActivity.hasChanged = true;
				ClassDynamicActivity.hasChanged = true;
				ShuoShuoListActivity.hasChanged = true;
				finish();
			} else {
				AlertUtil.showText(context, "发送失败!");
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog shown here is dismissed at the start of onPostExecute.
			mProgressDialog.setMessage("正在提交...");
			mProgressDialog.show();
			super.onPreExecute();
		}
	}

}
