/*
 * Runs a screen that sets, changes or removes the app password and its hint held through
 * Preferences. onCreate fixes the mode once: with no stored password the old-password row is
 * hidden, Save calls savePassword and Cancel just finishes. With a stored password Save calls
 * updatePassword, which checks the old password before delegating to savePassword, and Cancel
 * becomes Remove, which checks the old password before writing null for both password and hint.
 * Every successful path shows a toast and finishes.
 */
package com.jalvero.android.bills.free.add;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.jalvero.android.bills.free.Preferences;
import com.jalvero.android.bills.free.R;
import com.jalvero.android.bills.free.Utils;

public class AddPassword extends Activity{
	private Resources resources;
	EditText oldPassword;
	EditText newPassword;
	EditText newPasswordAgain;
	EditText hint;
	Button save;
	Button cancel;
	AdView mAdView;
	TableRow oldPasswordRow;
	/**
	 * Decided once in onCreate from whether Preferences.getPassword returns null; it selects both
	 * button labels and both click handlers.
	 */
	boolean isPasswordProtected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.add_password);
        
    	/*** For Ad ***/
        MobileAds.initialize(this.getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		// The ad view starts hidden and becomes visible only after a load; any setup exception is
		// printed and ignored.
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
        resources = getResources();
		TextView titleTextView = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(titleTextView, this);
		titleTextView.setText(R.string.password);
		Button back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		
		oldPasswordRow = (TableRow) findViewById(R.id.old_password_row);
		oldPassword = (EditText) findViewById(R.id.old_password);
		
		newPassword = (EditText) findViewById(R.id.new_password);
		newPasswordAgain = (EditText) findViewById(R.id.new_password_again);
		hint = (EditText) findViewById(R.id.hint);
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
        
		if(Preferences.getPassword(getBaseContext()) == null){
			isPasswordProtected = false;
		}else{
			isPasswordProtected = true;
		}
		
		// In protected mode the Cancel button is relabelled and acts as remove, not as a plain
		// exit.
		if(isPasswordProtected){
			save.setText(R.string.change_password);
			cancel.setText(R.string.remove_password);
		}else{
			oldPasswordRow.setVisibility(View.GONE);
			save.setText(R.string.set_password);
			cancel.setText(R.string.cancel);
		}
		

		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isPasswordProtected){
					updatePassword();
				}else{
					savePassword();
				}
				
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isPasswordProtected){
					removePassword();
				}else{
					finish();
				}
			}
		});	
        
		// Preloading the stored hint means saving a new password keeps the old hint unless the
		// user edits it.
		String savedHint = Preferences.getPasswordHint(getBaseContext());
		if(savedHint != null)
			hint.setText(savedHint);
	
	}
	
	/**
	 * Checks run in order: empty, shorter than 5 characters, then mismatch, so "abcd" gets the
	 * length message and "abcde" against "abcdx" gets the match message; the hint is saved as
	 * typed, even when empty.
	 */
	protected void savePassword() {
		String newPass = newPassword.getText().toString();
		String newAgainPass = newPasswordAgain.getText().toString();
		if(newPass.length() == 0){
			Toast.makeText(getBaseContext(), resources.getString(R.string.empty_newpassword), Toast.LENGTH_LONG).show();
			return ;
		}else if(newPass.length() < 5){
			Toast.makeText(getBaseContext(), resources.getString(R.string.newpassword_length), Toast.LENGTH_LONG).show();
			return;
		}else if(!newPass.equals(newAgainPass)){
			Toast.makeText(getBaseContext(), resources.getString(R.string.newpassword_match), Toast.LENGTH_LONG).show();
			return;
		}
		String hintText = hint.getText().toString();
		Preferences.savePassword(getBaseContext(), newPass);
		Preferences.savePasswordHint(getBaseContext(), hintText);
		Toast.makeText(getBaseContext(), resources.getString(R.string.newpassword_updated), Toast.LENGTH_LONG).show();
		finish();
		
	}

	protected void updatePassword() {
		String oldPass = oldPassword.getText().toString();
		if(oldPass.length() == 0){
			Toast.makeText(getBaseContext(), resources.getString(R.string.empty_oldpassword), Toast.LENGTH_LONG).show();
			return;
		}
		// Exact, case-sensitive comparison with the stored value; reached only in protected mode,
		// where onCreate found a non-null password.
		if(!Preferences.getPassword(getBaseContext()).equals(oldPass)){
			Toast.makeText(getBaseContext(), resources.getString(R.string.incorrect_oldpassword), Toast.LENGTH_LONG).show();
			return;
		}
		// Reuses every new-password rule, so a change needs both a correct old password and a
		// valid new pair.
		savePassword();
	}

	protected void removePassword() {
		String oldPass = oldPassword.getText().toString();
		if(oldPass.length() == 0){
			Toast.makeText(getBaseContext(), resources.getString(R.string.empty_oldpassword), Toast.LENGTH_LONG).show();
			return;
		}
		if(!Preferences.getPassword(getBaseContext()).equals(oldPass)){
			Toast.makeText(getBaseContext(), resources.getString(R.string.incorrect_oldpassword), Toast.LENGTH_LONG).show();
			return;
		}
		// Writes null for both password and hint.
		Preferences.savePassword(getBaseContext(), null);
		Preferences.savePasswordHint(getBaseContext(), null);
		Toast.makeText(getBaseContext(), resources.getString(R.string.password_removed), Toast.LENGTH_LONG).show();
		finish();
		
	}
	
	
}
