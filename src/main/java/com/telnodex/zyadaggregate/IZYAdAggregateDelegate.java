/*
 * Callbacks from every zone, each carrying the platform config concerned; ZYAGAdZone checks the
 * delegate for null before each call.
 */
package com.telnodex.zyadaggregate;

/**
 * Receives the aggregator's events: config refresh results and each zone's ad events.
 */
public interface IZYAdAggregateDelegate
{
    void onRefreshRemoteConfigSucccess();

    void onRefreshRemoteConfigFailed(String error);

    void onAdRequest(ZYAGAdPlatformConfig adPlatformConfig);

    void onAdReceived(ZYAGAdPlatformConfig adPlatformConfig);

    /**
     * For an adapter that could not be created, the config passed is the one being requested.
     */
    void onFailToReceiveAd(ZYAGAdPlatformConfig adPlatformConfig, ZYAdAggregate.ErrorType errorType);

    void onAdDisplay(ZYAGAdPlatformConfig adPlatformConfig);

    void onAdDisplayError(ZYAGAdPlatformConfig adPlatformConfig);

    void onAdClick(ZYAGAdPlatformConfig adPlatformConfig);

    void onAdSkipped(ZYAGAdPlatformConfig adPlatformConfig);

    void onAdComplete(ZYAGAdPlatformConfig adPlatformConfig);
}
