/*
 * The adapter builds one from each response; loaders tell it what happens to the ad and pass
 * themselves along. The shared loader gives 0 for sec on display.
 */
package com.telnodex.zyagcommonapi;

import android.graphics.Point;

/**
 * Sends the ad's tracking pings.
 */
interface ZYAGCommonApiReporter {
    void onClick(Point point, ZYAGCommonApiLoaderImp adLoader);

    void onDisplay(int sec, ZYAGCommonApiLoaderImp adLoader);

    void onDownloadBegin(ZYAGCommonApiLoaderImp adLoader);

    void onDownloadSuccess(ZYAGCommonApiLoaderImp adLoader);

    void onInstallSuccess(ZYAGCommonApiLoaderImp adLoader);

    void onVideoComplete(ZYAGCommonApiLoaderImp adLoader);
}
