// Stand-in for the AdMob SDK's AdRequest (not the real SDK): no ads are served, so the request
// carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {
	private AdRequest() {
	}

	public static final class Builder {
		public Builder addKeyword(String keyword) {
			return this;
		}

		public Builder setContentUrl(String url) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
