/*
 * Holds the content URI and column names for the event table, the individual bills that the
 * content provider serves and that DBExportImport checks for. Several constants hold column names
 * unlike their own names: INVOICE_EMITTED is start_time, INVOICE_DUE is end_time, IS_AUTO_PAY is
 * is_deleted, EVENT_DATE is payment_date. Queries should therefore use the constants, not literal
 * column names.
 */
package com.jalvero.android.bills.free.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class Event implements BaseColumns {
	public static final Uri CONTENT_URI = Uri.parse("content://com.jalvero.android.bills.free/event");
	public static String TITLE = "title";
	public static String RECURSIVE_ID = "recursive_id";
	public static String TYPE="type";
	public static String CATERGORY_ID = "category_id";
	public static String SYNC_ID = "sync_id";
	public static String AMOUNT = "amount";
	public static String IS_REMIND = "is_remind";
	public static String REMIND_BEFORE = "remind_before";
	public static String REMINDER_DATE = "reminder_date";
	public static String EVENT_DATE = "payment_date";
	public static String PAID_DATE = "paid_date";
	public static String INVOICE_EMITTED = "start_time";
	public static String INVOICE_DUE = "end_time";
	public static String DESCRIPTION = "description";
	public static String REFERENCE_NUMBER = "ref_no";
	public static String STATUS = "status";
	public static String IS_AUTO_PAY = "is_deleted";
	public static String CREATED_DATE = "created_date";
	public static String PRIORITY_ID = "priority_id";	
	public static String EXTRA_ONE = "extra_one";
	public static String EXTRA_TWO = "extra_two";
	public static String EXTRA_THREE = "extra_three";
	/**
	 * Orders events by payment_date, with title as the tie-breaker among events on the same date.
	 */
	public static final String DEFAULT_SORT_ORDER = EVENT_DATE + " ASC , " + TITLE + " ASC ";

}
