/*
 * Forwards a click on a view to the native ad, which registers the click for the ad data it holds
 * at that moment.
 */
package com.dalvovel.net.trek.ads;

import android.view.View;

class NativeAdClickListener implements View.OnClickListener{

    final TKAdN nativeAd;

    NativeAdClickListener(TKAdN nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public void onClick(View v) {
        nativeAd.clickRegNativeAd(nativeAd.devNativeAd);
    }
}
