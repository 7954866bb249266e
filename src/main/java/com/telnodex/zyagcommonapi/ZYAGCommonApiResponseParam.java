/*
 * The adapter's parsed answer; code 0 with a non-empty "ads" array in data counts as success.
 */
package com.telnodex.zyagcommonapi;

import org.json.JSONObject;

interface ZYAGCommonApiResponseParam {
    ZYAGCommonApiRequestParam getRequestParam();

    void formParamDict(JSONObject paramDict);

    int getCode();

    String getErrMsg();

    JSONObject getData();
}
