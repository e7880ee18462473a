// Stand-in for the Google Mobile Ads AdListener: AdView never calls it.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}
}
