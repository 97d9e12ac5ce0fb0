package com.ralsarex.mobile72.js.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.util.DateFormatUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks the date and time of a timed SMS. Confirming writes "yyyy-MM-dd HH:mm" into the target
 * and ticks the check box; cancelling clears the target and unticks the box, so no time is sent.
 */
public class DateTimePickerDialog extends AlertDialog {

	private DatePicker datePicker;
	private TimePicker timePicker;
	private TextView target;
	private CheckBox checkBox;

	public DateTimePickerDialog(Context context, int theme) {
		super(context, theme);
		View view = LayoutInflater.from(context).inflate(R.layout.datetime_picker, null);
		datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		timePicker = (TimePicker) view.findViewById(R.id.timepicker);
		// Matches the 24-hour HH written into the target.
		timePicker.setIs24HourView(true);
		setView(view);
		setTitle("定时发送");
		setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Calendar c = Calendar.getInstance();
				// Seconds are set to 0. The milliseconds keep the value of now, since set does not
				// touch them.
				c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
						timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
				// target and checkBox must have been given (dateTimePicKDialog, setCheckBox)
				// before either button is pressed.
				target.setText(DateFormatUtil.format4(c.getTime()));
				checkBox.setChecked(true);
			}
		});
		setButton(BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clears even a time chosen earlier, so cancelling always means no timed sending.
				target.setText("");
				checkBox.setChecked(false);
			}
		});
	}

	public void setCheckBox(CheckBox checkBox) {
		this.checkBox = checkBox;
	}

	/**
	 * Opens on the time already in the target, or on now when it holds none. The callers pass
	 * only type 0 (date and time).
	 */
	public void dateTimePicKDialog(TextView target, int type) {
		this.target = target;
		Calendar c = Calendar.getInstance();
		// An empty or unreadable target gives null, and the dialog opens on now.
		Date date = DateFormatUtil.parse4(target.getText().toString());
		if (date != null) {
			c.setTime(date);
		}
		// DatePicker months count from 0, like Calendar.MONTH.
		datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// HOUR_OF_DAY is 0..23, which suits the 24-hour view.
		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
		show();
	}
}
