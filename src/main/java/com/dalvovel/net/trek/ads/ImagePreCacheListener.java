/*
 * Receives the signal that ad images have been pre-cached and only logs it, holding the load
 * listener that asked for the caching.
 */
package com.dalvovel.net.trek.ads;

import com.dalvovel.net.trek.network.ImageHelper;
import com.dalvovel.net.trek.util.TrekLog;

class ImagePreCacheListener implements ImageHelper.ImageListener{

    final NativeAdLoadListener apiListener;

    ImagePreCacheListener(NativeAdLoadListener loadListener) {
        this.apiListener = loadListener;
    }

    @Override
    public void onImagesCached() {
        TrekLog.d("onImagesCached");
    }
}
