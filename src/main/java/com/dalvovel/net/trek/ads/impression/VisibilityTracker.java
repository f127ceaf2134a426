/*
 * Watches one anchor view inside an activity's window. The constructor hooks a PreDrawListener
 * onto the decor view's tree observer. Each pre-draw calls scheduleCheck, which posts
 * VisibilityCheckTask one second later unless a check is already pending. That task clears
 * scheduled and notifies the listener if the view is visible enough. The decor view is held
 * weakly, and destroy detaches the pre-draw listener.
 */
package com.dalvovel.net.trek.ads.impression;

import android.app.Activity;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dalvovel.net.trek.util.TrekLog;

import java.lang.ref.WeakReference;

class VisibilityTracker {

    /**
     * Static, so setDetectPercent on any tracker changes the threshold for all of them.
     */
    static int detectPercent = 50;

    @Nullable
    ViewTreeObserver.OnPreDrawListener preDrawListener;

    @Nullable
    VisibilityListener listener;

    @NonNull
    final VisibilityCalculator calculator;

    @NonNull
    View view;

    @NonNull
    final WeakReference<View> rootView;

    @NonNull
    private final Handler handler;
    @NonNull
    private final VisibilityCheckTask checkTask;

    private static final int checkDelayMs = 1000;

    /**
     * Guards against stacking posts; VisibilityCheckTask clears it when it runs, and so does
     * reset.
     */
    boolean scheduled = false;

    public VisibilityTracker(@NonNull Activity currentActivity, View anchorView) {
        this(currentActivity, anchorView, new VisibilityCalculator(), new Handler());
    }

    VisibilityTracker(@NonNull Activity currentActivity, View anchorView, VisibilityCalculator visibilityCalculator,
                      Handler handler) {
        this.view = anchorView;
        this.calculator = visibilityCalculator;
        this.handler = handler;
        this.checkTask = new VisibilityCheckTask(this);

        final View rootView = currentActivity.getWindow().getDecorView();
        this.rootView = new WeakReference<View>(rootView);
        final ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();

        // With a dead observer no pre-draw listener exists, so no check is ever scheduled.
        if (!viewTreeObserver.isAlive()) {
            TrekLog.w("Visibility Tracker was unable to track views because the root view tree observer was not alive");
        } else {
            this.preDrawListener = new PreDrawListener(this);
            viewTreeObserver.addOnPreDrawListener(preDrawListener);
        }
    }

    void scheduleCheck() {
        if (!scheduled) {
            scheduled = true;
            handler.postDelayed(checkTask, checkDelayMs);
        }
    }

    void clearView(View view){
        this.view = null;
        handler.removeMessages(0);
    }

    void setListener(@Nullable final VisibilityListener listener) {
        this.listener = listener;
    }

     void reset() {
        view = null;
        handler.removeMessages(0);
        scheduled = false;
    }

    void destroy() {
        reset();
        final View rootView = this.rootView.get();
        // The listener is removed only from a still-alive observer of a root view that has not
        // been collected.
        if (rootView != null && preDrawListener != null) {
            final ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.removeOnPreDrawListener(preDrawListener);
            }
            preDrawListener = null;
        }
        listener = null;
    }

    public void setDetectPercent(double detectPercent) {
        // Takes a fraction and truncates: 0.5 gives 50, and 0.333 gives 33.
        this.detectPercent = (int)(100 * detectPercent);
    }
}
