// Stand-in for the User Messaging Platform: there is never a consent form to show.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {

	public interface OnConsentFormDismissedListener {
		void onConsentFormDismissed(FormError error);
	}

	public static ConsentInformation getConsentInformation(Context context) {
		return new ConsentInformation();
	}

	public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
		listener.onConsentFormDismissed(null);
	}
}
