package com.telnodex.zyadaggregate;

import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A native ad: the caller reads its texts and images and has it displayed in its own container.
 */
public abstract class ZYAGAdPlatformNativeAdapter extends ZYAGAdPlatformAdapter
{
    /**
     * The container belongs to the caller; the adapter places the ad inside it.
     */
    public abstract void display(ViewGroup container);

    public abstract void click();

    public abstract String getAdTitle();

    public abstract String getAdDescription();

    public abstract String getIconUrl();

    public abstract ArrayList<String> getImageUrls();
}
