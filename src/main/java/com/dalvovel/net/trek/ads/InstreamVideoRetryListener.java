/*
 * Handles the server reply to an in-stream video ad request for a TrekAd. Server errors, network
 * failures and empty or untyped replies become AdError callbacks on the ad's instream listener. A
 * good reply is parsed with the ad's Gson, stored in the shared DalvovelTrek.mAdCache under the
 * ad's place, and then the ad is asked to preload its video. When the shared cache does not exist
 * yet, the reply is not parsed and only ensureAdCache is called.
 */
package com.dalvovel.net.trek.ads;

import android.text.TextUtils;
import android.util.Log;

import com.dalvovel.net.trek.DalvovelTrek;
import com.dalvovel.net.trek.api.MFTCApiClient;
import com.dalvovel.net.trek.global.DalvovelTrekApplication;
import com.dalvovel.net.trek.model.DevNativeAd;
import com.dalvovel.net.trek.util.TrekLog;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

class InstreamVideoRetryListener implements MFTCApiClient.APICallFinishedListener{

    final TrekAd trekAd;

    InstreamVideoRetryListener(TrekAd trekAd) {
        this.trekAd = trekAd;
    }

    @Override
    public void onError(JSONObject jsonObject) {
        // Every server-side error maps to SERVER_ERROR, and it is dropped quietly when no listener
        // is set.
        if (trekAd.instreamVideoListener != null) {
            trekAd.instreamVideoListener.onInstreamVideoLoadFailure(AdError.SERVER_ERROR);
        }
    }

    @Override
    public void onFail() {
        try {
            // Unlike onError, a missing listener here is logged.
            if (trekAd.instreamVideoListener != null) {
                trekAd.instreamVideoListener.onInstreamVideoLoadFailure(AdError.NETWORK_ERROR);
            } else {
                Log.e(TKAdN.class.getSimpleName(), "Need set setAdListener");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        // With no shared cache, this reply's ads are not stored and the listener gets no callback
        // from this path.
        if (DalvovelTrek.mAdCache == null) {
            trekAd.ensureAdCache();
        } else {
            try {
                JSONArray success = jsonObject.getJSONArray(DalvovelTrekApplication.TAG_API_SUCCESS);
                DevNativeAd[] devNativeAdArray = trekAd.gson.fromJson(success.toString(), DevNativeAd[].class);
                if (devNativeAdArray.length > 0) {
                    // The first element's ad type picks the cache slot for the whole batch, so
                    // three ads whose first has an empty type give NO_FILL even if the other two
                    // have types.
                    String adResponseType = devNativeAdArray[0].getAdType();
                    if (!TextUtils.isEmpty(adResponseType)) {
                        ArrayList<DevNativeAd> originalArray = new ArrayList<>(Arrays.asList(devNativeAdArray));
                        DalvovelTrek.mAdCache.setNativeCache(trekAd.place, adResponseType, originalArray, trekAd.instreamVideoListener);
                        trekAd.preloadAdVideo(DalvovelTrek.mAdCache);
                    } else if (trekAd.instreamVideoListener != null) {
                        trekAd.instreamVideoListener.onInstreamVideoLoadFailure(AdError.NO_FILL);
                    }
                } else {
                    TrekLog.e("DalvovelTrek has no AD now.");
                    if (trekAd.instreamVideoListener != null) {
                        trekAd.instreamVideoListener.onInstreamVideoLoadFailure(AdError.NO_FILL);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse or cache failure, such as a reply with no success array, is reported
                // as SERVER_ERROR through onError.
                onError(jsonObject);
            }
        }
    }
}
