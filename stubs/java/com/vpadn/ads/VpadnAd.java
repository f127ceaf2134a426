// Stand-in for the Vpon SDK's VpadnAd (not the real SDK; it serves no ads).
package com.vpadn.ads;

public interface VpadnAd {
}
