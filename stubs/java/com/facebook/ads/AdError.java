// Stand-in for the Facebook Audience Network SDK's AdError (not the real SDK; it serves no ads).
package com.facebook.ads;

public class AdError {
	private final int code;

	AdError(int code) {
		this.code = code;
	}

	public int getErrorCode() {
		return code;
	}
}
