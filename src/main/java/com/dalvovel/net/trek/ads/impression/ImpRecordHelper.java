/*
 * Records an ad impression at most once per unit instance id, using the shared impression cache in
 * DalvovelTrek.mAdCache as the guard. Both public entry points only delegate. sendImp fires the
 * impression URL, the AdListener callback and ThirdPartyUtil. sendImpWithInterActiveAd fires the
 * URL and the callback, then lets a TrekMediaView record its own impression.
 */
package com.dalvovel.net.trek.ads.impression;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dalvovel.net.trek.DalvovelTrek;
import com.dalvovel.net.trek.ads.interfaces.AdListener;
import com.dalvovel.net.trek.ads.util.ThirdPartyUtil;
import com.dalvovel.net.trek.ads.view.TrekMediaView;
import com.dalvovel.net.trek.api.MFTCApiClient;
import com.dalvovel.net.trek.common.util.Utils;
import com.dalvovel.net.trek.model.DevNativeAd;

public class ImpRecordHelper {


    private static void recordImp(final Context context, final AdListener adListener, final DevNativeAd devNativeAd) {
        // The id is cached before anything is sent, so a second call for the same unit instance
        // does nothing, even when the first call had no impression URL to send.
        if(DalvovelTrek.mAdCache.getImpCache().get(devNativeAd.getUnitInstanceId()) == null){
            DalvovelTrek.mAdCache.getImpCache().put(devNativeAd.getUnitInstanceId(), devNativeAd);
            if(!TextUtils.isEmpty(devNativeAd.getAdurl_imp())){
                MFTCApiClient.getSharedInstance(context)
                        .sendImp(devNativeAd.getAdurl_imp());
                if (adListener != null) {
                    // The listener hears of the impression only when an impression URL existed and
                    // was sent; an empty URL skips both.
                    adListener.onAdImpression(Utils.RenderNativeAd(devNativeAd));
                }
            }

            ThirdPartyUtil.recordImp(context, devNativeAd);
        }
    }

    private static void recordInterActiveImp(final Context context, final AdListener adListener, final DevNativeAd devNativeAd, View view) {
        if(DalvovelTrek.mAdCache.getImpCache().get(devNativeAd.getUnitInstanceId()) == null){
            DalvovelTrek.mAdCache.getImpCache().put(devNativeAd.getUnitInstanceId(), devNativeAd);
            if(!TextUtils.isEmpty(devNativeAd.getAdurl_imp())){
                MFTCApiClient.getSharedInstance(context).sendImp(devNativeAd.getAdurl_imp());
                if(adListener != null)
                    adListener.onAdImpression(Utils.RenderNativeAd(devNativeAd));
            }
            try{
                // Any exception thrown by the media view is swallowed, and the id stays cached.
                if(view instanceof TrekMediaView){
                     ((TrekMediaView) view).recordImpression();
                }
            }catch (Exception e){}

        }
    }

    public static void sendImp(final Context context, final AdListener adListener, final  DevNativeAd devNativeAd){
        recordImp(context, adListener, devNativeAd);
    }

    public static void sendImpWithInterActiveAd(final Context context, final AdListener adListener, final  DevNativeAd devNativeAd, View view){
        recordInterActiveImp(context, adListener, devNativeAd, view);
    }
}
