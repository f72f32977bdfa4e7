// Stand-in for the ad service's listener (com.google.android.gms.ads); no ad ever calls it here.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}
}
