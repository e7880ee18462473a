/*
 * Shows the template rows from the content provider in a list. Taps, the add button and a
 * long-press menu lead to the template editor or to a delete. onCreate sets the intent's data URI
 * to the template content URI when none was given. The context-menu handlers build each row's URI
 * from that data plus the row id, so they depend on it being set first. A template is opened for
 * editing by passing its row id as a string extra named _id, while the add button starts the same
 * editor without that extra.
 */
package com.jalvero.android.bills.free;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.jalvero.android.bills.free.add.AddTemplate;
import com.jalvero.android.bills.free.db.Template;

/**
 * Lists the saved templates and lets the user add, edit or delete them.
 */
public class Templates extends Activity {
	
	/**
	 * Columns queried for every template row by the managedQuery in onCreate.
	 */
	public static final String[] PROJECTION =
		{ "_id",
		  Template.TITLE,
		  Template.EVENT_DATE,
		  Template.CATERGORY_ID,
		  Template.AMOUNT,
		  Template.STATUS,
		  Template.TYPE,
	  	  Template.REMIND_BEFORE,
	  	  Template.REMINDER_DATE,
	  	  Template.DESCRIPTION,
	  	  Template.IS_AUTO_PAY,
	  	  Template.PAID_DATE
		};
	
    ListView listView;
    AdView mAdView;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_layout);        

        Intent intent = getIntent();

    	MobileAds.initialize(this.getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {				
			}
		});
        
        // Ad setup is wrapped so that any exception is printed and the list still loads. The ad
        // view stays hidden unless an ad loads.
        try {
	        // The ad view stays hidden until an ad has loaded.
	        mAdView = (AdView) findViewById(R.id.adView);
	        mAdView.setVisibility(View.GONE);
	        mAdView.setAdListener(new AdListener() {
	    		@Override
	    		 public void onAdLoaded() {
	    			mAdView.setVisibility(View.VISIBLE);
	    		 }
	    		 public void onAdFailedToLoad(int error) {
	    			 mAdView.setVisibility(View.GONE);
	    		 }
	    	});
	
	        // Create an ad request.
	        AdRequest adRequest = new AdRequest.Builder()
	        	.build();
	
	        // Start loading the ad in the background.
	        mAdView.loadAd(adRequest);
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
       
        // Default the data URI so that onCreateContextMenu and onContextItemSelected have a base
        // to append row ids to.
        if (intent.getData() == null) {
            intent.setData(Template.CONTENT_URI);
        }
        
        TextView title = (TextView) findViewById(R.id.title);
        Utils.setTitleFont(title, this);
        title.setText(R.string.templates);

        Button back = (Button) findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

        // The shared header menu button is given the add-button background and, further down,
        // opens a blank template editor.
        Button menu = (Button) findViewById(R.id.menu);
        menu.setBackgroundResource(R.drawable.add_button_selector);
        menu.setVisibility(View.VISIBLE);

        listView = (ListView) findViewById(R.id.list);

        String[] displayFields = new String[] {Template.TITLE};
        int[] displayViews = new int[] {android.R.id.text1, android.R.id.text2};
        
        // Get the items from the database. managedQuery() is a wrapper around
        // ContentResolver.query(), with additional Activity methods and life cycle logic.
        Cursor cursor = managedQuery(Template.CONTENT_URI, PROJECTION, null,
                null, Template.DEFAULT_SORT_ORDER);

        // Create a simple cursor adapter and set it to display.
        SimpleCursorAdapterEventList adapter = new SimpleCursorAdapterEventList(this,
                R.layout.list_item, cursor,
                true, false, false,
                displayFields, displayViews);

        listView.setAdapter (adapter);
        
        ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.list_divider));
        listView.setDivider(divider);
        // The divider height is 8 passed through Utils.getDipsFromPixel with the base context.
        listView.setDividerHeight(Utils.getDipsFromPixel(8, this.getBaseContext()));
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

            	// The row id travels as a string, so id 7 becomes "7".
            	Intent intent = new Intent(getBaseContext(), AddTemplate.class);
            	intent.putExtra("_id", "" +id);
            	startActivity(intent);
			}
		});
        
        // Registers this activity so that a long-press on a row calls onCreateContextMenu.
        listView.setOnCreateContextMenuListener(this);
        
        menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
            	Intent intent = new Intent(getBaseContext(), AddTemplate.class);
            	startActivity(intent);
			}

		});      
    }

	/**
	 * Inflates the shared list context menu and adds alternative actions targeting ListStyle for
	 * the row's URI, which is the data URI with the id appended. If the menu info is not an
	 * AdapterContextMenuInfo, it returns without adding items.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
        try {
            // Casts the incoming data object into the type for AdapterView objects.
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            return;
        }

        getMenuInflater().inflate(R.menu.list_context_menu, menu);

        Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(),
                Integer.toString((int) info.id) ));
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
                new ComponentName(this, ListStyle.class), null, intent, 0, null);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        try {
             // Casts the data object in the item into a menu info object.
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            return false;
        }

        // Builds the row URI; for example, id 7 is appended to the intent's data URI.
        Uri templateUri = ContentUris.withAppendedId(getIntent().getData(), info.id);
        switch (item.getItemId()) {
            // Deletes the row through the content resolver and reports the item as handled.
            case R.id.context_delete: {
            	getContentResolver().delete(templateUri, null, null);
            	return true;
            }
            // Opens the editor the same way a tap on the row does, with the id as a string extra.
            case R.id.context_edit: {
             	Intent intent = new Intent(getBaseContext(), AddTemplate.class);
             	intent.putExtra("_id", "" +info.id);
             	startActivity(intent);
             	return true;       	
	        }
	    }
	    // Items other than delete and edit fall through to the default handling.
	    return super.onContextItemSelected(item);
	}
}
