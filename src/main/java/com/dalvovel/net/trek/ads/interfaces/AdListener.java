/*
 * Callbacks to the app for a NativeAd's load, failure, impression and click events.
 */
package com.dalvovel.net.trek.ads.interfaces;

import com.dalvovel.net.trek.model.NativeAd;

public interface AdListener {

    public void onAdLoaded(NativeAd nativeAd);

    public void onAdFail();

    public void onAdImpression(NativeAd nativeAd);

    public void onAdClicked(NativeAd nativeAd);

}
