// Stand-in for the Facebook Audience Network SDK's Ad (not the real SDK; it serves no ads).
package com.facebook.ads;

public interface Ad {
}
