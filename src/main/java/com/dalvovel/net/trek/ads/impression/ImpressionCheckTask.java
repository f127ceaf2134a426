/*
 * Runs on the tracker's handler. It records an impression for each tracked view whose
 * first-visible timestamp is at least impRefreshMillis old, then drops those views and reschedules
 * itself while any remain.
 */
package com.dalvovel.net.trek.ads.impression;

import android.support.annotation.NonNull;
import android.view.View;

import com.dalvovel.net.trek.ads.view.TrekMediaView;

import java.util.ArrayList;
import java.util.Map;

class ImpressionCheckTask implements Runnable {
    final ImpressionTracker tracker;

    @NonNull
    private final ArrayList<View> pendingRemovals = new ArrayList<View>();

    ImpressionCheckTask(ImpressionTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        for (final Map.Entry<View, Long> entry : tracker.trackedViews.entrySet()) {
            final View trackedView = entry.getKey();
            final long firstVisibleTimestamp = entry.getValue();

            // Example with a 1000 ms interval: a view stored at 5000 still waits at uptime 5800
            // and is recorded at uptime 6000.
            if (tracker.visibilityCalculator.isIntervalElapsed(firstVisibleTimestamp, ImpressionTracker.impRefreshMillis)) {
                if(trackedView instanceof TrekMediaView){
                    tracker.impressionRecorder.recordImpression(tracker.context, tracker.ad, trackedView);
                }else{
                    tracker.impressionRecorder.recordImpression(tracker.context, tracker.ad, null);
                }
                // Removal waits until after the loop because removeView edits trackedViews, which
                // is being iterated here.
                pendingRemovals.add(trackedView);
            }
        }

        for (View view : pendingRemovals) {
            tracker.removeView(view);
        }
        pendingRemovals.clear();

        if (!tracker.trackedViews.isEmpty()) {
            tracker.scheduleCheck();
        }
    }
}
