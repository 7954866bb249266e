/*
 * Splash adapter base; pause and resume hooks do nothing unless overridden.
 */
package com.telnodex.zyadaggregate;

public abstract class ZYAGAdPlatformSplashAdapter extends ZYAGAdPlatformAdapter
{
    public void onPause()
    {
    }

    public void onResume()
    {
    }
}
