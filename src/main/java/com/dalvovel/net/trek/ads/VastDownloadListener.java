/*
 * Reacts to the end of a VAST video download by checking the downloaded video against its config
 * and telling the instream listener when it is usable.
 */
package com.dalvovel.net.trek.ads;

import com.dalvovel.net.trek.ads.interfaces.InstreamVideoListener;
import com.dalvovel.net.trek.model.VideoConfig;
import com.dalvovel.net.trek.network.VideoDownloader;
import com.dalvovel.net.trek.util.TrekLog;

class VastDownloadListener implements VideoDownloader.VideoDownloaderListener {
    final VideoConfig config;
    final InstreamVideoListener listener;
    final AdCache cache;

    VastDownloadListener(AdCache c, VideoConfig config, InstreamVideoListener listener) {
        this.cache = c;
        this.config = config;
        this.listener = listener;
    }

    @Override
    public void onComplete(boolean done) {
        // Success needs both a finished download and AdCache.verifyVastVideo passing. On failure
        // the event is only logged and the listener is not called. The listener may be null.
        if (done && AdCache.verifyVastVideo(cache, config)) {
            if (listener != null) {
                listener.onInstreamVideoLoadSuccess();
            }
            TrekLog.d("success to download VAST video.");
        } else {
            TrekLog.d("Failed to download VAST video.");
        }
    }
}
