/*
 * Stores bills and related records in a local SQLite database and exposes them as a
 * ContentProvider over five tables: events, templates, recurring events, categories and priority
 * levels. Each CRUD method matches an exact content URI to one table; delete and update also
 * accept a row id as the second path segment. The nested SQLiteOpenHelper creates the schema from
 * the CREATE strings and seeds default categories with colors from a parallel array. Deleting a
 * category or priority resets references to it to 0 in the three event-like tables, and deleting a
 * recurring event removes or detaches its occurrences. The static helpers at the end run sum and
 * count queries on the events URI through a ContentResolver, so they go through query() and need
 * this provider registered under AUTHORITY.
 */
package com.jalvero.android.bills.free.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class DBProvider extends ContentProvider {
	private static final String TAG = "BillsProvider";
	private static final String DATABASE_NAME = "seabills.db";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
	 * every table and rebuilds it, so all stored rows are lost.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String EVENT_TABLE = "events";
	private static final String CATEGORIES_TABLE = "categories";
	private static final String TEMPLATE_TABLE = "template";
	private static final String PRIORITY_TABLE = "priority";
	private static final String RECURSIVE_EVENT_TABLE = "recursive_events";
	public static final String AUTHORITY = "com.jalvero.android.bills.free";

	/**
	 * Schema for single bill occurrences. _id is the rowid alias, RECURSIVE_ID ties an occurrence
	 * to a recursive_events row (delete() sets it to 0 to detach), and CATERGORY_ID and
	 * PRIORITY_ID hold 0 when unset. AMOUNT is declared TEXT here, while the template and
	 * recurring tables declare it LONG.
	 */
	static String CREATE_EVENT_TABLE = "create table " + EVENT_TABLE + "( "
			+ "_id" + " INTEGER PRIMARY KEY  , " + Event.TITLE + " TEXT , "
			+ Event.RECURSIVE_ID + " LONG  , " + Event.TYPE + " INTEGER  , "
			+ Event.CATERGORY_ID + " LONG  , " + Event.PRIORITY_ID + " LONG  , "
			+ Event.SYNC_ID + " TEXT  , " + Event.AMOUNT + " TEXT  , "
			+ Event.IS_REMIND + " INTEGER  , " + Event.REMIND_BEFORE
			+ " INTEGER  , " + Event.REMINDER_DATE + " LONG  , "
			+ Event.EVENT_DATE + " LONG  , " + Event.PAID_DATE + " LONG  , "
			+ Event.INVOICE_EMITTED + " LONG  , " + Event.INVOICE_DUE
			+ " LONG  , " + Event.STATUS + " INTEGER  , " + Event.DESCRIPTION
			+ " TEXT  , " + Event.REFERENCE_NUMBER + " TEXT  , "
			+ Event.EXTRA_ONE + " TEXT  , " + Event.EXTRA_TWO + " TEXT  , "
			+ Event.EXTRA_THREE + " TEXT  , " + Event.IS_AUTO_PAY
			+ " INTEGER  , " + Event.CREATED_DATE + " LONG " + " ); ";

	/**
	 * Schema for reusable bill templates; unlike events it has start and end time columns but no
	 * RECURSIVE_ID, IS_REMIND or reference number.
	 */
	static String CREATE_TEMPLATE_TABLE = "create table " + TEMPLATE_TABLE + "( "
			+ "_id" + " INTEGER PRIMARY KEY  , " + Template.TITLE
			+ " TEXT , " + Template.TYPE + " INTEGER  , "
			+ Template.CATERGORY_ID + " LONG  , " + Template.PRIORITY_ID
			+ " LONG  , " + Template.AMOUNT + " LONG  , "
			+ Template.REMIND_BEFORE + " INTEGER  , " + Template.REMINDER_DATE
			+ " LONG  , " + Template.EVENT_DATE + " LONG  , "
			+ Template.PAID_DATE + " LONG  , " + Template.EVENT_START_TIME
			+ " LONG  , " + Template.EVENT_END_TIME + " LONG  , "
			+ Template.STATUS + " INTEGER  , " + Template.DESCRIPTION
			+ " TEXT  , " + Template.IS_AUTO_PAY + " INTEGER  , "
			+ Template.EXTRA_ONE + " TEXT  , " + Template.EXTRA_TWO
			+ " TEXT  , " + Template.EXTRA_THREE + " TEXT  , "
			+ Template.CREATED_DATE + " LONG" + " ); ";

	/**
	 * Schema for recurring bill definitions; deleting a row here through delete() also removes or
	 * detaches events rows whose RECURSIVE_ID equals its id.
	 */
	static String CREATE_RECURSIVE_EVENT_TABLE = "create table " + RECURSIVE_EVENT_TABLE
			+ "( " + "_id"
			+ " INTEGER PRIMARY KEY  , " + RecursiveEvent.TITLE + " TEXT , "
			+ RecursiveEvent.RECURSIVE_ID + " LONG  , "
			+ RecursiveEvent.TYPE + " INTEGER  , "
			+ RecursiveEvent.CATERGORY_ID + " LONG  , "
			+ RecursiveEvent.PRIORITY_ID + " LONG  , "
			+ RecursiveEvent.AMOUNT + " LONG  , "
			+ RecursiveEvent.REMIND_BEFORE + " INTEGER  , "
			+ RecursiveEvent.REMINDER_DATE + " LONG  , "					 
			+ RecursiveEvent.EVENT_DATE + " LONG  , "
			+ RecursiveEvent.PAID_DATE + " LONG  , " 
			+ RecursiveEvent.IS_AUTO_PAY + " LONG  , "
			+ RecursiveEvent.EVENT_END_TIME + " LONG  , "
			+ RecursiveEvent.RECURSIVE_TYPE + " INTEGER  , "
			+ RecursiveEvent.DESCRIPTION + " TEXT  , "
			+ RecursiveEvent.RECURSIVE_IS_REMIND + " LONG  , "
			+ RecursiveEvent.RECURSIVE_END_DATE + " LONG  , "
			+ RecursiveEvent.EXTRA_ONE + " TEXT  , "
			+ RecursiveEvent.EXTRA_TWO + " TEXT  , "
			+ RecursiveEvent.EXTRA_THREE + " TEXT  , "
			+ RecursiveEvent.CREATED_DATE + " LONG " + " ); ";

	/**
	 * Seeded rows from onCreate set only name and color, so their description and created date
	 * stay NULL, unlike rows added through insert(), which fills both.
	 */
	static String CREATE_CATEGORIES_TABLE = "create table " + CATEGORIES_TABLE + "( "
			+ "_id"
			+ " INTEGER PRIMARY KEY  , " + Category.CATERGORY_NAME + " TEXT , "
			+ Category.CATERGORY_TYPE + " INTEGER , "
			+ Category.CATERGORY_DESCRIPTION + " TEXT , "
			+ Category.COLOR + " INTEGER  , "
			+ Category.IS_DELETED + " INTEGER  , " 		+ Category.EXTRA_ONE
			+ " TEXT  , " 		+ Category.EXTRA_TWO + " TEXT  , "
			+ Category.CREATED_DATE + " LONG" + "); ";

	/**
	 * The date column is named by Category.CREATED_DATE while insert() fills
	 * PriorityLevel.CREATED_DATE, so both constants must hold the same column name for priority
	 * inserts to work.
	 */
	static String CREATE_PRIORITY_TABLE = "create table " + PRIORITY_TABLE + "( "
			+ "_id"
			+ " INTEGER PRIMARY KEY  , " + PriorityLevel.PRIORITY_NAME
			+ " TEXT , " + PriorityLevel.DESCRIPTION + " TEXT , "
			 + PriorityLevel.COLOR + " INTEGER , "
			+ Category.CREATED_DATE + " LONG " + "); ";

	/**
	 * DatabaseHelper.onCreate executes these in this order; no table declares a foreign key, so
	 * the order is not bound by references.
	 */
	static String[] statements = { CREATE_EVENT_TABLE, CREATE_TEMPLATE_TABLE,
			CREATE_RECURSIVE_EVENT_TABLE, CREATE_CATEGORIES_TABLE, CREATE_PRIORITY_TABLE };

	/**
	 * Opens DATABASE_NAME at DATABASE_VERSION; the first getWritableDatabase call from the
	 * provider runs onCreate or onUpgrade as needed.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		
		DatabaseHelper(final Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(final SQLiteDatabase db) {
			for (String sql : statements) {
				db.execSQL(sql);
			}
			
			// i walks defaultCategoriesColors in step with defaultCategories, so the nth name gets
			// the nth color. Both arrays hold 35 entries; a name added without a matching color
			// would make this loop throw ArrayIndexOutOfBoundsException.
			int i =0;
			ContentValues values = new ContentValues();
			for (String name : DBProvider.defaultCategories) {				
				// The ContentValues is reused, so it is cleared so that each insert carries only
				// one category's name and color.
				values.clear();
				values.put(Category.CATERGORY_NAME, name);
				values.put(Category.COLOR, defaultCategoriesColors[i++]);
				db.insert(CATEGORIES_TABLE, null, values);
			}
			
			
		}

		@Override
		public void onOpen(SQLiteDatabase db)
		{
		    super.onOpen(db);
		    // Write-ahead logging is switched off each time the database opens, so the connection
		    // stays in rollback-journal mode whatever the platform default is.
		    db.disableWriteAheadLogging();
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, int oldVersion,
				int newVersion) {

			// Every table is dropped regardless of oldVersion and newVersion; onCreate then
			// rebuilds the schema and reseeds default categories, so no user data survives an
			// upgrade.
			db.execSQL("DROP TABLE IF EXISTS " + EVENT_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + CATEGORIES_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + TEMPLATE_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + PRIORITY_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + RECURSIVE_EVENT_TABLE);

			onCreate(db);
		}
	}

	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		// Only builds the helper; the database file is not opened until a CRUD method calls
		// getWritableDatabase.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// URIs are matched by exact equality, so a URI with an appended row id falls through to
		// the IllegalArgumentException; a single row has to be picked through selection.
		if (uri.equals(Event.CONTENT_URI)) {
			qb.setTables(EVENT_TABLE);
		} else if (uri.equals(Template.CONTENT_URI)) {
			qb.setTables(TEMPLATE_TABLE);
		} else if (uri.equals(Category.CONTENT_URI)) {
			qb.setTables(CATEGORIES_TABLE);
		} else if (uri.equals(PriorityLevel.CONTENT_URI)) {
			qb.setTables(PRIORITY_TABLE);			
		} else if (uri.equals(RecursiveEvent.CONTENT_URI)) {
			qb.setTables(RECURSIVE_EVENT_TABLE);
		}else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// The writable handle is used even for reads; opening it is what triggers schema creation
		// or upgrade on first use.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, sortOrder);

		// Registers the cursor for changes on the queried URI, so the notifyChange calls in
		// insert, delete and update can reach cursor holders.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;

	}

	/**
	 * Same table mapping as the overridden query, but also passes grouping and HAVING to
	 * SQLiteQueryBuilder. It is not a ContentProvider method, so it can be called only on a
	 * DBProvider instance, not through a ContentResolver. Its parameters come in the order having,
	 * groupBy, while the builder takes groupBy, having.
	 */
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder, String having,
			String groupBy) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		if (uri.equals(Event.CONTENT_URI)) {
			qb.setTables(EVENT_TABLE);
		} else if (uri.equals(Template.CONTENT_URI)) {
			qb.setTables(TEMPLATE_TABLE);
		} else if (uri.equals(Category.CONTENT_URI)) {
			qb.setTables(CATEGORIES_TABLE);
		} else if (uri.equals(PriorityLevel.CONTENT_URI)) {
			qb.setTables(PRIORITY_TABLE);
		} else if (uri.equals(RecursiveEvent.CONTENT_URI)) {
			qb.setTables(RECURSIVE_EVENT_TABLE);
		}else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, groupBy,
				having, sortOrder);

		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;

	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Copies the caller's values so defaults can be added without touching the argument, rejects
	 * rows lacking the table's title or name column, fills other missing columns with defaults,
	 * then inserts and returns the new row's URI.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		ContentValues values;

		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		// Computed once, so a row that defaults both its event date and its created date gets the
		// same value in both columns.
		Long system_date = new DateSerializer().getSerializedDate();

		String TABLE = null;
		Uri newuri = null;
		if (uri.equals(Event.CONTENT_URI)) {

			TABLE = EVENT_TABLE;
			newuri = Event.CONTENT_URI;

			if (!values.containsKey(Event.TITLE)) {
				throw new IllegalArgumentException("Event title is missing ");
			}

			// Ids default to the string "0", the same 0 that delete() writes when a category or
			// priority is removed, so unset and orphaned references look alike.
			if (!values.containsKey(Event.CATERGORY_ID)) {
				values.put(Event.CATERGORY_ID, "0");
			}
			if (!values.containsKey(Event.PRIORITY_ID)) {
				values.put(Event.PRIORITY_ID, "0");
			}

			if (!values.containsKey(Event.AMOUNT)) {
				values.put(Event.AMOUNT, "0");
			}
			if (!values.containsKey(Event.EVENT_DATE)) {
				values.put(Event.EVENT_DATE, system_date);
			}

			if (!values.containsKey(Event.IS_REMIND)) {
				values.put(Event.IS_REMIND, 0);
			}
			if (!values.containsKey(Event.CREATED_DATE)) {
				values.put(Event.CREATED_DATE, system_date);
			}

		} else if (uri.equals(Template.CONTENT_URI)) {

			TABLE = TEMPLATE_TABLE;
			newuri = Template.CONTENT_URI;
			if (!values.containsKey(Template.TITLE)) {
				throw new IllegalArgumentException(
						"Template title is missing ");
			}

			if (!values.containsKey(Template.CATERGORY_ID)) {
				values.put(Template.CATERGORY_ID, "0");
			}
			if (!values.containsKey(Template.PRIORITY_ID)) {
				values.put(Template.PRIORITY_ID, "0");
			}

			if (!values.containsKey(Template.AMOUNT)) {
				values.put(Template.AMOUNT, "0");
			}
			if (!values.containsKey(Template.EVENT_DATE)) {
				values.put(Template.EVENT_DATE, system_date);
			}

			if (!values.containsKey(Template.CREATED_DATE)) {
				values.put(Template.CREATED_DATE, system_date);
			}

		} else if (uri.equals(Category.CONTENT_URI)) {

			TABLE = CATEGORIES_TABLE;
			newuri = Category.CONTENT_URI;

			if (!values.containsKey(Category.CATERGORY_NAME)) {
				throw new IllegalArgumentException(
						"Category name is not specified ");
			}

			if (!values.containsKey(Category.CATERGORY_DESCRIPTION)) {
				values.put(Category.CATERGORY_DESCRIPTION, "");
			}

			if (!values.containsKey(Category.CREATED_DATE)) {
				values.put(Category.CREATED_DATE, system_date);
			}

		} else if (uri.equals(PriorityLevel.CONTENT_URI)) {

			TABLE = PRIORITY_TABLE;
			newuri = PriorityLevel.CONTENT_URI;

			if (!values.containsKey(PriorityLevel.PRIORITY_NAME)) {
				throw new IllegalArgumentException(
						"Priority name is not specified ");
			}

			if (!values.containsKey(PriorityLevel.DESCRIPTION)) {
				values.put(PriorityLevel.DESCRIPTION, "");
			}

			if (!values.containsKey(PriorityLevel.CREATED_DATE)) {
				values.put(PriorityLevel.CREATED_DATE, system_date);
			}

		}  else if (uri.equals(RecursiveEvent.CONTENT_URI)) {

			TABLE = RECURSIVE_EVENT_TABLE;
			newuri = RecursiveEvent.CONTENT_URI;
			if (!values.containsKey(RecursiveEvent.TITLE)) {
				throw new IllegalArgumentException(
						"RecursiveEvent title is missing ");
			}

			if (!values.containsKey(RecursiveEvent.CATERGORY_ID)) {
				values.put(RecursiveEvent.CATERGORY_ID, "0");
			}
			if (!values.containsKey(RecursiveEvent.PRIORITY_ID)) {
				values.put(RecursiveEvent.PRIORITY_ID, "0");
			}

			if (!values.containsKey(RecursiveEvent.AMOUNT)) {
				values.put(RecursiveEvent.AMOUNT, "0");
			}
			if (!values.containsKey(RecursiveEvent.EVENT_DATE)) {
				values.put(RecursiveEvent.EVENT_DATE, system_date);
			}
			if (!values.containsKey(RecursiveEvent.CREATED_DATE)) {
				values.put(RecursiveEvent.CREATED_DATE, system_date);
			}

		}else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = db.insert(TABLE, null, values);

		// SQLiteDatabase.insert returns -1 on failure, so a non-positive id ends in the
		// SQLException below. On success, with rowId 7, observers of CONTENT_URI with /7 appended
		// are notified and that URI is returned.
		if (rowId > 0) {

			Uri rowuri = ContentUris.withAppendedId(newuri, rowId);
			getContext().getContentResolver().notifyChange(rowuri, null);
			return rowuri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * Accepts a table URI or one with a row id as the second path segment. For categories and
	 * priorities it first resets matching references to 0 in the events, template and
	 * recursive_events tables. For recurring events it deletes occurrences with status 2 and
	 * detaches the rest. Only then does it remove the row itself.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] args) {

		String TABLE = null;
		Uri URI = null;
		String id = "";
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		// Split an optional row id off the end of the uri
		try {
			// For a URI with a single path segment, get(1) throws IndexOutOfBoundsException, which
			// is caught, so id stays empty and uri is kept as given. Otherwise "/id" is cut out of
			// the string, so the base URI can be compared with the CONTENT_URI constants.
			id = uri.getPathSegments().get(1);
			String uri_str = uri.toString();
			uri_str = uri_str.replace("/" + id, "");
			uri = Uri.parse(uri_str);
		} catch (Exception e) {

		}

		// The id is quoted as an SQL string literal before being spliced into the statements
		// below; SQLite's affinity conversion lets '5' match a numeric id of 5 in these columns.
		String quotedId = DatabaseUtils.sqlEscapeString(id);

		if (uri.equals(Event.CONTENT_URI)) {
			URI = Event.CONTENT_URI;
			TABLE = EVENT_TABLE;
		} else if (uri.equals(Template.CONTENT_URI)) {
			URI = Template.CONTENT_URI;
			TABLE = TEMPLATE_TABLE;

		} else if (uri.equals(Category.CONTENT_URI)) {
			URI = Category.CONTENT_URI;

			// Runs before the category row is removed, so events, templates and recurring events
			// that pointed at it fall back to category 0 instead of naming a missing row.
			db.execSQL("UPDATE " + EVENT_TABLE + "  SET  "
					+ Event.CATERGORY_ID + " = 0  " + " where "
					+ Event.CATERGORY_ID + " = " + quotedId);

			db.execSQL("UPDATE " + TEMPLATE_TABLE + "  SET  "
					+ Template.CATERGORY_ID + " = 0  " + " where "
					+ Template.CATERGORY_ID + " = " + quotedId);
			
			db.execSQL("UPDATE " + RECURSIVE_EVENT_TABLE + "  SET  "
					+ RecursiveEvent.CATERGORY_ID + " = 0  " + " where "
					+ RecursiveEvent.CATERGORY_ID + " = " + quotedId);
			

			TABLE = CATEGORIES_TABLE;
			
		} else if (uri.equals(PriorityLevel.CONTENT_URI)) {
			URI = PriorityLevel.CONTENT_URI;
			db.execSQL("UPDATE " + EVENT_TABLE + "  SET  "
					+ Event.PRIORITY_ID + " = 0  " + " where "
					+ Event.PRIORITY_ID + " = " + quotedId);

			db.execSQL("UPDATE " + TEMPLATE_TABLE + "  SET  "
					+ Template.PRIORITY_ID + " = 0  " + " where "
					+ Template.PRIORITY_ID + " = " + quotedId);
			
			db.execSQL("UPDATE " + RECURSIVE_EVENT_TABLE + "  SET  "
					+ RecursiveEvent.PRIORITY_ID + " = 0  " + " where "
					+ RecursiveEvent.PRIORITY_ID + " = " + quotedId);
			
			TABLE = PRIORITY_TABLE;
			
		} else if (uri.equals(RecursiveEvent.CONTENT_URI)) {
			URI = RecursiveEvent.CONTENT_URI;
			
			// Remove pending occurrences, detach the others
			db.execSQL("DELETE FROM " + EVENT_TABLE + "  where "
					+ Event.RECURSIVE_ID + " = " + quotedId  +" AND " +
					Event.STATUS + " = 2");
			
			// Runs after the DELETE above, so only occurrences whose status is not 2 are left to
			// be detached with RECURSIVE_ID 0.
			db.execSQL("UPDATE " + EVENT_TABLE + "  SET  "
					+ Event.RECURSIVE_ID + " = 0  " + " where "
					+ Event.RECURSIVE_ID + " = " + quotedId);
			TABLE = RECURSIVE_EVENT_TABLE;
			
		} else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		int count;

		if ((id) != "") {
			
			// With a row id, the id filter is ANDed with any caller selection; for id 5 and
			// selection "a = 1" the clause is _id='5' AND (a = 1).
			count = db.delete(TABLE, "_id" + "=" + quotedId + (!TextUtils
					.isEmpty(selection) ? " AND (" + selection + ')' : ""), args);
			
		} else {
			// Without an id, the caller's selection alone decides which rows go. An empty
			// selection passes an empty where string, which SQLiteDatabase.delete treats as no
			// clause, removing every row of the table.
			count = db.delete(TABLE, (!TextUtils
					.isEmpty(selection) ? "  (" + selection + ')' : ""), args);
		}

		// uri was stripped of its id above when one was present, so observers of the table URI are
		// notified.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Unlike delete, a row id is required: the second path segment is read without a guard, so a
	 * bare table URI makes get(1) throw IndexOutOfBoundsException.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] args) {
		String TABLE = null;
		Uri URI = null;		

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String id = uri.getPathSegments().get(1);

		String uri_str = uri.toString();
		uri_str = uri_str.replace("/" + id, "");
		Uri uri_old = Uri.parse(uri_str);

		if (uri_old.equals(Event.CONTENT_URI)) {
			URI = Event.CONTENT_URI;
			TABLE = EVENT_TABLE;

		} else if (uri_old.equals(Template.CONTENT_URI)) {
			URI = Template.CONTENT_URI;
			TABLE = TEMPLATE_TABLE;

		} else if (uri_old.equals(Category.CONTENT_URI)) {
			URI = Category.CONTENT_URI;
			TABLE = CATEGORIES_TABLE;

		} else if (uri_old.equals(PriorityLevel.CONTENT_URI)) {
			URI = PriorityLevel.CONTENT_URI;
			TABLE = PRIORITY_TABLE;

		} else if (uri_old.equals(RecursiveEvent.CONTENT_URI)) {
			URI = RecursiveEvent.CONTENT_URI;
			TABLE = RECURSIVE_EVENT_TABLE;

		} else {
			throw new IllegalArgumentException("Unknown URI " + uri_old);
		}

		// The update is confined to one _id, ANDed with any caller selection, so count is 0 or 1
		// because _id is the primary key.
		int count = db.update(TABLE, values, "_id" + "=" + DatabaseUtils.sqlEscapeString(id)
				+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
				args);

		// Observers are notified on the table URI, not on the row URI.
		getContext().getContentResolver().notifyChange(URI, null);
		return count;
	}

	// status: 1 = paid, 2 = pending; type: 1 = expenditure, 2 = revenue
	public static double getTotalRevenueFromDateToDate(Context context,
			long startDate, long endDate, int status) {
		// Sums AMOUNT over revenue events (TYPE 2) whose EVENT_DATE lies in the inclusive range;
		// status 1 or 2 adds a STATUS filter, and any other status counts both. For status 0,
		// startDate 100 and endDate 200, the selection is TYPE = 2 AND EVENT_DATE >= 100 AND
		// EVENT_DATE <= 200.
		String[] projection = { "sum(" + Event.AMOUNT + ")" };
		Cursor cursor;
		double amount = 0.0;
		String where = "";
		if(status == 1)
			where = Event.STATUS +" = 1 AND ";
		else if(status == 2)
			where = Event.STATUS +" = 2 AND ";
		
		where = where +Event.TYPE + " = 2 AND " + Event.EVENT_DATE
				+ " >= " + startDate + " AND " + Event.EVENT_DATE + " <= "
				+ endDate;
		
		
		cursor = context.getContentResolver().query(Event.CONTENT_URI,
				projection, where, null, null);

		// sum() without GROUP BY yields one row even when nothing matches, so the first row holds
		// the total.
		if (cursor.moveToFirst())
			amount = cursor.getDouble(0);
		else
			amount = 0.0;

		if (cursor != null) {
			cursor.close();
		}
		
		return amount;
	}

	/**
	 * Same as getTotalRevenueFromDateToDate, but for expenditure events (TYPE 1).
	 */
	public static double getTotalExpenditureFromDateToDate(Context context,
			long startDate, long endDate, int status) {
		String[] projection = { "sum(" + Event.AMOUNT + ")" };
		Cursor cursor;
		double amount = 0.0;
		
		String where = "";
		if(status == 1)
			where = Event.STATUS + " = 1 AND ";
		else if(status == 2)
			where = Event.STATUS + " = 2 AND ";
		
		where  = where + Event.TYPE + " = 1 AND " + Event.EVENT_DATE
				+ " >= " + startDate + " AND " + Event.EVENT_DATE + " <= "
				+ endDate;
		
		cursor = context.getContentResolver().query(Event.CONTENT_URI,
				projection, where, null, null);

		if (cursor.moveToFirst())
			amount = cursor.getDouble(0);
		else
			amount = 0.0;

		if (cursor != null) {
			cursor.close();
		}
		return amount;
	}

	/**
	 * Returns one entry per CATERGORY_ID with that category's summed AMOUNT for events of one type
	 * in the inclusive date range. event_type 1 selects expenditure and every other value selects
	 * revenue, while only status 1 or 2 filters. Categories with no matching events get no key.
	 */
	public static HashMap<Long, Double> getTotalPaymentOfAllCategories(
			Context context, long startDate, long endDate, int event_type,
			int status) {

		String[] projection = { Event.CATERGORY_ID,
				"sum(" + Event.AMOUNT + ")" };

		Cursor cursor;
		HashMap<Long, Double> categories_total = new HashMap<Long, Double>();

		String where = null;
		
		if(event_type == 1)
			where = Event.TYPE + " = 1";
		else 
			where = Event.TYPE + " = 2";
		
		if(status== 1)
			where = where + " AND " + Event.STATUS + " = 1";
		else if(status== 2)
			where = where + " AND " + Event.STATUS + " = 2";
		
		
		where = where + " AND " + Event.EVENT_DATE + " >= " + startDate
				+ " AND " + Event.EVENT_DATE + " <= " + endDate;
		
		// The provider wraps the selection in parentheses, so this closes it before grouping
		where = where + " ) GROUP BY ( " + Event.CATERGORY_ID;
		
		// For event_type 1 and status 2 the selection ends with EVENT_DATE <= endDate ) GROUP BY (
		// CATERGORY_ID, which the builder's surrounding parentheses complete into a grouped query.
		cursor = context.getContentResolver().query(Event.CONTENT_URI,
				projection, where, null, null);   

		if (cursor.moveToFirst()) {
			do {
				long id = cursor.getLong(0);
				double amount = cursor.getDouble(1);
				// Column 0 is the category id and column 1 its sum, in projection order; grouping
				// yields each id once, so put never overwrites an entry.
				categories_total.put(id, amount);
			} while (cursor.moveToNext());
		}

		if (cursor != null) {
			cursor.close();
		}
		
		return categories_total;
	}

	/**
	 * Sums AMOUNT over the events table, narrowed by type and by status only when each is 1 or 2;
	 * events_type 2 with status 1 gives TYPE = 2 AND STATUS = 1.
	 */
	public static double getTotalAmount(Context context, int status,
			int events_type) {

		double amount = 0;

		String[] projection = { "sum(" + Event.AMOUNT + ")" };
		String where = null;
		Cursor cursor;
		
		
		if(events_type == 1)
			where = Event.TYPE + " = 1";
		else if(events_type == 2)
			where = Event.TYPE + " = 2";
		
		
		// A status or events_type other than 1 or 2 adds no filter. With both unmatched, where
		// stays null and the whole table is summed.
		if(status == 1){
			
			if (where != null)
				where = where + " AND " + Event.STATUS + " = 1";
			else
				where =  Event.STATUS + " = 1";
			
		}else if(status == 2){
			
			if (where != null)
				where = where + " AND " + Event.STATUS + " = 2";
			else
				where =  Event.STATUS + " = 2";			
			
		}
		
		cursor = context.getContentResolver().query(Event.CONTENT_URI,
				projection, where, null, null);

		if (cursor.moveToFirst()) {
			amount = cursor.getDouble(0);

		}
		if (cursor != null) {
			cursor.close();
		}

		return amount;

	}

	/**
	 * Sums AMOUNT for one type across all statuses in the inclusive date range. events_type is
	 * spliced in as given, so values other than 1 and 2 go into the SQL unchanged.
	 */
	public static double getAmountByDates(Context context, int events_type,
			long startDate, long endDate) {

		double amount = 0;

		String[] projection = { "sum(" + Event.AMOUNT + ")" };
		String where = null;
		Cursor cursor;
		 
		
		where = Event.TYPE + " = " + events_type;
		
		
		if (where != null) {
				where = where + " AND " + Event.EVENT_DATE + " >= " + startDate + " AND " + Event.EVENT_DATE + " <= "
						+ endDate;
		} 
		
		

		
		cursor = context.getContentResolver().query(Event.CONTENT_URI,
				projection, where, null, null);

		if (cursor.moveToFirst()) {
			amount = cursor.getDouble(0);

		}
		if (cursor != null) {
			cursor.close();
		}

		return amount;

	}
	
	
	/**
	 * Same as getAmountByDates, but only counts rows with STATUS 1, the paid code used by these
	 * helpers.
	 */
	public static double getPaidAmountByDates(Context context, int events_type,
			long startDate, long endDate) {

		double amount = 0;

		String[] projection = { "sum(" + Event.AMOUNT + ")" };
		String where = null;
		Cursor cursor;
		 
		
		where = Event.TYPE + " = " + events_type;
		
		
		if (where != null) {
				where = where  + " AND " + Event.STATUS + " = 1"
				+ " AND " + Event.EVENT_DATE + " >= " + startDate + " AND " + Event.EVENT_DATE + " <= "
						+ endDate;
		} 
		
		

		
		cursor = context.getContentResolver().query(Event.CONTENT_URI,
				projection, where, null, null);

		if (cursor.moveToFirst()) {
			amount = cursor.getDouble(0);

		}
		if (cursor != null) {
			cursor.close();
		}

		return amount;

	}

	/**
	 * Sums pending (STATUS 2) amounts whose EVENT_DATE is not later than the serialized value of a
	 * DateSerializer set to 23:59. events_type 1 or 2 narrows by type; any other value keeps both
	 * types.
	 */
	public static double getTotalDueAmount(Context context, int events_type) {

		double amount = 0;

		// Hours and minutes are set before getSerializedDate is read for the selection, so the
		// upper bound uses 23:59 rather than the value at construction.
		DateSerializer endOfToday = new DateSerializer();
		endOfToday.setHours(23);
		endOfToday.setMinutes(59);
		String[] projection = { "sum(" + Event.AMOUNT + ")" };
		String where = null;
		Cursor cursor;
		
		if(events_type== 1)
			where = Event.TYPE + " = 1";
		else if(events_type == 2)
			where = Event.TYPE + " = 2";
		
		if (where != null) {
			where = where + " AND " + Event.STATUS + " = 2";
		} else
			where =  Event.STATUS + " = 2";
		
		
		where = where + " AND " + Event.EVENT_DATE + " <= " + endOfToday.getSerializedDate();
		
		
		cursor = context.getContentResolver().query(Event.CONTENT_URI,
				projection, where, null, null);

		if (cursor.moveToFirst()) {
			amount = cursor.getDouble(0);

		}
		if (cursor != null) {
			cursor.close();
		}

		return amount;

	}

	/**
	 * Passing -1 for both arguments matches neither branch in getBillsCount, so every event row is
	 * counted.
	 */
	public static int getTotalBillsCount(Context context) {
		return getBillsCount(context, -1, -1);
	}

	/**
	 * Counts event rows, filtering by type and by status only when each is 1 or 2; COUNT(*)
	 * returns one row even for an empty table, which gives 0.
	 */
	public static int getBillsCount(Context context, int events_type,
			int status) {

		int count = 0;

		String[] projection = { "COUNT(*)" };
		String where = null;
		Cursor cursor;
		if (events_type == 1) {
			where = Event.TYPE + " = 1";
		} else if (events_type == 2) {
			where = Event.TYPE + " = 2";
		}

		if (status == 1) {

			if (where != null)
				where = where + " AND " + Event.STATUS + " = 1";
			else
				where = Event.STATUS + " = 1";

		} else if (status == 2) {

			if (where != null)
				where = where + " AND " + Event.STATUS + " = 2";
			else
				where = Event.STATUS + " = 2";

		}

		cursor = context.getContentResolver().query(Event.CONTENT_URI,
				projection, where, null, null);

		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);

		}
		if (cursor != null) {
			cursor.close();
		}

		return count;
	}

	public static void resetDB(Context ct) {
    	ct.getContentResolver();
	}

	/**
	 * Returns the file name that DatabaseHelper opens.
	 */
	public static String getDBName() {
		return DATABASE_NAME;
	}

	/**
	 * DatabaseHelper.onCreate reads this in parallel with defaultCategories, so entry n is the
	 * color of category n, and the two arrays must keep the same length and order.
	 */
	static int[] defaultCategoriesColors = {
	    Color.parseColor("#FFD700"),
	    Color.parseColor("#003366"),
	    Color.parseColor("#04db9a"),
	    Color.parseColor("#04c966"),
	    Color.parseColor("#06c9bc"),
	    Color.parseColor("#71CAAC"),
		Color.parseColor("#654529"), 
	    Color.parseColor("#e05e02"),
	    Color.parseColor("#02dd1f"),
	    Color.parseColor("#56af08"),
		Color.parseColor("#9195a0"), 
	    Color.parseColor("#6e06c9"),
	    Color.parseColor("#4f60ff"),
	    Color.parseColor("#0c68fc"),
		Color.parseColor("#04bfe0"), 
	    Color.parseColor("#b53b88"),
	    Color.parseColor("#067fdb"),
	    Color.parseColor("#663300"),
		Color.parseColor("#a122a9"), 
	    Color.parseColor("#b8d306"),
	    Color.parseColor("#999966"),
	    Color.parseColor("#763939"),
		Color.parseColor("#72706e"), 
	    Color.parseColor("#ff8a73"),
	    Color.parseColor("#69C641"),
	    Color.parseColor("#CB9D00"),
		Color.parseColor("#d3be04"), 
	    Color.parseColor("#b5a942"),
	    Color.parseColor("#1D83AE"),
	    Color.parseColor("#A39A91"),
		Color.parseColor("#d38106"), 
	    Color.parseColor("#ed5f07"),
	    Color.parseColor("#a5c930"),
	    Color.parseColor("#8960a7"),
		Color.parseColor("#f87aa0") };

	/**
	 * Names seeded into the categories table at creation and after every upgrade; because the
	 * table is new each time, their row ids follow this order starting from 1.
	 */
	static String[] defaultCategories = { "Insurance",
		"Tax",
		"Interest",
		"Fuel",
		"Loan",
		"Books/Magazines",
		"Phone Bill",
		"Shopping",
		"Home/Rent",
		"Vacation",
		"Groceries",
		"Transportation",
		"Family",
		"Electricity",
		"Gifts",
		"Donations",
		"Education",
		"House Repair",
		"Movies",
		"Salary",
		"Friends",
		"Sport",
		"Utilities",
		"Miscellaneous",
		"Gas",
		"Internet",
		"Cable/Dish",
		"Entertainment",
		"Automobile",
		"Medical",
		"Flight Tickets",
		"Hotel/Lodging",
		"Electronic Items",
		"Water",
		"Health & Fitness" };
	
	
	
	static String[] defaultAccounts = { "Personal" };
	
	static String[] defaultDescriptions = { "Personal Account" };

}
