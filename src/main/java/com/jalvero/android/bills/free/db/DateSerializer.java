/*
 * Wraps a Calendar in the device's default time zone to convert dates and times from date and time
 * pickers or separate fields into the millisecond timestamps the database stores, and back again.
 * Every constructor except the one that takes a long clears seconds and milliseconds, so the
 * values it builds fall exactly on a minute. Months are 0-based as in Calendar. The setters change
 * the wrapped Calendar, and getSerializedDate reads the current value.
 */
package com.jalvero.android.bills.free.db;

import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

public class DateSerializer {
	private Calendar mDate;

	/**
	 * The current time, cut down to the start of the current minute.
	 */
	public DateSerializer() {
		mDate = Calendar.getInstance();

		mDate.set(Calendar.SECOND, 0);
		mDate.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Takes the stored value as it is, without clearing seconds or milliseconds, so a timestamp
	 * read back gives the same number from getSerializedDate.
	 */
	public DateSerializer(long dateStamp) {
		mDate = Calendar.getInstance();
		mDate.setTimeInMillis(dateStamp);
	}

	/**
	 * Sets the picked day at 00:00:00.000, so every timestamp built for one day is the same value.
	 */
	public DateSerializer(DatePicker picker) {
		mDate = Calendar.getInstance();
		mDate.set(Calendar.YEAR, picker.getYear());
		mDate.set(Calendar.MONTH, picker.getMonth());
		mDate.set(Calendar.DAY_OF_MONTH, picker.getDayOfMonth());
		mDate.set(Calendar.HOUR_OF_DAY,0);
		mDate.set(Calendar.MINUTE, 0);
		
		mDate.set(Calendar.SECOND, 0);
		mDate.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * getCurrentHour returns 0 to 23, which matches HOUR_OF_DAY.
	 */
	public DateSerializer(DatePicker datePicker,TimePicker timePicker) {
		mDate = Calendar.getInstance();
		mDate.set(Calendar.YEAR, datePicker.getYear());
		mDate.set(Calendar.MONTH, datePicker.getMonth());
		mDate.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
		mDate.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
		mDate.set(Calendar.MINUTE, timePicker.getCurrentMinute());
		
		mDate.set(Calendar.SECOND, 0);
		mDate.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * month is 0-based, so 0 means January and 11 means December.
	 */
	public DateSerializer(int year, int month, int day, int hour,int min) {

		mDate = Calendar.getInstance();
		mDate.set(Calendar.YEAR, year);
		mDate.set(Calendar.MONTH, month);
		mDate.set(Calendar.DAY_OF_MONTH, day);
		mDate.set(Calendar.HOUR_OF_DAY, hour);
		mDate.set(Calendar.MINUTE, min);

		mDate.set(Calendar.SECOND, 0);
		mDate.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Milliseconds since the epoch in UTC. Calendar recomputes this here, after any setter calls.
	 */
	public long getSerializedDate() {

		return mDate.getTimeInMillis();
	}

	public int getYear() {

		return mDate.get(Calendar.YEAR);
	}

	public void setYear(int year) {

		mDate.set(Calendar.YEAR, year);
	}

	public int getMonth() {

		return mDate.get(Calendar.MONTH);
	}

	public void setMonth(int month) {

		mDate.set(Calendar.MONTH, month);
	}

	public int getDay() {

		return mDate.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Out-of-range values roll over because Calendar is lenient by default; the same holds for the
	 * other setters, for example minute 60 becomes minute 0 of the next hour.
	 */
	public void setDay(int day) {

		mDate.set(Calendar.DAY_OF_MONTH, day);
	}
	
	public int getHours() {

		return mDate.get(Calendar.HOUR_OF_DAY);
	}

	public void setHours(int hour) {

		mDate.set(Calendar.HOUR_OF_DAY, hour);
	}
	
	public int getMinutes() {

		return mDate.get(Calendar.MINUTE);
	}

	public void setMinutes(int min) {

		mDate.set(Calendar.MINUTE, min);
	}

}
