package com.telnodex.zyagcommonapi;

import android.graphics.Point;

import org.json.JSONObject;

/**
 * What a click on the ad does.
 */
interface ZYAGCommonApiAction {
    ZYAGCommonApiActionType getType();

    void onClick(Point point, ZYAGCommonApiLoaderImp loader);

    void fromParamDict(JSONObject paramDict);
}
