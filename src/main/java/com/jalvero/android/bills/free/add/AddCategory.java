/*
 * Runs a screen that creates a new category or edits an existing one through the content provider
 * at the intent's data URI, which defaults to Category.CONTENT_URI. onCreate looks up the row
 * named by an "_id" extra and, if it finds one, loads its name and color, records categoryId and
 * sets is_update. That flag then decides whether Save inserts or updates, which menu items appear
 * and whether the popup menu is built. Both save paths require a non-empty trimmed name that no
 * other row holds, ignoring case, and finish the activity on success. Delete, from either the
 * options menu or the popup, is refused while only one category exists, and the bills action opens
 * ViewBills filtered by this category's id.
 */
package com.jalvero.android.bills.free.add;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.jalvero.android.bills.free.CategoryList;
import com.jalvero.android.bills.free.R;
import com.jalvero.android.bills.free.Utils;
import com.jalvero.android.bills.free.ViewBills;
import com.jalvero.android.bills.free.colorchooser.HoloColorChooser;
import com.jalvero.android.bills.free.db.Category;
import com.jalvero.android.bills.free.db.DateSerializer;
import com.jalvero.android.bills.free.db.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for item clicks itself so the popup ListView built in popupWindowMenu() can hand taps
 * back to onItemClick.
 */
