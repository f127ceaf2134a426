/*
 * Single callback signalling that an interactive web page finished loading.
 */
package com.dalvovel.net.trek.ads.interfaces;

public interface InterActiveWebViewListener {

    public void onPageFinish();


}
