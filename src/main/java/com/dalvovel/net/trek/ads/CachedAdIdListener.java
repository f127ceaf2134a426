/*
 * Handles the API reply that lists ad IDs to cache: the string under the reply's key is parsed
 * with the cache's Gson as a list of strings, and each ID is cached through AdCache.cacheAdById.
 */
package com.dalvovel.net.trek.ads;

import com.dalvovel.net.trek.api.MFTCApiClient;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

class CachedAdIdListener implements MFTCApiClient.APICallFinishedListener {

    final AdCache cache;

    CachedAdIdListener(AdCache c) {
        this.cache = c;
    }

    @Override
    public void onSuccess(JSONObject result) {
        try {
            List<String> downloadedAdIds = cache.gson.fromJson(result.getString("false"), (Type) cache.stringListType);
            for (String adId : downloadedAdIds) {
                try {
                    // A failure on one ID is printed and the loop goes on to the next, so one bad
                    // ad does not stop the rest.
                    AdCache.cacheAdById(cache, adId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // A missing key or unparsable list lands here, and no ID is cached.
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
