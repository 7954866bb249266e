/*
 * Ad slot kinds; requestAd hands one to the adapter to build the request.
 */
package com.telnodex.zyagcommonapi;

public enum ZYAGCommonApiAdZoneType {
    Banner,
    Interstitial,
    Video
}
