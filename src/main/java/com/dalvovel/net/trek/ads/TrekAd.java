package com.dalvovel.net.trek.ads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dalvovel.net.gson.Gson;
import com.dalvovel.net.trek.DalvovelTrek;
import com.dalvovel.net.trek.ads.interfaces.InstreamVideoListener;
import com.dalvovel.net.trek.ads.video.NativeVideoPlayerActivity;
import com.dalvovel.net.trek.api.MFTCApiClient;
import com.dalvovel.net.trek.common.CacheService;
import com.dalvovel.net.trek.global.DalvovelTrekApplication;
import com.dalvovel.net.trek.model.AdFetch;
import com.dalvovel.net.trek.model.DevNativeAd;
import com.dalvovel.net.trek.model.NativeAd;
import com.dalvovel.net.trek.model.Payload;
import com.dalvovel.net.trek.util.TrekLog;

import java.io.File;

/**
 *
 * This class provides mechanism to interact with instream video ad.
 *
 */
@Deprecated
public class TrekAd {
    InstreamVideoListener instreamVideoListener;
    Gson gson;
    private Context context;
    String place;
    private String adType = "NATIVE_VIDEO";
    private int fetchNumber = 3;
    /**
     * Static, so every TrekAd instance shares one delay, and the latest value set is used when any
     * instance next starts playback.
     */
    private static int closeButtonDelayTime = 0;
    private NativeAd nativeAd;
    @NonNull
    private DevNativeAd devNativeAd;
    @NonNull
    private String videoFilePath;


    //--------------------------------------------------------------------------
    // Initialization
    //--------------------------------------------------------------------------
    public TrekAd(Context context) {
        // The fields initialised at their declaration, including the two API listeners built with
        // this, are set before this line runs.
        this.context = context;
        this.gson = new Gson();
    }

    //--------------------------------------------------------------------------
    // Operations
    //--------------------------------------------------------------------------

    final void ensureAdCache(){
        // The cache is created once and held in DalvovelTrek.mAdCache, so every TrekAd instance
        // reads and fills the same cache.
        if (DalvovelTrek.mAdCache == null)
            DalvovelTrek.mAdCache = new AdCache(context);
        preloadAdVideo(DalvovelTrek.mAdCache);
    }

    /**
     * Try to get cached ad first, if it doesn't have any ad, do the real time fetching.
     */
    final void preloadAdVideo(AdCache adCache) {
        nativeAd = adCache.getCacheAD(place, adType);

        // On a cache miss nothing is reported here. The fetch result goes to cacheAdListener, and
        // with no context no fetch is made.
        if (nativeAd == null) {
            String strFetchApi = buildFetchJson();
            if (context != null)
                MFTCApiClient.getSharedInstance(context).getMFTCAd(strFetchApi, cacheAdListener);
        } else {
            // On a cache hit, success is reported only if the video file is already on disk.
            // Otherwise, or if the lookup throws, the listener hears nothing.
            if (instreamVideoListener != null) {
                try {
                    String videoFilePath = CacheService.getFilePathDiskCache(AdCache.getDevNative(nativeAd.getAdUUID()).getSrc().getVideoId());
                    File videoFile = new File(videoFilePath);
                    if (videoFile.exists()) {
                        instreamVideoListener.onInstreamVideoLoadSuccess();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads instream video ad.
     */
    public void loadInstreamVideo() {
        ensureAdCache();
    }

    /**
     * Set the close button display delay time.
     *
     * @param delayTime delay before the close button is shown.
     */
    public void setCloseButtonDelayTime(int delayTime) {
        try {
            // Writes the static field, so the new delay applies to every instance.
            closeButtonDelayTime = delayTime;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Set instream video player callback.
     *
     * @param listener callback notified about the instream video
     */
    public void setInstreamVideoListener(InstreamVideoListener listener) {
        instreamVideoListener = listener;
    }

    public void showInstreamVideo() {
        try {
            // Errors are logged rather than thrown, so a caller gets no signal when nothing plays.
            if (DalvovelTrek.mAdCache == null) {
                DalvovelTrek.mAdCache = new AdCache(context);
            }

            playCachedAd(DalvovelTrek.mAdCache);
        } catch (Exception e) {
            TrekLog.e("Error while showing Instream video", e);
        }
    }

    /**
     * Play Instream cache ad if existed, otherwise calling the fetching.
     *
     * @param adCache cache to look the ad up in
     */
    final void playCachedAd(AdCache adCache) {
        nativeAd = adCache.getCacheAD(place, adType);

        // On a miss this fetches through showAdListener instead of playing.
        if (nativeAd == null) {
            String strFetchApi = buildFetchJson();
            if (context != null)
                MFTCApiClient.getSharedInstance(context).getMFTCAd(strFetchApi, showAdListener);
        } else {
            // A failed lookup is printed and clears the path, so the check below plays no
            // earlier ad.
            try {
                devNativeAd = AdCache.getDevNative(nativeAd.getAdUUID());
                videoFilePath = CacheService.getFilePathDiskCache(devNativeAd.getSrc().getVideoId());
            } catch (Exception e) {
                e.printStackTrace();
                videoFilePath = null;
            }

            // Requires only a non-empty path. Unlike preloadAdVideo, it does not check that the
            // file exists.
            if (!TextUtils.isEmpty(videoFilePath)) {
                NativeVideoPlayerActivity.startNativeVideo(
                        context,
                        devNativeAd,
                        videoFilePath,
                        devNativeAd.getCallToAction(),
                        devNativeAd.getUrlOriginal(),
                        devNativeAd.getAdUrl(),
                        devNativeAd.getUrlSession(),
                        instreamVideoListener,
                        closeButtonDelayTime);
            }
        }
    }

    MFTCApiClient.APICallFinishedListener showAdListener = new InstreamVideoShowListener(this);
    MFTCApiClient.APICallFinishedListener cacheAdListener = new InstreamVideoRetryListener(this);
    //--------------------------------------------------------------------------
    // Helper Methods
    //--------------------------------------------------------------------------

    private String buildFetchJson() {
        // Requests fetchNumber (3) ads of adType for place, with returnBlank false.
        // DalvovelTrekApplication.mUser and mDevice must be non-null, or toJsonObject throws a
        // NullPointerException.
        Payload payload = new Payload();
        payload.setPlace(place);
        return new AdFetch.Builder()
                .user(DalvovelTrekApplication.mUser.toJsonObject())
                .device(DalvovelTrekApplication.mDevice.toJsonObject())
                .adType(adType)
                .payload(payload.toJsonObject())
                .fetchNumber(fetchNumber)
                .sdkVersion("android_2.0.0_rc2")
                .returnBlank(false)
                .build()
                .toJsonString();
    }

}
