/*
 * Handles the API reply for a native ad fetch. It parses the success array into DevNativeAd
 * objects. For interactive requests it also starts pre-caching placeholder images. It then stores
 * the batch in the shared ad cache under the requested category. Errors and failures are ignored.
 */
package com.dalvovel.net.trek.ads;

import android.text.TextUtils;

import com.dalvovel.net.trek.DalvovelTrek;
import com.dalvovel.net.trek.api.MFTCApiClient;
import com.dalvovel.net.trek.global.DalvovelTrekApplication;
import com.dalvovel.net.trek.model.DevNativeAd;
import com.dalvovel.net.trek.network.ImageHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MFTC Api response Listener
 * Stores one fetched batch of ads in the ad cache under its category.
 */
class NativeAdResponseListener implements MFTCApiClient.APICallFinishedListener {

    /**
     * The requested type only decides whether images are preloaded; the stored type comes from the
     * response.
     */
    final String requestAdType;
    final String category;
    final AdCache cache;
    /**
     * Passed unchanged to setNativeCacheWithCategory.
     */
    final boolean forceCache;

    NativeAdResponseListener(AdCache adCache, final String adType, final String category, boolean forceCache) {
        this.cache = adCache;
        this.requestAdType = adType;
        this.category = category;
        this.forceCache = forceCache;
    }

    @Override
    public void onSuccess(JSONObject result) {
        // store the fetched ads in the ad cache
        try {
            JSONArray adJsonArray = result.getJSONArray(DalvovelTrekApplication.TAG_API_SUCCESS);
            DevNativeAd[] devNativeAdArray = cache.gson.fromJson(adJsonArray.toString(), DevNativeAd[].class);

            // An empty array stores nothing and leaves the cache as it was.
            if (devNativeAdArray.length > 0) {
                // The first ad's type labels the whole batch: if ad 0 has an empty type, no ad is
                // stored, even when later ones have a type.
                String adType = devNativeAdArray[0].getAdType();

                if (!TextUtils.isEmpty(adType)) {
                    ArrayList<DevNativeAd> adArray = new ArrayList<>(Arrays.asList(devNativeAdArray));
                    if (TextUtils.equals(requestAdType, "NATIVE_INTERACTIVE")) {
                        List<String> preloadTasks = new ArrayList<String>();
                        for (DevNativeAd devNativeAd : adArray) {
                            // Only non-empty placeholder URLs are queued, and the list is passed
                            // on even when it stays empty.
                            if (!TextUtils.isEmpty(devNativeAd.getInteractSrc().getBgPlaceholder()))
                                preloadTasks.add(devNativeAd.getInteractSrc().getBgPlaceholder());
                        }

                        ImageHelper.preCacheImages(cache.context, preloadTasks, new ImageCacheListener(this));
                    }

                    // Writes to the shared DalvovelTrek.mAdCache, not to the cache field.
                    DalvovelTrek.mAdCache.setNativeCacheWithCategory(adType, category, adArray, null, forceCache);
                }
            }
        } catch (Exception e) {
            // Any exception from parsing or preloading ends the method before the store call, so
            // the whole batch is dropped.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(JSONObject error) {

    }

    @Override
    public void onFail() {

    }
}
