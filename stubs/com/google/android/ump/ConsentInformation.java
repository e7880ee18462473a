// Stand-in for the User Messaging Platform ConsentInformation: every update succeeds with no
// form required, and ads may be requested (the stand-in AdView loads none).
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {

	public interface OnConsentInfoUpdateSuccessListener {
		void onConsentInfoUpdateSuccess();
	}

	public interface OnConsentInfoUpdateFailureListener {
		void onConsentInfoUpdateFailure(FormError error);
	}

	public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
			OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
		success.onConsentInfoUpdateSuccess();
	}

	public boolean canRequestAds() {
		return true;
	}
}
