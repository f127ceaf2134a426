// Stand-in for the trek ad SDK's NativeAd model (not the real SDK): it serves no ads, so no ad
// is ever loaded and the getters have nothing to give.
package com.dalvovel.net.trek.model;

public class NativeAd {
	public String getAdTitle() {
		return null;
	}

	public String getAdText() {
		return null;
	}

	public String getActionText() {
		return null;
	}

	public String getAdSponsor() {
		return null;
	}

	public String getAdAdvertiserName() {
		return null;
	}

	public String getAdImg_icon() {
		return null;
	}

	public String getAdImg_icon_hd() {
		return null;
	}

	public String getAdImg_main() {
		return null;
	}
}
