/*
 * The symbol picks the server path; toParamDict builds the JSON request body.
 */
package com.telnodex.zyagcommonapi;

import android.app.Activity;

import org.json.JSONObject;

interface ZYAGCommonApiRequestParam {
    ZYAGCommonApiAdZoneType getZongType();

    String getSymbol();

    JSONObject toParamDict(Activity activity);
}
