/*
 * Backs up and restores the app's SQLite database by copying its file byte for byte between the
 * private databases folder and external storage. The two export methods copy the live file out.
 * The two restore methods first check that the source opens as SQLite and has an events table,
 * then show a yes/no dialog whose yes button copies it over the live file. Every copy goes through
 * copyFile, and each outcome is reported to the user with a Toast.
 */
package com.jalvero.android.bills.free.db;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvero.android.bills.free.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DBExportImport {
	public static final String TAG = DBExportImport.class.getName();
    public static final String PACKAGE_NAME = "com.jalvero.android.bills.free";
    public static final String APP_NAME = "Bills Manager Free";
    public static final String IMPORT_FILE_NAME = "Bills Manager";
    public static final String DATABASE_NAME = "seabills.db";
    public static final String DATABASE_TABLE = "events";
    /**
     * A folder named after APP_NAME at the root of external storage; IMPORT_FILE is "Bills
     * Manager.db" inside it.
     */
    protected static final File DATABASE_DIRECTORY = new File(Environment.getExternalStorageDirectory(), APP_NAME);
    protected static final File IMPORT_FILE =new File( DATABASE_DIRECTORY,IMPORT_FILE_NAME+".db");
    /**
     * When getDataDirectory returns /data, this resolves to
     * /data/data/com.jalvero.android.bills.free/databases/seabills.db, the live database file.
     */
    public static final File DATA_DIRECTORY_DATABASE = new File(Environment.getDataDirectory()+"/data/"+PACKAGE_NAME+"/databases/"+DATABASE_NAME);
    
    

	    /**
        * Copies the database from the local storage to the external storage.
        * @return  True if export was successful.
        */
       public static boolean exportDb(Context context){
               
               // External storage must be mounted before anything is written to it; otherwise the
               // user sees no_sd_card and nothing is copied.
               if(!SdIsPresent()){
            	   Toast.makeText(context, R.string.no_sd_card, Toast.LENGTH_LONG).show();
                       return false;
               }
               File data = DATA_DIRECTORY_DATABASE;
               File sd = DATABASE_DIRECTORY;

               File backup = new File(sd, IMPORT_FILE_NAME + ".db");

               // The mkdirs result is not checked; if the folder cannot be made, createNewFile
               // below throws IOException, which is handled by the catch.
               if (!sd.exists()) {
                       sd.mkdirs(); // attempt to make the directory
               }
               
               try {
                       //copying data from device to SDcard directory
                       backup.createNewFile();
                       copyFile(data, backup);
                       Toast.makeText(context, R.string.backup_success, Toast.LENGTH_LONG).show();
                       return true;
               } catch (IOException e) {
                       e.printStackTrace();
                       Toast.makeText(context, R.string.backup_error, Toast.LENGTH_LONG).show();
                       return false;
               }

       }
       
       
	   /**
	    * Returns true as soon as the confirmation dialog is shown, before the user answers. The
	    * copy happens only in the yes handler, so true does not mean the restore succeeded.
	    */
	   public static boolean restoreDb(final Context context){

           
           if(!SdIsPresent()){
        	   Toast.makeText(context, R.string.no_sd_card, Toast.LENGTH_LONG).show();
       		   return false;
           }
	       
           final File databaseFile = DATA_DIRECTORY_DATABASE;
           final File importFile = IMPORT_FILE;

	       // The backup file is checked for existence first, so a missing file gets its own
	       // message before SQLite tries to open it.
	       if(!importFile.exists()){
	               Toast.makeText(context, R.string.no_restore_file, Toast.LENGTH_LONG).show();
	               return false;
	       }
	       
		    // checkDbIsValid shows its own Toast on failure, so this branch only returns.
		    if(!checkDbIsValid(importFile,context)){
		    	return false;
		    }
		    
		    
		    
	        // The layout must provide the title, tvmessagedialogtext, bmessageDialogYes and
	        // bmessageDialogNo views, or the casts and setText calls below fail.
	        final Dialog dialog = new Dialog(context,R.style.FullHeightDialog);
			dialog.setContentView(R.layout.dialog);
			dialog.setCancelable(true);
			
			
			Resources res = context.getResources();
			TextView title = (TextView)dialog.findViewById(R.id.title);
			TextView text    = (TextView)dialog.findViewById(R.id.tvmessagedialogtext);
			Button   yes       = (Button)dialog.findViewById(R.id.bmessageDialogYes);
			Button   no        = (Button)dialog.findViewById(R.id.bmessageDialogNo);
			title.setText(R.string.restore_title);
			text.setText(res.getString(R.string.restore_alert));
			yes.setText(res.getString(R.string.yes));
			no.setText(res.getString(R.string.no));
			
			yes.setOnClickListener(new OnClickListener() {
			    @Override
			    public void onClick(View v) {
			        // The dialog is dismissed before the copy, so it closes even if the copy
			        // throws.
			        dialog.dismiss();
			        try {
			        	databaseFile.createNewFile();
			        	// Overwrites the live database file with the backup; the outcome is
			        	// reported only by Toast, since the outer method has already returned.
			        	copyFile(importFile, databaseFile);
						Toast.makeText(context, R.string.restore_success, Toast.LENGTH_LONG).show();
					
			        } catch (IOException e) {
						Toast.makeText(context, R.string.restore_error, Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}

				}			
			});
			
			no.setOnClickListener(new OnClickListener() {
			    @Override
			    public void onClick(View v) {
			        dialog.dismiss();
			    }			
			});
			
			dialog.show();
			
			return true;
	}

       /**
        * A file counts as valid when it opens read-only as SQLite and a DISTINCT query on
        * DATABASE_TABLE succeeds. A file that opens but lacks that table fails with
        * SQLiteException. Each failure path shows no_restore_file and returns false, and finally
        * closes the database if it is still open.
        */
       protected static boolean checkDbIsValid(File importFile,Context context) {
           SQLiteDatabase checkDB = null;

           try{
               checkDB = SQLiteDatabase.openDatabase(importFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
               Cursor c = checkDB.query(true, DATABASE_TABLE, null, null, null, null, null, null, null);

               checkDB.close();
               c.close();
           } catch (IllegalArgumentException e) {
           	   Log.d(TAG,"Database valid but not the right type");
           	   Toast.makeText(context, R.string.no_restore_file, Toast.LENGTH_LONG).show();
               e.printStackTrace();
               return false;
           } catch (SQLiteException e){
               Log.d(TAG, "Database file is invalid.");
               Toast.makeText(context, R.string.no_restore_file, Toast.LENGTH_LONG).show();
               e.printStackTrace();
               return false;
           }catch (Exception e){
               Log.d(TAG, "checkDbIsValid encountered an exception");
               Toast.makeText(context, R.string.no_restore_file, Toast.LENGTH_LONG).show();
               e.printStackTrace();
               return false;
           } finally {
               if (checkDB != null && checkDB.isOpen()) checkDB.close();
           }

           return true;
       }

       /**
        * Copies the whole source from position 0 in one transferTo call. An existing destination
        * is truncated first, because FileOutputStream opens it without append.
        */
       private static void copyFile(File src, File dst) throws IOException {
               FileChannel inChannel = new FileInputStream(src).getChannel();
               FileChannel outChannel = null;
               try {
                       outChannel = new FileOutputStream(dst).getChannel();
                       inChannel.transferTo(0, inChannel.size(), outChannel);
               } finally {
                      // Both channels are closed in finally, so an exception during the transfer
                      // still releases the files.
                      if (inChannel != null) inChannel.close();
                      if (outChannel != null) outChannel.close();
               }
       }

       /**
        * Only MEDIA_MOUNTED counts, so storage that is mounted read-only also returns false.
        */
       public static boolean SdIsPresent() {
           return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
       }

   	/**
   	 * Returns "Bills Manager Free.db" in the app-specific external files folder that
   	 * getExternalFilesDir returns.
   	 */
   	public static File getAppDataDirectoryDBFile(Context context){
        File file = context.getExternalFilesDir(null);
        return new File(file.getPath() + File.separator + APP_NAME + ".db");
	}
	
	   /**
	    * display suppresses only the success Toast; the no-SD and error Toasts always show, so the
	    * method can run quietly for automatic backups.
	    */
	   public static boolean exportDbToAppDataDirectory(Context context,boolean display){
		   
		   if(!SdIsPresent()){
			   Toast.makeText(context, R.string.no_sd_card, Toast.LENGTH_LONG).show();
			   return false;
		   }
		   File data = DATA_DIRECTORY_DATABASE;
		   File backup = getAppDataDirectoryDBFile(context);
	
		   
		   
		   try {
			   //copying data from device to SDcard directory
			   if(!backup.exists())
				   backup.createNewFile();
			   
			   copyFile(data, backup);
			   if(display){
				   Toast.makeText(context, R.string.backup_success, Toast.LENGTH_LONG).show();
			   }
			   return true;
		   } catch (IOException e) {
			   e.printStackTrace();
			   Toast.makeText(context, R.string.backup_error, Toast.LENGTH_LONG).show();
			   return false;
		   }
	   }
	   
	   /**
	    * There is no mounted check and no existence check here; a missing or unreadable file fails
	    * inside checkDbIsValid, which shows no_restore_file. Nothing is returned, and the copy
	    * happens only if the user taps yes.
	    */
	   public static void restoreDBFromAppDataDirectory(final File import_file,final Context context){
	       if(!checkDbIsValid(import_file,context)){
	    	   return ;
	       }
		    
	        final File databaseFile = DATA_DIRECTORY_DATABASE;

	        final Dialog dialog = new Dialog(context,R.style.FullHeightDialog);
			dialog.setContentView(R.layout.dialog);
			dialog.setCancelable(true);
			
			
			Resources res = context.getResources();
			TextView title = (TextView)dialog.findViewById(R.id.title);
			TextView text    = (TextView)dialog.findViewById(R.id.tvmessagedialogtext);
			Button   yes       = (Button)dialog.findViewById(R.id.bmessageDialogYes);
			Button   no        = (Button)dialog.findViewById(R.id.bmessageDialogNo);
			title.setText(R.string.restore_title);
			text.setText(res.getString(R.string.restore_alert));
			yes.setText(res.getString(R.string.yes));
			no.setText(res.getString(R.string.no));
			
			yes.setOnClickListener(new OnClickListener() {
			    @Override
			    public void onClick(View v) {
			        dialog.dismiss();
			        try {
			        	databaseFile.createNewFile();
			        	copyFile(import_file, databaseFile);
						Toast.makeText(context, R.string.restore_success, Toast.LENGTH_LONG).show();
					
			        } catch (IOException e) {
						Toast.makeText(context, R.string.restore_error, Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}

				}			
			});
			
			no.setOnClickListener(new OnClickListener() {
			    @Override
			    public void onClick(View v) {
			        dialog.dismiss();
			    }			
			});
			
			dialog.show();
		
	}

}
