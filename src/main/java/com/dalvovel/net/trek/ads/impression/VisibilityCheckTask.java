package com.dalvovel.net.trek.ads.impression;

import com.dalvovel.net.trek.util.TrekLog;

class VisibilityCheckTask implements Runnable {

    final VisibilityTracker tracker;
    VisibilityCheckTask(VisibilityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        // Cleared first so the next pre-draw pass can schedule another check.
        tracker.scheduled = false;
        if(tracker.view != null){
            // Notify only when at least the detect percentage of the view is visible.
            if (tracker.calculator.isVisibleEnough(tracker.rootView.get(), tracker.view, VisibilityTracker.detectPercent)) {
                if (tracker.listener != null) {
                    tracker.listener.onVisibilityChanged(tracker.view);
                }
                TrekLog.d("mTrackedViews" + tracker.view.toString());
            }
            // A view below the threshold stays tracked; the next pre-draw pass, after a scroll
            // say, schedules another check.
        }
    }
}
