/*
 * Shows a filtered list of bills with paid and unpaid totals, and lets the user delete, edit or
 * mark a bill paid from a context menu. onCreate turns the launching intent's extras into the SQL
 * selection kept in where and into the header label, then calls updateList. updateList queries the
 * event provider, binds the list, records each row's status in statusMap and fills four total
 * views. The context menu reads statusMap. Each change made from the menu is followed by
 * updateList and updateWidget, and onResume reruns onCreate, so the screen is rebuilt whenever it
 * returns to the front.
 */
package com.jalvero.android.bills.free;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.jalvero.android.bills.free.add.AddEvent;
import com.jalvero.android.bills.free.db.Category;
import com.jalvero.android.bills.free.db.DateSerializer;
import com.jalvero.android.bills.free.db.Event;
import com.jalvero.android.bills.free.themes.Theme;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class ViewBills extends Activity
{
    private static final String tag = "ListActivity";
    ListView listView;
    Button addButton;
    Button listFilter;
    Context context;
    Resources resources;
    Button recursiveButton;
    private Calendar calendar;
    private TextView monthName;
    private Button prevMonth;
    private Button nextMonth;
    /**
     * -1 marks these as unset; onCreate fills month, year and date from today's calendar only
     * while month is still -1, so later reruns from onResume keep the first values.
     */
    private int month = -1;
    private int year = -1;
    private int date = -1;
    /**
     * Maps each listed event's _id to its status value; updateList rebuilds it and
     * onCreateContextMenu reads it to decide whether to show the mark-paid item.
     */
    HashMap<Long, Integer> statusMap = new HashMap<Long, Integer>();
    /**
     * Id of the event being marked paid; it is set before the date dialog opens because the
     * dialog's listener runs later and reads it from here.
     */
    Long eventId;
    AdView mAdView;
    
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.calendar_view);
        
        final Intent intent = getIntent();
       
       
       // The completion listener does nothing, and the ad request below is sent without waiting
       // for it.
       MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
           @Override
           public void onInitializationComplete(InitializationStatus initializationStatus) {
           }
       });
   
       // Any exception while setting up the banner, such as a missing ad view, is printed and the
       // rest of the screen is still built.
       try 
       {
           // The banner starts hidden so no empty space shows; the listener shows it once an ad
           // loads and hides it again on failure.
           mAdView = (AdView) findViewById(R.id.adView);
           mAdView.setVisibility(View.GONE);
           
           mAdView.setAdListener(new AdListener() {
               
               @Override
               public void onAdLoaded()
               {
                   mAdView.setVisibility(View.VISIBLE);           
               }

               public void onAdFailedToLoad(int errorCode)
               {
                   mAdView.setVisibility(View.GONE); 
               }
           });
       AdRequest adRequest = new AdRequest.Builder()
       .build();
       // Start loading the ad in the background.
       mAdView.loadAd(adRequest);
       
       }
       catch(Exception e)
       {
           e.printStackTrace();
       }

        // The context menu builds each item's URI from this intent's data, so a missing URI is
        // replaced with the event URI before any menu can open.
        if (intent.getData() == null) 
        {
            intent.setData(Event.CONTENT_URI);
        }
        resources = getResources();
        context = ViewBills.this;
        
        TextView title = (TextView) findViewById(R.id.title);
        Utils.setTitleFont(title, context);
        
        Button back = (Button) findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        calendar = Calendar.getInstance(Locale.getDefault());
        
        // Because onResume calls onCreate again, this check keeps the first day read rather than
        // resetting it.
        if (month == -1)
        {
            month = calendar.get(Calendar.MONTH);
            year = calendar.get(Calendar.YEAR);
            date = calendar.get(Calendar.DATE);
        }
        
        prevMonth = (Button) findViewById(R.id.prevMonth);
        monthName = (TextView) findViewById(R.id.currentMonth);
        nextMonth = (Button) findViewById(R.id.nextMonth);      
        
        // The cast throws ClassCastException unless the header text's parent supplies margin
        // layout params; the margins are set in raw pixels.
        ViewGroup.LayoutParams params = monthName.getLayoutParams();
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) params;
        margin.leftMargin = 2;
        margin.rightMargin = 2;
        
        // The list is not split by month, so the arrows are hidden and the month title view is
        // reused as the filter label.
        prevMonth.setVisibility(View.GONE);
        nextMonth.setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.event_list);
        // Extras are checked in order (category, then recurring id, then type and status); only
        // the first match sets the filter. Long.parseLong throws NumberFormatException on a
        // non-numeric extra, and nothing here catches it.
        if (intent.hasExtra(Event.CATERGORY_ID)) 
        {
            long categoryId = Long.parseLong(intent.getStringExtra(Event.CATERGORY_ID));
            where = Event.CATERGORY_ID + " = " + categoryId;
            String[] columns = {"_id", Category.CATERGORY_NAME};
            String selection = "_id = " + categoryId;

            // Reads the category's name for the header; managedQuery ties this cursor to the
            // activity's lifecycle.
            Cursor data = managedQuery(Category.CONTENT_URI,
                    columns, selection, null, Category.DEFAULT_SORT_ORDER);
            if (data.getCount() > 0) 
            {
                data.moveToFirst();
                monthName.setText(data.getString(data.getColumnIndex(Category.CATERGORY_NAME)));
            } 
            else 
            {
                // An unknown category id is logged and the screen is closed.
                Log.i("Bills", "Invalid Category");
                finish();
            }
        } 
        else if (intent.hasExtra(Event.RECURSIVE_ID)) 
        {
            long recursiveId = Long.parseLong(intent.getStringExtra(Event.RECURSIVE_ID));
            where = Event.RECURSIVE_ID + " = " + recursiveId;
            monthName.setText(R.string.recursive_event);
        } 
        else if (intent.hasExtra(Event.STATUS) || intent.hasExtra(Event.TYPE)) 
        {
            // The label is built from the type word, then the status word is put in front.
            // Example: type 1 and status 2 give the selection "TYPE = 1 AND STATUS = 2" (using the
            // Event column names) and a header of the unpaid word, the payable word and "Bills".
            String label = "";
            if (intent.hasExtra(Event.TYPE))
            {
                int type = Integer.parseInt(intent.getStringExtra(Event.TYPE));
                // Type 1 means payable and 2 receivable; the same codes are used for the totals in
                // updateList.
                if (type == 1)
                {
                    label = resources.getString(R.string.payable);
                }
                else if (type == 2)
                {
                    label = resources.getString(R.string.receivable);
                }
                else
                {
                    Log.i("Bills", "Invalid Type");
                    finish();
                }
                where = Event.TYPE+ " = " + type;
            }
            
            if (intent.hasExtra(Event.STATUS))
            {
                // Status 1 means paid and 2 unpaid; marking a bill paid stores 1.
                int status = Integer.parseInt(intent.getStringExtra(Event.STATUS));
                if (status == 1)
                {
                    label = resources.getString(R.string.status_paid) + " " + label;
                }
                else if (status == 2)
                {
                    label = resources.getString(R.string.status_unpaid) + " " + label;
                }
                else
                {
                    Log.i("Bills", "Invalid Status");
                    finish();
                }
                // With no type filter the status test stands alone; otherwise it is joined to the
                // type test with AND.
                if (null == where)
                {
                    where = Event.STATUS + " = " + status;
                }
                else
                {
                    where = where + " AND " + Event.STATUS + " = " + status;
                }
            }
            // trim drops the trailing space left when only a status is given, because the status
            // word is then followed by an empty type label.
            monthName.setText(label.trim() + " Bills");
        } 
        else 
        {
            // Without any recognised extra there is nothing to filter on, so the screen is closed.
            Log.i("Bills", "No Data");
            finish();
        }
                
        // Must come after the branches above, since the query uses the selection they build.
        updateList();
        
        // Hooks
        Theme theme = Preferences.getCalendarTheme(context);
        RelativeLayout hook = (RelativeLayout) findViewById(R.id.calendar_hook);
        FrameLayout header = (FrameLayout) findViewById(R.id.calendar_header);
        
        // A theme without a hook hides the hook view and moves the header up by a margin that
        // Utils.getDipsFromPixel derives from -4, so the header fills the freed space.
        if (!theme.hasHook())
        {
            hook.setVisibility(View.GONE);
            
            RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams)header.getLayoutParams();
            mLayoutParams.topMargin = Utils.getDipsFromPixel(-4, getBaseContext());
            
            header.setLayoutParams(mLayoutParams);
            header.bringToFront();
        }
        else
        {
            // The hook is brought to the front so it draws over the header.
            hook.setVisibility(View.VISIBLE);
            hook.bringToFront();
            
        }
        
        header.setBackgroundResource(theme.getHeaderBackground());
        monthName.setTextColor(theme.getHeaderColor());
    }

    /**
     * SQL selection built by onCreate from the intent extras and used by every updateList query.
     */
    String where = null;
    /** The shown list's cursor, released when the list is rebuilt. */
    Cursor eventCursor;
    /**
     * Reruns the event query with where, rebinds the list and recomputes the totals; it runs on
     * every screen build and after each delete or mark-paid.
     */
    void updateList() 
    {
        String[] data = new String[] {
            Event.TITLE
        };
        int[] view = new int[] {
                android.R.id.text1, android.R.id.text2
        };
        
        // Bills are listed from the earliest event date to the latest.
        String orderBy = Event.EVENT_DATE + " ASC " ;
        // The old cursor is released from the activity's management before it is closed, so the
        // activity does not keep tracking a closed cursor.
        if (eventCursor != null)
        {
            stopManagingCursor(eventCursor);
            eventCursor.close();
        }
        eventCursor = managedQuery(Event.CONTENT_URI, CalendarStyle.PROJECTION,
                where, null, orderBy);
       
        TextView noEvent = (TextView) findViewById(R.id.no_event);
        // An empty result shows the no-event message instead of an empty list.
        if (eventCursor.getCount() == 0)
        {
            noEvent.setVisibility(View.VISIBLE);
        }
        else
        {
            noEvent.setVisibility(View.GONE);
        }
        
        SimpleCursorAdapterEventList listAdapter = new SimpleCursorAdapterEventList(
                this, R.layout.list_item, eventCursor, true, true,
                false, data, view);

        listView.setAdapter(listAdapter);
        
        listView.setBackgroundColor(getResources().getColor(R.color.background_color));
        ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.list_divider));
        listView.setDivider(divider);
        listView.setDividerHeight(Utils.getDipsFromPixel(8, getBaseContext()));
        // A plain tap opens the same context menu as a long press, so every row action is
        // reachable with one tap.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) 
            {
                listView.showContextMenuForChild(v);
            }
        });
        
        // Registers this activity as the list's context menu creator; onCreateContextMenu below
        // fills the menu.
        listView.setOnCreateContextMenuListener(this);

        // Cleared first so ids of deleted or filtered-out rows do not keep a stale status.
        statusMap.clear();
        double paidPayable = 0.0d;
        double unpaidPayable = 0.0d;
        double paidReceivable = 0.0d;
        double unpaidReceivable = 0.0d;
        
        if (eventCursor.getCount() > 0)
        {
            // Rows whose type or status is outside 1 and 2 are still listed and mapped, but they
            // are added to no total. Example: unpaid payables of 10.5 and 4.5 give an
            // unpaidPayable of 15.0. setAdapter on an attached list moves the cursor to row 0.
            eventCursor.moveToPosition(-1);
            while(eventCursor.moveToNext())
            {
                double amount = eventCursor.getDouble(eventCursor.getColumnIndex(Event.AMOUNT));
                int status = eventCursor.getInt(eventCursor.getColumnIndex(Event.STATUS));
                int type = eventCursor.getInt(eventCursor.getColumnIndex(Event.TYPE));
                // Each row's status is recorded, even when its type or status adds to no total.
                statusMap.put(eventCursor.getLong(eventCursor.getColumnIndex("_id")), status);
                if (type == 1)
                {
                    if (status == 1)
                    {
                        paidPayable += amount;
                    }
                    else if (status == 2)
                    {
                        unpaidPayable += amount;
                    }
                }
                else if (type == 2)
                {
                    if (status == 1)
                    {
                        paidReceivable += amount;
                    }
                    else if (status == 2)
                    {
                        unpaidReceivable += amount;
                    }
                }
            }
        }
        
        TextView paidPayableTV = (TextView) findViewById(R.id.paid_payable);
        TextView unpaidPayableTV = (TextView) findViewById(R.id.unpaid_payable);
        TextView paidReceivableTV = (TextView) findViewById(R.id.paid_receivable);
        TextView unpaidReceivableTV = (TextView) findViewById(R.id.unpaid_receivable);

        // Each total is turned into text by string concatenation before formatting; for example,
        // 15.0 becomes "15.0" and Preferences.getFormattedCurrency formats that.
        paidPayableTV.setText(Preferences.getFormattedCurrency(context, paidPayable + ""));
        unpaidPayableTV.setText(Preferences.getFormattedCurrency(context, unpaidPayable + ""));
        paidPayableTV.setTextColor(getResources().getColor(R.color.payable_light));
        unpaidPayableTV.setTextColor(getResources().getColor(R.color.payable_light));
        
        paidReceivableTV.setText(Preferences.getFormattedCurrency(context, paidReceivable + ""));
        unpaidReceivableTV.setText(Preferences.getFormattedCurrency(context, unpaidReceivable + ""));
        paidReceivableTV.setTextColor(getResources().getColor(R.color.receivable_light));
        unpaidReceivableTV.setTextColor(getResources().getColor(R.color.receivable_light));
    }

    /**
     * Shows the list menu for the pressed row; the mark-paid item is visible only for rows whose
     * recorded status is 2.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
    {
        AdapterView.AdapterContextMenuInfo info;
        try
        {
            // Menu info of another type gives no row id, so the menu is left empty.
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        }
        catch (ClassCastException e)
        {
            return;
        }
        
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.list_context_menu, menu);

        // Other activities that handle this row's URI in the alternative category are added as
        // extra menu items.
        Intent intent = new Intent(null, Uri.withAppendedPath(getIntent()
                .getData(), Integer.toString((int) info.id)));
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);

        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(
                this, ListStyle.class), null, intent, 0, null);
        
        // Rows missing from statusMap keep the mark-paid item in its inflated state.
        if (statusMap.containsKey(info.id))
        {
            MenuItem item = menu.findItem(R.id.context_mark_paid);
            if (statusMap.get(info.id) == 2)
            {
                item.setEnabled(true);
                item.setVisible(true);
            }
            else
            {
                item.setEnabled(false);
                item.setVisible(false);
            }
        }
    }

    /**
     * Performs the chosen row action on the event URI made from the intent's data and the row id.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {
        AdapterView.AdapterContextMenuInfo info;
        try
        {
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        }
        catch (ClassCastException e)
        {
            return false;
        }
        
        final Uri eventUri = ContentUris.withAppendedId(getIntent().getData(), info.id);
        switch (item.getItemId()) 
        {
            case R.id.context_delete:
                // After a delete, the list and the home-screen widgets are refreshed so counts and
                // totals drop the removed bill.
                getContentResolver().delete(eventUri, null, null);
                updateList();
                updateWidget();
                return true;

            case R.id.context_edit:
                // The event id is passed as a string extra; when the editor closes, onResume
                // rebuilds this list with any changes.
                Intent intent = new Intent(getBaseContext(), AddEvent.class);
                intent.putExtra("_id", info.id + "");
                startActivity(intent);
                return true;

            case R.id.context_mark_paid:
                try
                {
                    // An id of 0 is ignored, and so is an id whose row cannot be found.
                    eventId = info.id;
                    if (eventId == 0L) return true;
                    
                    String idWhere = "_id = " + info.id; 
                    // Reloads the single row to read its event date; this local cursor shadows the
                    // list's cursor field, so the list's cursor stays in place.
                    Cursor eventCursor = managedQuery(Event.CONTENT_URI, CalendarStyle.PROJECTION, idWhere,
                            null, Event.DEFAULT_SORT_ORDER);
                    
                    if (eventCursor.getCount() == 0) return true;
                    
                    eventCursor.moveToFirst();
                    
                    // The date picker opens preset to the bill's own event date.
                    DateSerializer date = new DateSerializer(eventCursor.getLong(eventCursor.getColumnIndex(Event.EVENT_DATE)));
                    int mYear = date.getYear();
                    int mMonth = date.getMonth();
                    int mDay = date.getDay();
                    
                    DatePickerDialog.OnDateSetListener onDateSet = new DatePickerDialog.OnDateSetListener()
                    {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int day) 
                        {
                            // The chosen day is stored at 00:00 as the paid date, and the status
                            // is set to 1 (paid) in the same update.
                            DateSerializer date = new DateSerializer(year, month, day, 0, 0);
                            
                            Uri uri = ContentUris.withAppendedId(Event.CONTENT_URI, eventId);
                            ContentValues updateVals = new ContentValues();
                            updateVals.put(Event.PAID_DATE, date.getSerializedDate());
                            updateVals.put(Event.STATUS, 1);
                            
                            getContentResolver().update(uri, updateVals, null, null);
                            updateList();
                            updateWidget();
                        }
                    };
                    
                    // If building the default dialog throws, it is built again with the platform
                    // Holo dialog theme.
                    try
                    {
                        DatePickerDialog dialog = new DatePickerDialog(context, onDateSet, mYear, mMonth, mDay);
                        dialog.setTitle(R.string.event_done_date);
                        dialog.show();
                    }
                    catch (Exception e)
                    {
                        DatePickerDialog dialog = new DatePickerDialog(context, android.R.style.Theme_Holo_Dialog, onDateSet, mYear, mMonth, mDay);
                        dialog.setTitle(R.string.event_done_date);
                        dialog.show();
                    }
                }
                catch (Exception e){}
                
                return true;
        }
        // Items not handled above, such as the alternative intent entries, go to the default
        // handling.
        return super.onContextItemSelected(item);
    }
    
    @Override 
    protected void onResume()
    {
        super.onResume();
        // Rebuilds the whole screen, including the layout, the filter and a new ad request, so
        // edits made in other screens appear on return.
        onCreate(null);
    }
    
    /**
     * Sends an explicit widget update broadcast with the ids of every placed widget, so
     * WidgetProvider recomputes its counts after a change here.
     */
    void updateWidget()
    {
        Intent i = new Intent(this, WidgetProvider.class);
        i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
                new ComponentName(getApplication(), WidgetProvider.class));
        
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        
        sendBroadcast(i);
    }
}