public class AddCategory extends Activity implements AdapterView.OnItemClickListener {
	private Resources resources;
	EditText categoryName;
	TextView categoryColorView; 
	TextView title;
	Button save;
	Button cancel;
	PopupWindow popupWindowMenu;
	AdView mAdView;
	String[] popUpContents;
	/**
	 * Set only in onCreate, when the "_id" lookup returns a row; stays false in create mode.
	 */
	boolean is_update = false;
	/**
	 * Stays 0 in create mode, where the options-menu handler still builds a URI with it.
	 */
	long categoryId = 0;
	/**
	 * Shared state between the color dialog's OK handler, the swatch and both save paths; starts
	 * at the default and is replaced by a stored color only when that color is non-zero.
	 */
	int categoryColor = Utils.DEFAULT_CATEGORY_COLOR;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_category);
		Intent intent = this.getIntent();

		// Ads
		MobileAds.initialize(this.getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		// The ad view stays hidden unless an ad actually loads; any exception here is only
		// printed, so the rest of the screen is still set up.
		try {
			mAdView = (AdView) findViewById(R.id.adView);
			mAdView.setVisibility(View.GONE);
			
			mAdView.setAdListener(new AdListener() {
				@Override
			    public void onAdLoaded() {
			        mAdView.setVisibility(View.VISIBLE);
			    }
				
				public void onAdFailedToLoad(int errorCode) {
					mAdView.setVisibility(View.GONE);
				}
			});
	
			AdRequest adRequest = new AdRequest.Builder()
				.build();
			mAdView.loadAd(adRequest);
					
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		// Gives every later query, insert base and withAppendedId call a URI to work from when the
		// caller supplied none.
		if(intent.getData() == null){
			intent.setData(Category.CONTENT_URI);
		}
		
		title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, this);
		title.setText(R.string.category);
		
		Button back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		resources = getResources();
		categoryName = (EditText) findViewById(R.id.category_name);
		categoryColorView = (TextView) findViewById(R.id.category_color);
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		// The extra is read as a String and passed as a selection argument; if no row matches, the
		// screen silently stays in create mode.
		if(intent.hasExtra("_id")){
			
			String  _id = getIntent().getStringExtra("_id");
			String[] PROJECTION = new String[]{
					"_id",
					Category.CATERGORY_NAME,
					Category.CATERGORY_TYPE,
					Category.CATERGORY_DESCRIPTION,
					Category.COLOR
			};
			String WHERE = "_id = ?";
			Cursor cur = managedQuery(getIntent().getData(), PROJECTION, WHERE, new String[]{ _id }, Category.DEFAULT_SORT_ORDER);
			if(cur.getCount() > 0 ){
				cur.moveToFirst();
				is_update = true;
				categoryName.setText(cur.getString(cur.getColumnIndex(Category.CATERGORY_NAME)));
				int tempColor = cur.getInt(cur.getColumnIndex(Category.COLOR));
				if(tempColor != 0 ){// 0 means no color stored, keep the default
					categoryColor = tempColor;
				}
				categoryId = cur.getLong(cur.getColumnIndex("_id"));
				save.setText(resources.getString(R.string.update));
			}
		}
		// Runs after the possible load, so the swatch shows either the stored color or the
		// default.
		categoryColorView.setBackgroundColor(categoryColor);
		
		categoryColorView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCategoryColorDialog();
			}
		});
		
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(is_update){
					updateCategory();
				}else{
					saveCategory();
				}
				
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				
			}
		});

	    /*Init for 3 dot menu*/
	    if(is_update){
	        List<String> menuList = new ArrayList<String>();
	        // Each entry is "label::resourceId", so the adapter can show the label and keep the
	        // string resource id as a tag that onItemClick parses back to an int to pick the
	        // action.
	        menuList.add(getString(R.string.menu_delete)
					+ "::" + R.string.menu_delete);

            menuList.add(getString(R.string.menu_bills)
					+ "::" + R.string.menu_bills);
	        popUpContents = new String[menuList.size()];
	        menuList.toArray(popUpContents);
    
	        //popupWindow
	        popupWindowMenu = popupWindowMenu();

			Button menu = (Button) findViewById(R.id.menu);
			menu.setVisibility(View.VISIBLE);
        	menu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindowMenu.showAsDropDown(v, -1, 0);   
				}
        	});
        }
	}
	
	public void showCategoryColorDialog(){
		// The dialog opens on the current color; OK copies its choice into categoryColor and
		// repaints the swatch, while the cancel button does nothing, so the previous color stays.
		final HoloColorChooser holoColorDialog = new HoloColorChooser(this,categoryColor, resources.getString(R.string.pick_bg_color));
		holoColorDialog.setButton(resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				categoryColor = holoColorDialog.getColor();
				categoryColorView.setBackgroundColor(categoryColor);
				
			}
		});
		
		holoColorDialog.setButton3(resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {					
				
			}
			
		});
		holoColorDialog.show();
	}
	/* Creates the menu items */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Clearing first avoids duplicate items if the menu is rebuilt; alternative actions
    	// registered by other apps for the data URI are then appended.
    	menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.event_option_menu, menu);
        
        // Generate any additional actions that can be performed on the
        // overall list.  In a normal install, there are no additional
        // actions found here, but this allows other applications to extend
        // our menu with their own actions.
        Intent intent = new Intent(null, getIntent().getData());
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
                new ComponentName(this, AddEvent.class), null, intent, 0, null);

        // Delete is hidden and disabled until an existing category is loaded; in update mode the
        // bills item is forced visible instead.
        if(!is_update){
        	MenuItem deleteItem = menu.findItem(R.id.menu_delete);
        	deleteItem.setEnabled(false);
        	deleteItem.setVisible(false);
        }else{
        	MenuItem billsItem = menu.findItem(R.id.menu_bills);
        	billsItem.setVisible(true);
        }
        
        MenuItem shareItem = menu.findItem(R.id.menu_share);
        shareItem.setEnabled(false);
        shareItem.setVisible(false);
        
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Built for every selection but used only by delete; in create mode it ends in id 0.
        Uri uri = ContentUris.withAppendedId(getIntent().getData(), categoryId);
        switch (item.getItemId()) {
            case R.id.menu_cancel:
                finish();
                return true;
            case R.id.menu_save:
            	save.performClick();
                return true;
            case R.id.menu_delete:
            	String[] PROJECTION = CategoryList.PROJECTION;
				Cursor categoriesCursor = managedQuery(
						getIntent().getData(), PROJECTION , null, null,	Category.DEFAULT_SORT_ORDER);
				// Counts all categories with no selection, so deleting is refused when this is the
				// last one left, keeping at least one category.
				if(categoriesCursor.getCount() == 1){
					Toast.makeText(getBaseContext(), R.string.delete_error_only_one_category, Toast.LENGTH_SHORT).show();
				}else{
					getContentResolver().delete(uri, null, null);
					finish();
				}
                
                return true;
            case R.id.menu_bills:
            	// The id goes as a String extra, so a categoryId of 12 is sent as "12".
            	Intent intent = new Intent(getBaseContext(), ViewBills.class);
                intent.putExtra(Event.CATERGORY_ID, ""+categoryId);
                startActivity(intent);
				return true;
        }
        

        return super.onOptionsItemSelected(item);
    }

	public void saveCategory() {
		// Surrounding spaces are dropped before every check, so "  Food " is validated and stored
		// as "Food" and a name of only spaces counts as empty.
		String categoryNameTemp = categoryName.getText().toString().trim();
		if(categoryNameTemp.length() == 0){
			Toast.makeText(getBaseContext(), R.string.category_name_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		
		//check if category exists
		String[] PROJECTION = new String[]{
				"_id"
		};
		// COLLATE NOCASE makes the duplicate check ignore case, so an existing "Food" blocks a new
		// "food".
		String WHERE = Category.CATERGORY_NAME +" = ? COLLATE NOCASE";
		Cursor cur = managedQuery(
				getIntent().getData(), PROJECTION , WHERE, new String[] { categoryNameTemp },	Category.DEFAULT_SORT_ORDER);
		if(cur.getCount() > 0 ){
			Toast.makeText(getBaseContext(), R.string.category_name_exists, Toast.LENGTH_SHORT).show();
			return;
		}
		//else save
		DateSerializer dateSerializer = new DateSerializer();
		
		// Reads the field again, yielding the same trimmed value that was just validated.
		categoryNameTemp = categoryName.getText().toString().trim();
		ContentValues values = new ContentValues();
		values.put(Category.CATERGORY_NAME, categoryNameTemp);
		values.put(Category.COLOR, categoryColor);
		values.put(Category.CREATED_DATE, dateSerializer.getSerializedDate());

		// Inserts into Category.CONTENT_URI directly rather than the intent's URI, then closes the
		// screen without confirmation.
		getContentResolver().insert(Category.CONTENT_URI, values);
		finish();
		
	}
	
	public void updateCategory() {
		
		String categoryNameTemp = categoryName.getText().toString().trim();
		if(categoryNameTemp.length() == 0){
			Toast.makeText(getBaseContext(), resources.getString(R.string.category_name_empty), Toast.LENGTH_SHORT).show();
			return;
		}
		
		//check if category exists
		String[] PROJECTION = new String[]{
				"_id"
		};
		// The own row is excluded by id, so renaming "food" to "Food" passes while taking another
		// category's name, in any case, is refused.
		String WHERE = Category.CATERGORY_NAME +" = ? COLLATE NOCASE AND _id != "+categoryId;
		Cursor cur = managedQuery(
				getIntent().getData(), PROJECTION , WHERE, new String[] { categoryNameTemp },	Category.DEFAULT_SORT_ORDER);
		if(cur.getCount() > 0 ){
			Toast.makeText(getBaseContext(), resources.getString(R.string.category_name_exists), Toast.LENGTH_SHORT).show();
			return;
		}
		//else update
		DateSerializer dateSerializer = new DateSerializer();
		
		categoryNameTemp = categoryName.getText().toString().trim();
		
		ContentValues values = new ContentValues();
		values.put(Category.CATERGORY_NAME, categoryNameTemp);
		values.put(Category.COLOR, categoryColor);
		// An update also stamps CREATED_DATE with the current serialized date.
		values.put(Category.CREATED_DATE, dateSerializer.getSerializedDate());

		Uri uri = ContentUris.withAppendedId(getIntent().getData(),categoryId);
		getContentResolver().update(uri, values, null, null);
		finish();
	}
	
    /**
     * Wraps a ListView of popUpContents in a focusable popup of wrap-content height and a width
     * derived from 160 via Utils.getDipsFromPixel; onCreate keeps the result in popupWindowMenu
     * for the menu button and onItemClick.
     */
    public PopupWindow popupWindowMenu() {

        PopupWindow popupWindow = new PopupWindow(this);

    	// the drop down list is a list view
        ListView listViewMenu = new ListView(this);
            
            // set our adapter and pass our pop up window contents
        listViewMenu.setAdapter(menuAdapter(popUpContents));
            
        // set the item click listener
        listViewMenu.setScrollingCacheEnabled(false);
        listViewMenu.setOnItemClickListener(this);
            
        // some other visual settings
        popupWindow.setFocusable(true);
        
        popupWindow.setWidth(Utils.getDipsFromPixel(160, getBaseContext()));
        
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // set the list view as pop up window content
        popupWindow.setContentView(listViewMenu);
    
        return popupWindow;
    }
	
   
    /**
     * Ignores convertView and creates a fresh TextView per row; each entry must contain "::",
     * since the second split part becomes the row's tag.
     */
    private ArrayAdapter<String> menuAdapter(String menuArray[]) {
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
													 this, android.R.layout.simple_list_item_1, menuArray) {
		   
			@Override
		   	 public View getView(int position, View convertView, ViewGroup parent) {
		   		 
				String[] temp = getItem(position).split("::");
				String name = temp[0];
				String status = temp[1];
		   	     // setting the ID and text for every items in the list
		   	     
				TextView textView = new TextView(AddCategory.this);
		   	     // visual settings for the list item
		   	     textView.setText(name);
		   	     textView.setTag(status);// string resource id of the action
		   	     textView.setTextSize(20);
		   	     textView.setPadding(10, 10, 10, 10);
		 	     textView.setTextColor(Color.WHITE);
		
		   	     return textView;
		   	 }
	   	}; 
	
	   	return adapter;
   }
    
    @Override
	 public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		    	
    	// A brief 10 ms fade gives tap feedback, and the popup is dismissed before the chosen
    	// action runs.
    	Animation animation = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
    	animation.setDuration(10);
    	v.startAnimation(animation);
    	
    	popupWindowMenu.dismiss();
    	
        /*****************************************************
                 the tag holds the chosen action
        *****************************************************/
        
    	int selection = Integer.parseInt(v.getTag().toString());
    	// The tag holds a string resource id, so comparing it with R.string.menu_delete or
    	// R.string.menu_bills picks the action; delete applies the same last-category rule as the
    	// options menu.
    	if(selection == R.string.menu_delete){
    		Uri uri = ContentUris.withAppendedId(getIntent().getData(), categoryId);   	
        	String[] PROJECTION = CategoryList.PROJECTION;
			Cursor categoriesCursor = managedQuery(
					getIntent().getData(), PROJECTION , null, null,	Category.DEFAULT_SORT_ORDER);
			if(categoriesCursor.getCount() == 1){
				Toast.makeText(getBaseContext(), R.string.delete_error_only_one_category, Toast.LENGTH_SHORT).show();
			}else{
				getContentResolver().delete(uri, null, null);
				finish();
			}
    	}else if (selection == R.string.menu_bills){
	        // Same hand-off as the options menu: the category id travels as a String extra to
	        // ViewBills.
	        Intent intent = new Intent(getBaseContext(), ViewBills.class);
            intent.putExtra(Event.CATERGORY_ID, ""+categoryId);
            startActivity(intent);
	    }
        
    }

}
