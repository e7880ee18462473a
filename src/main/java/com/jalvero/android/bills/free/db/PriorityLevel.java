/*
 * Holds the content URI and column names for the priority table served by the content provider,
 * plus the _ID name from BaseColumns. The default order is alphabetical by priority_name.
 */
package com.jalvero.android.bills.free.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class PriorityLevel implements BaseColumns{
	public static final Uri CONTENT_URI = Uri.parse("content://com.jalvero.android.bills.free/priority");
	public static String PRIORITY_NAME = "priority_name";
	public static String DESCRIPTION = "description";
	public static String COLOR="color";
	public static String CREATED_DATE = "created_date";
	public static final String DEFAULT_SORT_ORDER = PRIORITY_NAME + " ASC";
}
