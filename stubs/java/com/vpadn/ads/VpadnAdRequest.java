// Stand-in for the Vpon SDK's VpadnAdRequest (not the real SDK; it serves no ads, so its only
// error is "no fill").
package com.vpadn.ads;

public class VpadnAdRequest {
	public enum VpadnErrorCode {
		NO_FILL
	}
}
