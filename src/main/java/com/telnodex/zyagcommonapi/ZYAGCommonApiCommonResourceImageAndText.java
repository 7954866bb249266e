/*
 * Holds an ad with a title, one image, a description and body text. fromParamDict marks the type
 * as ImageAndText and copies "title", the first image's "url", "desc" and "context", and
 * ZYAGCommonApiView builds the banner or interstitial from this object.
 */
package com.telnodex.zyagcommonapi;

import org.json.JSONException;
import org.json.JSONObject;

class ZYAGCommonApiCommonResourceImageAndText extends ZYAGCommonApiCommonResource implements ZYAGCommonApiResourceImageAndText {
    private String _title;
    private String _imageUrl;
    private String _subTitle;
    private String _text;

    /**
     * Fields are read in order, so a JSONException stops the later ones; an empty "imgs", or a
     * first image without "url", leaves only the image unset.
     */
    public void fromParamDict(JSONObject jsonData) {
        super.fromParamDict(jsonData);
        this._type = ZYAGCommonApiResourceType.ImageAndText;
        try {
            this._title = jsonData.has("title") ? jsonData.getString("title"):null;
            // optJSONObject returns null instead of throwing for an empty array or a first entry
            // that is not an object, which is what lets parsing continue past a missing image.
            JSONObject image = jsonData.has("imgs") ? jsonData.getJSONArray("imgs").optJSONObject(0) : null;
            this._imageUrl = image != null && image.has("url") ? image.getString("url") : null;
            // "desc" fills the subtitle and "context" fills the body text; an absent key gives
            // null.
            this._subTitle = jsonData.has("desc") ?jsonData.getString("desc") :null;
            this._text = jsonData.has("context") ?jsonData.getString("context") :null;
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
    public String getText() {
        return this._text;
    }

    @Override
    public String getImageUrl() {
        return this._imageUrl;
    }

    @Override
    public String getTitle() {
        return this._title;
    }

    @Override
    public String getSubTitle() {
        return this._subTitle;
    }
}
