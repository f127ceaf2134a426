// Stand-in for the AdMob SDK's AdSize (not the real SDK, which serves ads; this one serves none).
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
