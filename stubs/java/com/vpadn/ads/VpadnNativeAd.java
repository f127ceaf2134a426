// Stand-in for the Vpon SDK's VpadnNativeAd (not the real SDK): it serves no ads. Every load ends
// with onVpadnFailedToReceiveAd (no fill), posted to the main thread; the getters have no ad to read.
package com.vpadn.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class VpadnNativeAd implements VpadnAd {
	private VpadnAdListener listener;

	public VpadnNativeAd(Activity activity, String licenseKey, String platform) {
	}

	public void setAdListener(VpadnAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onVpadnFailedToReceiveAd(VpadnNativeAd.this, VpadnAdRequest.VpadnErrorCode.NO_FILL);
			}
		});
	}

	public void registerViewForInteraction(View view) {
	}

	public String getAdTitle() {
		return null;
	}

	public String getAdSocialContext() {
		return null;
	}

	public String getAdCallToAction() {
		return null;
	}

	public String getAdBody() {
		return null;
	}
}
