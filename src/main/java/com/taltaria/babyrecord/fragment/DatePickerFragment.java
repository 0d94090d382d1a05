/*
 * Shows a date picker dialog starting at the given date and reports the chosen date to the
 * supplied Handler as message what=1. The month is converted from the dialog's 0–11 range to 1–12.
 */
package com.taltaria.babyrecord.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.DatePicker;

/**
 * 说明：选日期对话框，选定后发 what=1，Bundle 里 year、month(1-12)、day
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	private int year, month, day;
	private Handler handler;

	/**
	 * The month is passed unchanged to DatePickerDialog, which counts from 0, so January must be
	 * given as 0.
	 */
	public DatePickerFragment(int year, int month, int day, Handler handler) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.handler = handler;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new DatePickerDialog(getActivity(), this, year, month, day);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		Message msg = handler.obtainMessage(1);
		Bundle bundle = new Bundle();
		bundle.putInt("year", year);
		// The dialog reports months from 0, so choosing March gives 2 here and 3 in the bundle.
		bundle.putInt("month", month + 1);
		bundle.putInt("day", day);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
