/*
 * Turns every pre-draw pass of the root view into a throttled visibility check; returning true
 * lets drawing proceed.
 */
package com.dalvovel.net.trek.ads.impression;

import android.view.ViewTreeObserver;

class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final VisibilityTracker tracker;

    PreDrawListener(VisibilityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public boolean onPreDraw() {
        tracker.scheduleCheck();
        return true;
    }
}
