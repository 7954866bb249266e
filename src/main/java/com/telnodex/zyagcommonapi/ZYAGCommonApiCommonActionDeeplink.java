/*
 * Deeplink action read from an ad entry: fromParamDict takes the deeplink and landing URLs, and a
 * click hands the action to the click handler, which starts the deeplink in a new task.
 */
package com.telnodex.zyagcommonapi;

import android.graphics.Point;

import org.json.JSONException;
import org.json.JSONObject;

class ZYAGCommonApiCommonActionDeeplink extends ZYAGCommonApiCommonAction implements ZYAGCommonApiActionDeeplink {
    private String _pageUrl;
    private String _deeplink;
    private String _backupPageUrl;

    /**
     * The click point is not used; the loader's activity is the context for starting the link.
     */
    @Override
    public void onClick(Point point, ZYAGCommonApiLoaderImp loader) {
        //点击开始弹落地页
        ZYAGCommonApiClickHandler.handleActionClick(loader.getActivity(), this);
    }

    @Override
    public void fromParamDict(JSONObject paramDict) {
        try {
            // A missing key leaves its field null; on a JSONException the exception is printed and
            // the method returns.
            _deeplink = paramDict.has("deeplink") ? paramDict.getString("deeplink") : null;
            _pageUrl = paramDict.has("landing") ? paramDict.getString("landing") : null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPageUrl() {
        return _pageUrl;
    }

    @Override
    public String getDeeplink() {
        return _deeplink;
    }

    @Override
    public String getBackupPageUrl() {
        return _backupPageUrl;
    }

}
