/*
 * The base class getAdapterClass matches for interstitial zones; adds nothing.
 */
package com.telnodex.zyadaggregate;

public abstract class ZYAGAdPlatformInterstitialAdapter extends ZYAGAdPlatformAdapter
{
}
