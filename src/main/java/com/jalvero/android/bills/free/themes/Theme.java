/*
 * Declares the styling values a calendar theme supplies: int getters that in BlackCalendar return
 * either colors or drawable resource IDs, font sizes, typefaces built with a Context, and boolean
 * feature flags.
 */
package com.jalvero.android.bills.free.themes;

import android.content.Context;
import android.graphics.Typeface;

public interface Theme {
	public int getDateGridBackgroundColor();

	public int getHeaderColor();

	public int getDayColor();

	public int getActiveDateFontColor();

	public int getTodayDateFontColor();
	
	public int getDateFontColor();

	public int getDisabledDateFontColor();
	
	public int getSummaryTextColor();

	public int getDateGridBackground();

	public int getDateGridCellBackground();

	public int getActiveDateGridCellBackground();

	public int getHeaderBackground();

	public int getSummaryBackground();

	public int getDayHeader();

	public int getPreviousMonthIcon();

	public int getNextMonthIcon();

	public int getHookImage();

	public int getPaidEventIndicator();

	public int getUnPaidEventIndicator();

	public int getEventIndicator();

	public boolean isFillEventIndicator();
	
	public Typeface getDayFontStyle(Context context);
	
	public Typeface getDateFontStyle(Context context);
	
	public Typeface getMonthNameFontStyle(Context context);
	
	public int getHeaderFontSize();
	
	public int getGridFontSize();
	
	/**
	 * A flag can be false while its getter still returns a resource: BlackCalendar pairs hasHook
	 * false with a hook drawable.
	 */
	public boolean hasHook();
	
	public boolean hasDateGridBackground();
	
	public boolean hasDateGridBackgroundColor();
}
