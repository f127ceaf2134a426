// Stand-in for the SimpleSideDrawer library (com.navdrawer), not the real thing: a small left
// drawer written from what Act_boards_behind calls. It lies over the activity's content, slides
// its left panel in and out, and takes no touches while closed.
package com.navdrawer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SimpleSideDrawer extends FrameLayout {
	private View left;
	private int duration;
	private boolean open;

	public SimpleSideDrawer(Activity activity) {
		super(activity);
		final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// setContentView empties the content view and adds the new layout: stay on top of it.
		content.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
				if (child == SimpleSideDrawer.this) return;
				if (getParent() == null) content.addView(SimpleSideDrawer.this);
				else bringToFront();
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
			}
		});
		content.addView(this);
	}

	public void setLeftBehindContentView(int layout) {
		left = LayoutInflater.from(getContext()).inflate(layout, this, false);
		left.setVisibility(INVISIBLE);
		addView(left);
	}

	public void setAnimationDurationLeft(int duration) {
		this.duration = duration;
	}

	public void toggleLeftDrawer() {
		open = !open;
		if (open && left.getVisibility() != VISIBLE) {
			left.setTranslationX(-left.getWidth());
			left.setVisibility(VISIBLE);
		}
		left.animate().translationX(open ? 0 : -left.getWidth()).setDuration(duration).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (!open) left.setVisibility(INVISIBLE);
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return open && super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// a touch beside the open panel closes it
		if (event.getAction() == MotionEvent.ACTION_DOWN && event.getX() >= left.getRight()) toggleLeftDrawer();
		return true;
	}
}
