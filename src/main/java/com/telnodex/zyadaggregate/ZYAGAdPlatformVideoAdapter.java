/*
 * Video adapter base; pause, resume and back-press hooks do nothing unless overridden.
 */
package com.telnodex.zyadaggregate;

public abstract class ZYAGAdPlatformVideoAdapter extends ZYAGAdPlatformAdapter
{
    public void onPause()
    {
    }

    public void onResume()
    {
    }

    public void onBackPressed()
    {
    }
}
