/*
 * Geometry and timing checks used by the visibility and impression tasks.
 */
package com.dalvovel.net.trek.ads.impression;

import android.graphics.Rect;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.View;

class VisibilityCalculator {
    private final Rect visibleRect = new Rect();


    boolean isIntervalElapsed(long impressionTimeMillis, long intervalMillis) {
        return SystemClock.uptimeMillis() - impressionTimeMillis >= intervalMillis;
    }

    boolean isVisibleEnough(@Nullable final View rootView, @Nullable final View view, int detectPercent) {
        if (view == null
                || view.getVisibility() != View.VISIBLE
                || rootView.getParent() == null) {
            return false;
        }

        if (!view.getGlobalVisibleRect(visibleRect)) {
            return false;
        }

        // Areas are long so large views cannot overflow int. Example: a 200x100 view with 200x60
        // visible at 50 percent gives 1,200,000 >= 1,000,000, so it is visible enough. A zero-size
        // view never is.
        long visibleViewArea = (long) visibleRect.height() * visibleRect.width();
        long totalViewArea = (long) view.getHeight() * view.getWidth();
        return totalViewArea > 0 && (visibleViewArea * 100) >= (totalViewArea * detectPercent);
    }
}
