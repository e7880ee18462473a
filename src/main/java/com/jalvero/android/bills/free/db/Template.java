/*
 * Holds the content URI and column names for the template table, which the content provider
 * serves. Some constants map to differently named columns, such as RECURSIVE_TYPE to reminder_type
 * and EVENT_START_TIME to start_time. Queries should use these constants. The default order is
 * alphabetical by title.
 */
package com.jalvero.android.bills.free.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class Template implements BaseColumns {
	public static final Uri CONTENT_URI = Uri.parse("content://com.jalvero.android.bills.free/template");
	public static String TITLE = "title";
	public static String TYPE="type";
	public static String CATERGORY_ID = "category_id";
	public static String AMOUNT = "amount";
	public static String REMINDER_TIME = "reminder_time";
	public static String REMIND_BEFORE = "remind_before";
	public static String REMINDER_DATE = "reminder_date";
	/**
	 * Unlike RecursiveEvent, where RECURSIVE_TYPE is status, here it names the reminder_type
	 * column.
	 */
	public static String RECURSIVE_TYPE = "reminder_type";
	public static String EVENT_DATE = "payment_date";
	public static String PAID_DATE = "paid_date";
	public static String EVENT_START_TIME = "start_time";
	public static String EVENT_END_TIME = "end_time";
	public static String DESCRIPTION = "description";
	public static String STATUS = "status";
	public static String IS_AUTO_PAY = "is_autopay";
	public static String CREATED_DATE = "created_date";
	public static String PRIORITY_ID = "priority_id";	
	public static String EXTRA_ONE = "extra_one";
	public static String EXTRA_TWO = "extra_two";
	public static String EXTRA_THREE = "extra_three";
	public static final String DEFAULT_SORT_ORDER =  TITLE + " ASC";


}
