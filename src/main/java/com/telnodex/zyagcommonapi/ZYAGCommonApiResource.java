package com.telnodex.zyagcommonapi;

/**
 * The ad's creative; it builds the view the ad is shown in.
 */
interface ZYAGCommonApiResource {
    ZYAGCommonApiResourceType getType();

    String getAdIconUrl();

    String getAdLogoUrl();

    String getAdLogoText();

    int getWidth();

    int getHeight();

    ZYAGCommonApiView toBannerView(ZYAGCommonApiLoaderImp adLoader);

    ZYAGCommonApiView toInterstitialView(ZYAGCommonApiLoaderImp adLoader);
}
