// Stand-in for the Facebook Audience Network SDK's AdListener (not the real SDK; it serves no ads).
package com.facebook.ads;

public interface AdListener {
	void onError(Ad ad, AdError error);

	void onAdLoaded(Ad ad);

	void onAdClicked(Ad ad);

	void onLoggingImpression(Ad ad);
}
