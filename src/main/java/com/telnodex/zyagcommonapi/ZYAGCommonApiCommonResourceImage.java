/*
 * Holds a single-image ad. fromParamDict marks the type as Image and keeps the "url" of the first
 * entry in "imgs", and both view methods build a banner or an interstitial through
 * ZYAGCommonApiView.
 */
package com.telnodex.zyagcommonapi;

import org.json.JSONException;
import org.json.JSONObject;

class ZYAGCommonApiCommonResourceImage extends ZYAGCommonApiCommonResource implements ZYAGCommonApiResourceImage {
    private String _imageUrl;

    public void fromParamDict(JSONObject jsonData) {
        super.fromParamDict(jsonData);
        this._type = ZYAGCommonApiResourceType.Image;
        try {
            // getJSONObject(0) and getString throw when "imgs" is empty or its first entry has no
            // "url". The exception is printed, and _imageUrl keeps its earlier value, which is
            // null on a fresh object.
            this._imageUrl = jsonData.has("imgs") ?
                    jsonData.getJSONArray("imgs").getJSONObject(0).getString("url") : null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ZYAGCommonApiView toBannerView(ZYAGCommonApiLoaderImp adLoader) {
        return ZYAGCommonApiView.buildBannerView(this, adLoader.getActivity());
    }

    @Override
    public ZYAGCommonApiView toInterstitialView(ZYAGCommonApiLoaderImp adLoader) {
        return ZYAGCommonApiView.buildInterstitialView(this, adLoader.getActivity());
    }

    @Override
    public String getImageUrl() {
        return this._imageUrl;
    }
}
