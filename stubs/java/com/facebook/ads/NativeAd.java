// Stand-in for the Facebook Audience Network SDK's NativeAd (not the real SDK): it serves no ads.
// Every load ends with onError (no fill), posted to the main thread; the getters have no ad to read.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeAd implements Ad {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener listener;

	public NativeAd(Context context, String placementId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onError(NativeAd.this, new AdError(1001)); // 1001: no fill
			}
		});
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
	}

	public void unregisterView() {
	}

	public void registerViewForInteraction(View container, List<View> clickableViews) {
	}

	public String getAdTitle() {
		return null;
	}

	public String getAdBody() {
		return null;
	}

	public String getAdSocialContext() {
		return null;
	}

	public String getAdChoicesText() {
		return null;
	}

	public String getAdSubtitle() {
		return null;
	}
}
