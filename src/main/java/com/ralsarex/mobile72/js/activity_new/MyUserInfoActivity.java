/*
 * Shows and edits the logged-in user's profile: avatar, name, sex, class, phone and birthday.
 * getData reloads the avatar and starts GetUserInfoTask, whose result fills the views and the
 * shared userinfo field that the sex and birthday dialogs read for their initial selection. Sex
 * and birthday edits each run an AsyncTask that calls the API and, on success, updates the
 * matching text view and shows a toast. Avatar changes go through SendPhotoActivity, and a result
 * code of 200 triggers the same cache-clearing avatar reload as getData.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.data.model.V2User;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.util.LogUtil;
import com.ralsarex.mobile72.js.widget.ActionSheet;
import com.ralsarex.mobile72.js.widget.PhotoUploadDialog;
import com.telnenix.api.school.android.ClientException;

import java.util.Calendar;

@SuppressWarnings("deprecation")
public class MyUserInfoActivity extends BaseActivity2 implements
		ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener {

	private ImageView iconImageView;
	private Button backButton;
	private TextView nameTextView;
	private TextView sexTextView;
	private TextView classTextView;
	private TextView telTextView;
	private TextView birthdayTextView;
	private RelativeLayout mySpaceLayout;
	private RelativeLayout sexLayout;
	private RelativeLayout birthdayLayout;

	private V2User userinfo;
	/**
	 * Read once when the activity object is built, so ChmobileApplication.mUser must already be
	 * set; getData and onActivityResult dereference its id.
	 */
	private User user = ChmobileApplication.mUser;

	/**
	 * Shared between the sex dialog and GetUserInfoTask, which moves its index to the server's sex
	 * value once the profile loads.
	 */
	private RadioOnClick radioOnClick = null;
	private String[] sexRadio = new String[] { "男", "女", "保密" };
	private AlertDialog adSex;
	private AlertDialog adChangeBirthday;
	private DatePicker datePicker;
	private final int DIALOG_BIRTHDAY = 1;
	private DatePickerDialog birthdayDialog = null;
	private DatePickerDialog.OnDateSetListener dateSetListener;
	private GetUserInfoTask getUserInfoTask;
	/**
	 * Kept so a new birthday update is only started after CleanUtil.isAsynctaskFinished approves
	 * the previous task.
	 */
	private AsyncTask<?, ?, ?> changeBirthdayTask;

	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_my_user_info);

	}

	@Override
	protected void initView() {
		iconImageView = (ImageView) this.findViewById(R.id.iconImageView);
		backButton = (Button) this.findViewById(R.id.backButton);
		nameTextView = (TextView) this.findViewById(R.id.nameTextView);
		sexTextView = (TextView) this.findViewById(R.id.sexTextView);
		classTextView = (TextView) this.findViewById(R.id.classTextView);
		telTextView = (TextView) this.findViewById(R.id.telTextView);
		birthdayTextView = (TextView) this.findViewById(R.id.birthdayTextView);
		mySpaceLayout = (RelativeLayout) this.findViewById(R.id.mySpaceLayout);
		sexLayout = (RelativeLayout) this.findViewById(R.id.sexLayout);
		birthdayLayout = (RelativeLayout) this
				.findViewById(R.id.birthdayLayout);

	}

	@Override
	protected void setView() {
		radioOnClick = new RadioOnClick(-1);
		dateSetListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				String birthYear = String.valueOf(year);
				// DatePicker months are zero-based, so March arrives as 2 and is sent as "3";
				// ChangeBirthdayTask later pads it to "03".
				String birthMonth = String.valueOf(monthOfYear + 1);
				String day = String.valueOf(dayOfMonth);
				if (CleanUtil.isAsynctaskFinished(changeBirthdayTask))
					changeBirthdayTask = new ChangeBirthdayTask()
							.execute(birthYear, birthMonth, day);
			}
		};

		iconImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The photo sheet is only offered while external storage is mounted; otherwise a
				// toast asks for an SD card.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					new PhotoUploadDialog().showSheet(MyUserInfoActivity.this,
							MyUserInfoActivity.this, MyUserInfoActivity.this);
				} else {
					AlertUtil.showText(context, "请插入sd卡！");
					return;
				}
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		sexLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Built once, so the checked item is whatever radioOnClick held at the first tap:
				// -1 (nothing checked) if the profile had not loaded yet.
				if (adSex == null) {
					adSex = new AlertDialog.Builder(context)
							.setTitle("选择性别")
							.setSingleChoiceItems(sexRadio,
									radioOnClick.getIndex(), radioOnClick)
							.create();
				}
				adSex.show();
			}
		});

		birthdayLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Built lazily on first tap from the shared datetime_picker layout, with its time
				// picker hidden so only a date is chosen.
				if (adChangeBirthday == null) {

					LayoutInflater inflater = LayoutInflater.from(context);
					View v = inflater.inflate(R.layout.datetime_picker, null);
					datePicker = (android.widget.DatePicker) v
							.findViewById(R.id.datepicker);
					v.findViewById(R.id.timepicker).setVisibility(View.GONE);
					adChangeBirthday = new AlertDialog.Builder(context)
							.setTitle("选择日期")
							.setView(v)
							.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											String birthYear = String
													.valueOf(datePicker
															.getYear());
											String birthMonth = String
													.valueOf((datePicker
															.getMonth() + 1));
											String day = String
													.valueOf(datePicker
															.getDayOfMonth());
											if (CleanUtil
													.isAsynctaskFinished(changeBirthdayTask))
												changeBirthdayTask = new ChangeBirthdayTask()
														.execute(birthYear,
																birthMonth, day);
										}

									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
										}
									}).create();
					// Seeds the picker only if the profile is already loaded; otherwise
					// GetUserInfoTask seeds it later through the datePicker field. With monthday
					// "0315" this gives month 2 and day 15. A failed parse keeps the values parsed
					// so far, with defaults of 1980, January and the 1st.
					if (userinfo != null) {
						int year = 1980;
						int month = 0;
						int day = 1;
						try {
							year = Integer.parseInt(userinfo.year);
							month = Integer.parseInt(userinfo.monthday
									.substring(0, 2)) - 1;
							day = Integer.parseInt(userinfo.monthday
									.substring(2, 4));
						} catch (Exception e) {
						}
						datePicker.updateDate(year, month, day);
					}
				}
				adChangeBirthday.show();
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		// The dialog opens on today's date and is then moved to the stored birthday when userinfo
		// is present; it is built only once per activity.
		Calendar c = Calendar.getInstance();
		switch (id) {
		case DIALOG_BIRTHDAY:
			if (birthdayDialog == null) {
				birthdayDialog = new DatePickerDialog(context, dateSetListener,
						c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH));
				if (userinfo != null) {
					int year = 1900;
					int month = 1;
					int day = 1;
					try {
						year = Integer.parseInt(userinfo.year);
						month = Integer.parseInt(userinfo.monthday.substring(0,
								2)) - 1;
						day = Integer.parseInt(userinfo.monthday
								.substring(2, 4));
					} catch (Exception e) {
					}
					birthdayDialog.updateDate(year, month, day);
				}
			}
			break;
		}
		// Returned for any id, so it is null until DIALOG_BIRTHDAY has been requested at least
		// once.
		return birthdayDialog;
	}

	@Override
	protected void getData() {
		// The cached file for the avatar URL is deleted before downloading, so the image is
		// fetched again rather than served from the cache.
		ImageDownloader.detelefile(AppUtils.getUserProfileUrl(user.id));
		ImageDownloader.getinstace(context).download(
				AppUtils.getUserProfileUrl(user.id), iconImageView);
		getUserInfoTask = new GetUserInfoTask();
		getUserInfoTask.execute();

	}

	@Override
	public void onClickActionSheet(int whichButton, Object data) {
		// The sheet's choice is passed as the photo_type extra, and request code 101 is used to
		// start the activity.
		Intent intent = new Intent(this, SendPhotoActivity.class);
		switch (whichButton) {
		case PhotoUploadDialog.TAKE:
			intent.putExtra("photo_type", TYPE_TAKE_PHOTO);
			break;
		case PhotoUploadDialog.LOCAL:
			intent.putExtra("photo_type", TYPE_LOCAL_PHOTO);
			break;
		}
		startActivityForResult(intent, 101);
	}

	@Override
	public void onCancel(DialogInterface arg0) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.i("TAG", "111111111111:" + resultCode);
		// Only the result code is checked; 200 from any request refreshes the avatar the same way
		// getData does.
		switch (resultCode) {
		case 200:
			ImageDownloader.detelefile(AppUtils.getUserProfileUrl(user.id));
			ImageDownloader.getinstace(context).download(
					AppUtils.getUserProfileUrl(user.id), iconImageView);
			break;
		default:
			break;
		}
	}

	public static void showmySelfInfo(Context context, long userId,
			boolean fromwhere) {
		Intent intent = new Intent(context, MyUserInfoActivity.class);
		intent.putExtra("user_id", userId);
		intent.putExtra("fromchatview", fromwhere);
		context.startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		// Cancels the pending profile load before the base teardown; the sex and birthday tasks
		// are not cancelled here.
		CleanUtil.cancelTask(getUserInfoTask);
		super.onDestroy();
	}

	/**
	 * Remembers the chosen sex index, sends the change to the server and closes the dialog on each
	 * pick.
	 */
	class RadioOnClick implements DialogInterface.OnClickListener {
		private int index;

		public RadioOnClick(int index) {
			this.index = index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}

		public void onClick(DialogInterface dialog, int whichButton) {
			setIndex(whichButton);
			new ChangeSexTask().execute(whichButton);
			dialog.dismiss();
		}
	}

	/**
	 * The index is stored in doInBackground and read back in onPostExecute, which AsyncTask runs
	 * after the background step. The API receives the option's label, not its position.
	 */
	private class ChangeSexTask extends AsyncTask<Integer, Void, Boolean> {
		private int index = -1;

		@Override
		protected Boolean doInBackground(Integer... params) {
			index = params[0];
			try {
				return getApi().changeSex(context, sexRadio[index]);
			} catch (ClientException e) {
				e.printStackTrace();
				// A ClientException counts as failure, so the failure toast appears and the sex
				// text is left unchanged.
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				TextView sexText = (TextView) findViewById(R.id.sexTextView);
				sexText.setText(sexRadio[index]);
			}
			String message = result ? "成功" : "失败";
			Toast.makeText(context, "性别修改" + message + "。", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 获取用户信息
	 * 
	 */
	protected class GetUserInfoTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Any ClientException leaves userinfo as it was, so onPostExecute skips every view
				// update.
				userinfo = getApi().getLoggedUserInfo(context);
			} catch (ClientException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (userinfo != null) {
				// classIndex comes from the base class; it is -1 for a user with no class.
				if (classIndex >= 0 && classIndex < userinfo.clazzes.size()) {
					classTextView.setText(userinfo.clazzes.get(classIndex).class_name);
				}
				nameTextView.setText(userinfo.nickname);
				sexTextView.setText(userinfo.sex);
				String telString = "";
				// The number is shown only when it is longer than 7 characters; otherwise the
				// field is cleared.
				if (userinfo.dn != null) {
					if (userinfo.dn.length() > 7) {
						telString = userinfo.dn;
					}
				}
				telTextView.setText(telString);
				// Inserts a dash before the last two characters: year "1990" and monthday "0315"
				// give "1990-0315", which becomes "1990-03-15".
				String birthday = userinfo.year + '-' + userinfo.monthday;
				int length = birthday.length();
				String bir1 = birthday.substring(0, length - 2);
				String bir2 = birthday.substring(length - 2);
				birthday = bir1 + '-' + bir2;
				// Concatenating a null field yields "null", so the text is only set when both year
				// and monthday were present.
				if (!(userinfo.year + "-" + userinfo.monthday).contains("null")) {
					birthdayTextView.setText(birthday);
					// A three-char monthday such as "315" is padded to "0315" so the substring
					// cuts below read month 03 and day 15. Only this path pads; here and in the
					// dialog builders a value that does not parse leaves the defaults.
					try {
						int year = Integer.parseInt(userinfo.year);
						if (userinfo.monthday.length() == 3)
							userinfo.monthday = "0" + userinfo.monthday;
						// DatePicker months are zero-based
						int month = Integer.parseInt(userinfo.monthday.substring(0,
								2)) - 1;
						int day = Integer.parseInt(userinfo.monthday
								.substring(2, 4));
						if (datePicker != null)
							datePicker.updateDate(year, month, day);
					} catch (Exception e) {
					}
				}
				// The space link is only wired after a successful load, so taps before that do
				// nothing.
				mySpaceLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserSpaceActivity.start(context,
								ChmobileApplication.mUser, 1);
					}
				});
				// Matches the server's sex string against the dialog options so the dialog opens
				// with that option checked.
				for (int i = 0; i < sexRadio.length; i++) {
					if (sexRadio[i].equals(userinfo.sex)) {
						radioOnClick.setIndex(i);
					}
				}
			}
		}
	}

	/**
	 * Sends the birthday as a year plus a four-digit MMDD string and, on success, shows it as
	 * YYYY-MM-DD.
	 */
	private class ChangeBirthdayTask extends AsyncTask<String, Void, Boolean> {
		private String year, month, day;

		@Override
		protected Boolean doInBackground(String... params) {
			year = params[0];
			// Single-digit parts are zero-padded: ("1990", "3", "5") becomes month "03" and day
			// "05", so "0305" is sent and "1990-03-05" is displayed.
			month = params[1].length() == 1 ? "0" + params[1] : params[1];
			day = params[2].length() == 1 ? "0" + params[2] : params[2];
			try {
				return getApi().changeBirthday(context, year,
						new StringBuilder(String.valueOf(month)).append(day)
								.toString());
			} catch (ClientException e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			String message;
			if (result) {
				String birthday = new StringBuilder(String.valueOf(year))
						.append("-").append(month).append("-").append(day)
						.toString();
				birthdayTextView.setText(birthday);
			}
			message = result ? "成功" : "失败";
			Toast.makeText(context, "生日修改" + message + "。", Toast.LENGTH_SHORT)
					.show();
		}
	}
}
