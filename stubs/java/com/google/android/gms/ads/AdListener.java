// Stand-in for the AdMob SDK's AdListener (not the real SDK, which serves ads; this one serves none).
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
