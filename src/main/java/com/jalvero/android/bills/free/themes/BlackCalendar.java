/*
 * Supplies one fixed calendar style through the Theme interface: opaque colors parsed from hex
 * strings, drawable resource IDs, zero sizes, typefaces and feature flags. Every method returns a
 * constant, so calls need no order and share no state.
 */
package com.jalvero.android.bills.free.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.jalvero.android.bills.free.R;

public class BlackCalendar implements Theme {

	public int getHeaderColor() {
		// A six-digit code parses as fully opaque, so this yields 0xFFFFFFFF; a malformed string
		// would throw IllegalArgumentException.
		return Color.parseColor("#FFFFFF");
	}

	public int getDayColor() {
		return Color.parseColor("#929292");
	}

	public int getActiveDateFontColor() {
		return Color.parseColor("#FFFFFF");
	}
	
	public int getTodayDateFontColor() {
		return Color.parseColor("#0d91e4");
	}

	public int getDateFontColor() {
		return Color.parseColor("#7e7d7d");
	}

	public int getDisabledDateFontColor() {
		return Color.parseColor("#aeaeae");
	}

	public int getDateGridBackgroundColor() {
		return Color.parseColor("#fdfdfd");
	}

	public int getSummaryTextColor() {
		return Color.parseColor("#FFFFFF");
	}

	/**
	 * 0 is never a valid resource ID, and hasDateGridBackground returning false agrees that no
	 * grid drawable is set.
	 */
	public int getDateGridBackground() {
		return 0;
	}

	public int getDateGridCellBackground() {
		return 0;
	}

	public int getActiveDateGridCellBackground() {
		return R.drawable.title_gradient_bg;
	}

	public int getHeaderBackground() {
		return R.drawable.black_gradient_bg;
	}

	public int getSummaryBackground() {
		return 0;
	}

	public int getDayHeader() {
		return R.drawable.light_cream_brown_gradient_bg;
	}

	public int getPreviousMonthIcon() {
		return R.drawable.prev_icon_2;
	}

	public int getNextMonthIcon() {
		return R.drawable.next_icon_2;
	}

	public int getHookImage() {
		return R.drawable.hook;
	}

	public int getPaidEventIndicator() {
		return R.drawable.mark;
	}

	/**
	 * Paid, unpaid and plain event indicators share one drawable, so their image does not tell
	 * them apart.
	 */
	public int getUnPaidEventIndicator() {
		return R.drawable.mark;
	}

	public int getEventIndicator() {
		return R.drawable.mark;
	}

	public int getHeaderFontSize() {
		return 0;
	}

	public int getGridFontSize() {
		return 0;
	}

	/**
	 * The Context is unused; dates, day names and month names all get the same bold-italic
	 * sans-serif face.
	 */
	public Typeface getDateFontStyle(Context context) {
		return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
	}

	public Typeface getDayFontStyle(Context context) {
		return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
	}

	public Typeface getMonthNameFontStyle(Context context) {
		return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
	}

	public boolean isFillEventIndicator() {
		return false;
	}

	public boolean hasHook() {
		return false;
	}

	public boolean hasDateGridBackground() {
		return false;
	}

	public boolean hasDateGridBackgroundColor() {
		return true;
	}

}
