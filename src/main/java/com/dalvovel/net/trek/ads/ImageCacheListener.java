/*
 * Receives the callback when ImageHelper finishes pre-caching images and only logs it.
 */
package com.dalvovel.net.trek.ads;

import com.dalvovel.net.trek.network.ImageHelper;
import com.dalvovel.net.trek.util.TrekLog;

class ImageCacheListener implements ImageHelper.ImageListener {
    final NativeAdResponseListener parent;

    ImageCacheListener(NativeAdResponseListener l) {
        this.parent = l;
    }

    @Override
    public void onImagesCached() {
        TrekLog.d("onImagesCached");
    }
}
