/*
 * Builds the home-screen widget that counts unpaid bills and shows their combined amount. onUpdate
 * queries for events with status 2 in three windows: dated before the first day of the current
 * month, within the current month, and within the next month. It then sums the amounts, writes the
 * counts and total into one RemoteViews and pushes it to every widget of this provider. onReceive
 * calls onUpdate for any broadcast it receives, including the update broadcast ViewBills sends.
 */
package com.jalvero.android.bills.free;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Html;
import android.widget.RemoteViews;

import com.jalvero.android.bills.free.db.DateSerializer;
import com.jalvero.android.bills.free.db.Event;

import java.util.Calendar;

public class WidgetProvider extends AppWidgetProvider 
{
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
    {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
        
        views.setTextViewText(R.id.title, Html.fromHtml("<font color='#e59319'>Bills</font> <font color='#12b7bc'>Manager Free</font>"));

        // Unpaid bills: overdue, this month and next month
        ContentResolver cr = context.getContentResolver();
        String[] columns = {"_id", Event.TYPE, Event.AMOUNT};

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // The calendar is moved to day 1 before asking for the month's last day; for month index 1
        // in a non-leap year this gives 28.
        calendar.set(year, month, 1);
        int day = calendar.getActualMaximum(Calendar.DATE);
        
        DateSerializer startDate = new DateSerializer(year, month, 1, 0, 0);
        // The window runs from 00:00 on the first day to 23:59 on the last day of the month.
        DateSerializer endDate = new DateSerializer(year, month, day, 23, 59);
        
        String orderBy = Event.TITLE;
        // Overdue means unpaid with an event date strictly before the first of this month, so this
        // month's unpaid bills are never counted twice.
        String overdueWhere = Event.EVENT_DATE + " < " + startDate.getSerializedDate() + " AND " + Event.STATUS + " = 2";
        Cursor overdue = cr.query(Event.CONTENT_URI, columns,
                overdueWhere, null, Event.DEFAULT_SORT_ORDER);
        
        String thisMonthWhere = Event.EVENT_DATE + " >= " + startDate.getSerializedDate() + " AND " + Event.EVENT_DATE + " <= " + endDate.getSerializedDate() + " AND " + Event.STATUS + " = 2";
        Cursor thisMonth = cr.query(Event.CONTENT_URI, columns,
                thisMonthWhere, null, Event.DEFAULT_SORT_ORDER);
       
        // Months are 0-based, so month 11 rolls over to month 0 of the next year.
        if (month >= 11)
        {
            year = year + 1;
            month = 0;
        }
        else
        {
            month = month + 1;
        }
        
        calendar.set(year, month, 1);
        
        day = calendar.getActualMaximum(Calendar.DATE);
        
        DateSerializer nextMonthStart = new DateSerializer(year, month, 1, 0, 0);
        DateSerializer nextMonthEnd = new DateSerializer(year, month, day, 23, 59);
        
        String nextMonthWhere = Event.EVENT_DATE + " >= " + nextMonthStart.getSerializedDate() + " AND " + Event.EVENT_DATE + " <= " + nextMonthEnd.getSerializedDate() + " AND " + Event.STATUS + " = 2";
       
        Cursor nextMonth = cr.query(Event.CONTENT_URI, columns,
                nextMonthWhere, null, Event.DEFAULT_SORT_ORDER);

        // The total adds every unpaid amount from all three windows, with payables and receivables
        // summed alike.
        double totalAmount = 0.0d;
        
        if (overdue.getCount() > 0)
        {
            while (overdue.moveToNext())
            {
                totalAmount = totalAmount + overdue.getDouble(overdue.getColumnIndex(Event.AMOUNT));
            }
        }
        
        if (thisMonth.getCount() > 0)
        {
            while (thisMonth.moveToNext())
            {
                totalAmount = totalAmount + thisMonth.getDouble(thisMonth.getColumnIndex(Event.AMOUNT));
            }
        }
        
        if (nextMonth.getCount() > 0)
        {
            while (nextMonth.moveToNext())
            {
                totalAmount = totalAmount + nextMonth.getDouble(nextMonth.getColumnIndex(Event.AMOUNT));
            }
        }

        // The view named todayCount shows the current month's count and nextSevenDaysCount shows
        // the next month's.
        views.setTextViewText(R.id.overdueCount, overdue.getCount() + "");
        views.setTextViewText(R.id.todayCount, thisMonth.getCount() + "");
        views.setTextViewText(R.id.nextSevenDaysCount, nextMonth.getCount() + "");
        
        views.setTextViewText(R.id.total_amount, Preferences.getFormattedCurrency(context, totalAmount + ""));
        
        try
        {
            // Each cursor is closed on its own, so a failure closing one does not stop the others
            // from closing.
            overdue.close();
        }
        catch(Exception e){}
        
        try
        {
            thisMonth.close();
        }
        catch(Exception e){}
        
        try
        {
            nextMonth.close();
        }
        catch(Exception e){}
        
        Intent mainIntent = new Intent(context, Main.class);
        // Tapping anywhere on the widget opens Main.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainIntent,
                PendingIntent.FLAG_IMMUTABLE);

        views.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
        
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(thisWidget, views);
    }

    @Override
    public void onReceive(Context context, Intent intent) 
    {
        // For an update broadcast carrying widget ids, super.onReceive already calls onUpdate, so
        // the widgets are rebuilt again here.
        super.onReceive(context, intent);
        AppWidgetManager widgetManager =  AppWidgetManager.getInstance(context);
        ComponentName widgetComponent = new ComponentName(context, getClass());
        int[] widgetIds = widgetManager.getAppWidgetIds(widgetComponent);
        onUpdate(context, widgetManager, widgetIds);
    }
    
    /**
     * Creates a blank 160 by 84 pixel bitmap in ARGB_4444 format and returns it without drawing on
     * it.
     */
    public Bitmap buildUpdate(String time, Context context) 
    {
        Bitmap myBitmap = Bitmap.createBitmap(160, 84, Bitmap.Config.ARGB_4444);
        Canvas myCanvas = new Canvas(myBitmap);
        
        Paint paint = new Paint();
        
        return myBitmap;
    }
}
