package com.telnodex.zyagcommonapi;

import org.json.JSONObject;

/**
 * A video creative: the "video" object's "url". It is played by the video loader, so it has no
 * banner or interstitial view.
 */
class ZYAGCommonApiCommonResourceVideo extends ZYAGCommonApiCommonResource {
    private String _videoUrl;

    public void fromParamDict(JSONObject jsonData) {
        super.fromParamDict(jsonData);
        this._type = ZYAGCommonApiResourceType.Video;
        JSONObject video = jsonData.optJSONObject("video");
        this._videoUrl = video != null ? video.optString("url", null) : null;
    }

    public String getVideoUrl() {
        return this._videoUrl;
    }

    @Override
    public ZYAGCommonApiView toBannerView(ZYAGCommonApiLoaderImp adLoader) {
        return null;
    }

    @Override
    public ZYAGCommonApiView toInterstitialView(ZYAGCommonApiLoaderImp adLoader) {
        return null;
    }
}
