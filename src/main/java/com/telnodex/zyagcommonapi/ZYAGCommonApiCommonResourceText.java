/*
 * Holds a text-only ad. fromParamDict marks the type as Text and copies "title" and "desc", and
 * only a banner view can be built from it.
 */
package com.telnodex.zyagcommonapi;

import org.json.JSONException;
import org.json.JSONObject;

class ZYAGCommonApiCommonResourceText extends ZYAGCommonApiCommonResource implements ZYAGCommonApiResourceText {
    private String title;
    private String subtitle;
    private String text;
    public void fromParamDict(JSONObject jsonData) {
        super.fromParamDict(jsonData);
        this._type = ZYAGCommonApiResourceType.Text;
        try {
            // A JSONException on "title" skips the read of "desc", which then keeps its earlier
            // value.
            this.title = jsonData.has("title")?jsonData.getString("title"):null;
            this.subtitle = jsonData.has("desc")?jsonData.getString("desc"):null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ZYAGCommonApiView toBannerView(ZYAGCommonApiLoaderImp adLoader) {
        return ZYAGCommonApiView.buildBannerView(this, adLoader.getActivity());
    }

    /**
     * Returns null for interstitials, so callers must check the result before showing one.
     */
    @Override
    public ZYAGCommonApiView toInterstitialView(ZYAGCommonApiLoaderImp adLoader) {
        return null;
    }

    @Override
    public String getText() {
        return this.text;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public String getSubTitle() {
        return this.subtitle;
    }
}
