/*
 * Holds the content URI and column names for the recursive_event table, used for repeating bills.
 * Several constants map to differently named columns: IS_AUTO_PAY is start_time, RECURSIVE_TYPE is
 * status, RECURSIVE_IS_REMIND is rstart_date. Queries should use these constants rather than
 * literal strings. The default order is alphabetical by title.
 */
package com.jalvero.android.bills.free.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class RecursiveEvent implements BaseColumns {
	public static final Uri CONTENT_URI = Uri.parse("content://com.jalvero.android.bills.free/recursive_event");
	public static String TITLE = "title";
	public static String RECURSIVE_ID = "recursive_id";
	public static String TYPE="type";
	public static String CATERGORY_ID = "category_id";
	public static String AMOUNT = "amount";
	public static String REMIND_BEFORE = "remind_before";
	public static String REMINDER_DATE = "reminder_date";
	public static String EVENT_DATE = "payment_date";
	public static String PAID_DATE = "paid_date";
	public static String IS_AUTO_PAY = "start_time";
	public static String EVENT_END_TIME = "end_time";
	public static String DESCRIPTION = "description";
	public static String RECURSIVE_TYPE = "status";
	/**
	 * The value is the column name rstart_date, not a name containing "remind", so code that reads
	 * this column by a literal name must use rstart_date.
	 */
	public static String RECURSIVE_IS_REMIND = "rstart_date";
	public static String RECURSIVE_END_DATE = "rend_date";
	public static String CREATED_DATE = "created_date";
	public static String PRIORITY_ID = "priority_id";	
	public static String EXTRA_ONE = "extra_one";
	public static String EXTRA_TWO = "extra_two";
	public static String EXTRA_THREE = "extra_three";
	public static final String DEFAULT_SORT_ORDER =  TITLE + " ASC";


}
