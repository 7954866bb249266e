package com.telnodex.zyagcommonapi;

/**
 * Steps of an app download started by an ad click.
 */
interface ZYAGCommonApiDownloadCallback {
    void onDownloadStart();

    void onDownloadCompleted();

    void onInstalledCompleted();

    void onRunCompleted();
}
