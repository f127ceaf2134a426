// Stand-in for the trek ad SDK's TKAdN native ad (not the real SDK): it serves no ads. The load
// that starts with it ends in adListener.onAdFail(), posted to the main thread.
package com.dalvovel.net.trek.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dalvovel.net.trek.ads.interfaces.AdListener;
import com.dalvovel.net.trek.model.NativeAd;

public class TKAdN {
	private AdListener adListener;

	public TKAdN(Context context, String place, String adType) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) adListener.onAdFail();
			}
		});
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void resume() {
	}

	public void registerViewForInteraction(Activity activity, View view, NativeAd nativeAd) {
	}
}
