package com.ralsarex.mobile72.js.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

/**
 * A date dialog used as a month picker: its title shows only year and month, and showDate hides
 * one of the picker's fields.
 */
public class DatePickerDialogSon extends DatePickerDialog {

	/**
	 * The picker's fields by number, 1 year, 2 month, 3 day; named as in the framework's spinner
	 * layout, whose order on screen follows the locale.
	 */
	private static final String[] FIELDS = { "year", "month", "day" };

	public DatePickerDialogSon(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		// monthOfYear counts from 0 as in Calendar, so 0 shows "1月".
		setTitle(year + "年" + (monthOfYear + 1) + "月");
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		super.onDateChanged(view, year, month, day);
		// Keeps the title in step while the user turns the fields.
		setTitle(year + "年" + (month + 1) + "月");
	}

	/**
	 * Shows the dialog with field n (1 year, 2 month, 3 day) hidden; showDate(dlg, 3) leaves year
	 * and month.
	 */
	public static void showDate(DatePickerDialog dlg, int n) {
		dlg.show();
		DatePicker datePicker = dlg.getDatePicker();
		// n outside 1..3 throws ArrayIndexOutOfBoundsException. If the picker's layout has no
		// field of that name, the lookup finds nothing and all fields stay shown.
		int id = Resources.getSystem().getIdentifier(FIELDS[n - 1], "id", "android");
		View field = datePicker.findViewById(id);
		if (field != null) {
			field.setVisibility(View.GONE);
		}
	}
}
