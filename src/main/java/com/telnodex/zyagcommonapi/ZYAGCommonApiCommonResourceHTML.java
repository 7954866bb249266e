/*
 * Holds an HTML ad. fromParamDict marks the type as HTML and keeps the "html" string, and both
 * view methods pass this object with the loader's activity to ZYAGCommonApiView to build a banner
 * or an interstitial.
 */
package com.telnodex.zyagcommonapi;

import org.json.JSONException;
import org.json.JSONObject;

class ZYAGCommonApiCommonResourceHTML extends ZYAGCommonApiCommonResource implements ZYAGCommonApiResourceHTML {
    private String _htmlCode;

    public void fromParamDict(JSONObject jsonData) {
        super.fromParamDict(jsonData);
        this._type = ZYAGCommonApiResourceType.HTML;
        try {
            // An absent "html" key gives null, while a JSONException is printed and leaves
            // _htmlCode as it was.
            this._htmlCode = jsonData.has("html")?jsonData.getString("html") :null;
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
    public String getHTMLCode() {
        return this._htmlCode;
    }

    @Override
    public String getPageUrl() {
        // Returns null; only the markup is kept.
        return null;
    }
}
