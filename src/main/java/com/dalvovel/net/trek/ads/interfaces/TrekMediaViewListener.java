/*
 * Receives user actions from a Trek media view: ad clicks with their CatWalk data, dialog close,
 * capture, popups for a URL, and video or browser actions described by CatWalk beans.
 */
package com.dalvovel.net.trek.ads.interfaces;

import android.app.Dialog;

import com.dalvovel.net.trek.model.CatWalk;
import com.dalvovel.net.trek.model.DevNativeAd;

public interface TrekMediaViewListener {

    /*
     * Event Call Back
     * */
    void onAdClick(CatWalk catWalk, DevNativeAd devNativeAd);
    /* 關閉 DialogView 後重啟播放 */
    void actionClose(Dialog dialog);
    /* 暫停播放 */
    void actionCapture();
    /* 檢舉聯絡我們*/
    void actionPopup(String url);
    /* 影片動作 */
    void actionVideo(CatWalk.VideoBean videoBean);
    /* 外連動作 */
    void actionBrowser(CatWalk.BrowserBean browserBean);



}
