/*
 * Common base for ad resources. Each shown subclass calls fromParamDict here first and then sets
 * _type and its own fields from the ad JSON, so getType returns null until that runs.
 */
package com.telnodex.zyagcommonapi;

import org.json.JSONObject;

abstract class ZYAGCommonApiCommonResource implements ZYAGCommonApiResource {
    /**
     * Package-private so subclasses can assign it during parsing.
     */
    ZYAGCommonApiResourceType _type;
    private String _adLogoUrl;
    private String _adLogoText;
    private int _width = 0;
    private int _height = 0;

    @Override
    public ZYAGCommonApiResourceType getType() {
        return this._type;
    }
    @Override
    public String getAdIconUrl() {
        return null;
    }
    @Override
    public String getAdLogoUrl() {
        return this._adLogoUrl;
    }
    @Override
    public String getAdLogoText() {
        return this._adLogoText;
    }
    @Override
    public int getWidth() {
        return this._width;
    }
    @Override
    public int getHeight() {
        return this._height;
    }

    /**
     * Reads nothing; each shown subclass calls it before doing its own parsing.
     */
    public void fromParamDict(JSONObject jsonData) {

    }
}
