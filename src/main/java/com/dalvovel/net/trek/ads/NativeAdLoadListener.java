/*
 * Handles the reply to a native ad request for a TKAdN. A good reply is parsed with the ad's Gson,
 * background images are pre-cached for the interactive place, the ads are stored in the shared
 * DalvovelTrek.mAdCache by type and category, and the ad is asked to play from that cache. Network
 * failure reaches the ad's listener through onAdFail. Server errors, parse failures and empty or
 * untyped replies produce no callback at all.
 */
package com.dalvovel.net.trek.ads;

import android.text.TextUtils;
import android.util.Log;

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
 * for API call done listener
 */
class NativeAdLoadListener implements MFTCApiClient.APICallFinishedListener {

    final TKAdN nativeAd;

    NativeAdLoadListener(TKAdN nativeAd) {
        this.nativeAd = nativeAd;
    }

    /**
     * Server error replies are ignored, so the ad listener is not told.
     */
    @Override
    public void onError(JSONObject jsonObject) {

    }

    @Override
    public void onFail() {
        try {
            if (nativeAd.adListener != null) {
                nativeAd.adListener.onAdFail();
            } else {
                Log.e(TKAdN.class.getSimpleName(), "Need set setAdListener");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        ArrayList<DevNativeAd> originalArray;
        // With no shared cache, it is created and playback is tried at once, without parsing this
        // reply.
        if (DalvovelTrek.mAdCache == null) {
            nativeAd.ensureAdCache();
            nativeAd.playCachedAd(DalvovelTrek.mAdCache);
        } else {
            try {
                JSONArray success = jsonObject.getJSONArray(DalvovelTrekApplication.TAG_API_SUCCESS);
                DevNativeAd[] devNativeAdArray = nativeAd.gson.fromJson(success.toString(), DevNativeAd[].class);
                if (devNativeAdArray.length > 0) {
                    // The first element's ad type picks the cache slot for the whole batch, and an
                    // empty type skips storing and playback with no callback.
                    String adResponseType = devNativeAdArray[0].getAdType();
                    if (!TextUtils.isEmpty(adResponseType)) {
                        originalArray = new ArrayList<>(Arrays.asList(devNativeAdArray));
                        // Only the NATIVE_INTERACTIVE place collects placeholder URLs, and blank
                        // ones are skipped, so two ads with one blank placeholder queue one URL.
                        if (TextUtils.equals(nativeAd.place, "NATIVE_INTERACTIVE")) {
                            List<String> bgPlaceHolderUrls = new ArrayList<>();
                            for (DevNativeAd dna : originalArray) {
                                if (!TextUtils.isEmpty(dna.getInteractSrc().getBgPlaceholder())) {
                                    bgPlaceHolderUrls.add(dna.getInteractSrc().getBgPlaceholder());
                                }
                            }
                            ImageHelper.preCacheImages(nativeAd.context, bgPlaceHolderUrls, new ImagePreCacheListener(this));
                        }
                        // Unlike the instream listeners, ads are stored by category with the ad's
                        // adType and extra and with no listener attached.
                        DalvovelTrek.mAdCache.setNativeCacheWithCategory(adResponseType, nativeAd.adType, originalArray, null, nativeAd.extra);
                        nativeAd.playCachedAd(DalvovelTrek.mAdCache);
                    }
                }
            } catch (Exception e) {
                // Failures here are only printed, and the ad listener is not told.
                e.printStackTrace();
            }
        }
    }
}
