package com.jalvero.android.bills.free;

import com.jalvero.android.bills.free.db.Event;

/**
 * Holds the event columns that every bill cursor reads. Main also names this class as the caller
 * of its alternative menu options.
 */
public class CalendarStyle {

	public static final String[] PROJECTION =
		{ "_id",
		  Event.TITLE,
		  Event.EVENT_DATE,
		  Event.PAID_DATE,
		  Event.INVOICE_DUE,
		  Event.CATERGORY_ID,
		  Event.AMOUNT,
		  Event.STATUS,
		  Event.TYPE,
		  Event.DESCRIPTION,
		  Event.REMIND_BEFORE,
		  Event.REMINDER_DATE,
		  Event.IS_AUTO_PAY,
		  Event.REFERENCE_NUMBER,
		  Event.RECURSIVE_ID
		};
}
