/*
 * Decides when a watched ad view counts as an impression. A VisibilityTracker calls the
 * TrackerListener built here when the view passes the visible-percent threshold.
 * ImpressionCheckTask is posted on a main-looper handler through scheduleCheck at 250 ms steps. It
 * records an impression through the TKAdN recorder for each entry in trackedViews whose uptime
 * timestamp is impRefreshMillis old. removeView, clear and destroy tear this down in widening
 * steps.
 */
package com.dalvovel.net.trek.ads.impression;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dalvovel.net.trek.ads.TKAdN;
import com.dalvovel.net.trek.model.DevNativeAd;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 監聽 TrekMediaView 出現在螢幕的百分比
 */
public class ImpressionTracker {

    @NonNull
    private View view;

    /**
     * Keys are weak, so a view that is otherwise unreachable drops out. Values are
     * SystemClock.uptimeMillis stamps, since ImpressionCheckTask compares them to uptime.
     */
    @NonNull
    final Map<View, Long> trackedViews;
    @NonNull
    private final VisibilityTracker visibilityTracker;
    @NonNull
    final VisibilityCalculator visibilityCalculator;
    @Nullable private VisibilityListener visibilityListener;
    @NonNull final DevNativeAd ad;
    @NonNull Context context;

    @NonNull
    final ImpressionInterface impressionRecorder;
    @NonNull
    private final Handler handler;
    @NonNull
    private final ImpressionCheckTask checkTask;

    /**
     * Static, so a refresh value taken from one ad's settings stays in force for every later
     * tracker.
     */
    static long impRefreshMillis = 1000L;
    private static final int checkDelayMs = 250;

    public ImpressionTracker(@NonNull final Activity currentActivity,
                             @NonNull final View inVideoView,
                             @NonNull final DevNativeAd ad, @NonNull final TKAdN tkAdN) {
        this(currentActivity, inVideoView, new WeakHashMap<View, Long>(),
                new VisibilityCalculator(),
                new VisibilityTracker(currentActivity, inVideoView),
                new Handler(Looper.getMainLooper()),
                ad, tkAdN);
    }

    ImpressionTracker(@NonNull Activity currentActivity,
                      @NonNull View inVideoView,
                      @NonNull WeakHashMap<View, Long> trackedViews,
                      @NonNull VisibilityCalculator visibilityCalculator,
                      @NonNull VisibilityTracker visibilityTracker,
                      @NonNull Handler handler, @NonNull DevNativeAd ad, @NonNull TKAdN tkAdN) {

        this.ad = ad;
        context = currentActivity;
        // Zero or null settings keep the current values. A non-zero detect percent is a fraction
        // handed straight to the passed-in tracker's setDetectPercent.
        if(ad.getImpSetting()!= null){
            if(ad.getImpSetting().getImpRefreshMillis() != null && ad.getImpSetting().getImpRefreshMillis() != 0)
                impRefreshMillis = ad.getImpSetting().getImpRefreshMillis();
            if(ad.getImpSetting().getImpDetectPercent() != 0){
                visibilityTracker.setDetectPercent(ad.getImpSetting().getImpDetectPercent());
            }
        }

        this.view = inVideoView;
        this.trackedViews = trackedViews;
        this.visibilityTracker = visibilityTracker;
        this.visibilityCalculator = visibilityCalculator;
        this.impressionRecorder = tkAdN;
        this.visibilityListener =  new TrackerListener(this);
        this.visibilityTracker.setListener(visibilityListener);
        this.handler = handler;
        this.checkTask = new ImpressionCheckTask(this);
    }


    void scheduleCheck() {
        // Posts checkTask 250 ms out unless the handler already holds a message with what 0.
        if (!handler.hasMessages(0)){
            handler.postDelayed(checkTask, checkDelayMs);
        }
    }
    @Nullable
    VisibilityListener getVisibilityListener() {
        return visibilityListener;
    }


    /**
     * Stops pending checks but leaves the pre-draw listener and the visibility listener attached;
     * destroy also detaches them.
     */
    public void clear() {
        view = null;
        visibilityTracker.reset();
        handler.removeMessages(0);
    }

    public void destroy() {
        clear();
        visibilityTracker.destroy();
        visibilityListener = null;
    }

    public void removeView(View view) {
        this.view = null;
        trackedViews.remove(view);
        visibilityTracker.clearView(view);
        TKAdN.clear(view);
    }
}
