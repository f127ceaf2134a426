/*
 * Supplies impression, click and trek URLs for a NativeAd and records trek clicks and impressions.
 */
package com.dalvovel.net.trek.ads.interfaces;

import com.dalvovel.net.trek.model.NativeAd;

public interface MediationListenr {

    String urlImpression(NativeAd mNativeAd);

    String urlClick(NativeAd mNativeAd);

    String urlTrek(NativeAd mNativeAd);

    void recordTrekClick(NativeAd mNativeAd);

    void recordTrekImp(NativeAd mNativeAd);
}
