// Stand-in for the trek ad SDK's TKTracker (not the real SDK): it serves no ads and tracks
// nothing, so send() sends nothing.
package com.dalvovel.net.trek.tracker;

import android.content.Context;

public class TKTracker {
	public TKTracker(Context context) {
	}

	public TKTracker setID(String id) {
		return this;
	}

	public TKTracker setTitle(String title) {
		return this;
	}

	public TKTracker isPostType() {
		return this;
	}

	public TKTracker setURL(String url) {
		return this;
	}

	public TKTracker setReference(String reference) {
		return this;
	}

	public TKTracker setCategories(String[] categories) {
		return this;
	}

	public void send() {
	}
}
