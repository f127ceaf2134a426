/*
 * Impression sink called by ImpressionCheckTask; the view is null unless it is a TrekMediaView.
 */
package com.dalvovel.net.trek.ads.impression;

import android.content.Context;
import android.view.View;

import com.dalvovel.net.trek.model.DevNativeAd;

public interface ImpressionInterface {
    void recordImpression(Context context, DevNativeAd ad, View view);
}
