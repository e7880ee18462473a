/*
 * Holds the content URI and column names for the category table, which callers use to query the
 * app's content provider. Implementing BaseColumns adds the standard _ID and _COUNT names. Queries
 * should use these constants rather than literal strings.
 */
package com.jalvero.android.bills.free.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class Category implements BaseColumns{


	public static final Uri CONTENT_URI = Uri.parse("content://com.jalvero.android.bills.free/category");
	public static String CATERGORY_NAME = "category_name";
	public static String CATERGORY_TYPE = "category_type";
	public static String CATERGORY_DESCRIPTION = "description";
	public static String COLOR="color";
	public static String IS_DELETED = "is_deleted";
	public static String CREATED_DATE = "created_date";
	public static String EXTRA_ONE = "extra_one";
	public static String EXTRA_TWO = "extra_two";
	/**
	 * Lists categories alphabetically by name unless the caller gives another order.
	 */
	public static final String DEFAULT_SORT_ORDER = CATERGORY_NAME + " ASC";


}
