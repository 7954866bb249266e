/*
 * Web page action: fromParamDict picks the target URL, and a click sends it to the click handler,
 * which normalizes it and opens it in the in-app web view.
 */
package com.telnodex.zyagcommonapi;

import android.graphics.Point;

import org.json.JSONException;
import org.json.JSONObject;

class ZYAGCommonApiCommonActionOpenWebPage extends ZYAGCommonApiCommonAction implements ZYAGCommonApiActionOpenWebPage {
    private String _pageUrl;

    @Override
    public void onClick(Point point, ZYAGCommonApiLoaderImp loader) {
        ZYAGCommonApiClickHandler.handleActionClick(loader.getActivity(), this);
    }

    @Override
    public void fromParamDict(JSONObject paramDict) {
        _type = ZYAGCommonApiActionType.OpenWebPage;
        try {
            // app_intro_url wins over landing when both exist; with neither the URL is null and a
            // click does nothing.
            _pageUrl = paramDict.has("app_intro_url") ? paramDict.getString("app_intro_url") :
                    paramDict.has("landing") ? paramDict.getString("landing") : null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPageUrl() {
        return _pageUrl;
    }
}
