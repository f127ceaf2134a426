package com.dalvovel.net.trek.ads.interfaces;

import android.support.annotation.NonNull;

import com.dalvovel.net.trek.ads.AdError;

/**
 * The Instream video listener interface
 */
public interface InstreamVideoListener {

    /**
     * 啟動播放
     * Invoked when an ad has loaded.
     */
    public void onInstreamVideoLoadSuccess();

    /**
     * 開始播放影片
     */
    public void onInstreamVideoStarted();

    /**
     * 播放完畢
     */
    public void onInstreamVideoCompleted();

    /**
     * 廣告結束並關閉廣告
     */
    public void onInstreamVideoClosed();

    /**
     * 獲取廣告結束沒有播放
     */
    public void onInstreamVideoLoadFailure(@NonNull AdError error);

    /**
     * 播放錯誤，無法獲得廣告圖或廣告影片
     */
    public void onInstreamVideoPlaybackError();

}
