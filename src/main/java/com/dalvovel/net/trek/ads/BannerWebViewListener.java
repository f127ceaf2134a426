/*
 * Adapts HTML web view events to a custom event banner listener, forwarding each of the four
 * callbacks one-to-one to the matching banner callback, with no state beyond that listener.
 */
package com.dalvovel.net.trek.ads;

class BannerWebViewListener implements  HtmlWebViewListener {
    private final CustomEventBanner.CustomEventBannerListener bannerListener;

    public BannerWebViewListener(CustomEventBanner.CustomEventBannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    @Override
    public void onLoaded(final BaseHtmlWebView view) {
        // The loaded web view itself is handed on as the banner.
        bannerListener.onBannerLoaded(view);
    }

    @Override
    public void onFailed() {
        bannerListener.onBannerFailed();
    }

    @Override
    public void onClicked() {
        bannerListener.onBannerClicked();
    }

    @Override
    public void onCollapsed() {
        bannerListener.onBannerCollapsed();
    }
}
