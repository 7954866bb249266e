/*
 * Download action read from an ad entry: fromParamDict stores the APK URL, landing page and app
 * name. A click passes them, with the loader as the progress callback, to the click handler's
 * DownloadManager path.
 */
package com.telnodex.zyagcommonapi;

import android.graphics.Point;

import org.json.JSONException;
import org.json.JSONObject;

class ZYAGCommonApiCommonActionDownload extends ZYAGCommonApiCommonAction implements ZYAGCommonApiActionDownload {
    private String _pageUrl;
    private String _downloadUrl;
    private ZYAGCommonApiDownloadCallback _callback;
    private String _downloadName;

    @Override
    public void onClick(Point point, ZYAGCommonApiLoaderImp loader) {
        // The loader itself receives download progress, so the callback is set only at click time,
        // and getCallback returns null before the first click.
        _callback = loader;
        ZYAGCommonApiClickHandler.handleActionClick(loader.getActivity(), getDownloadName(), this, getCallback());
    }

    @Override
    public void fromParamDict(JSONObject paramDict) {
        _type = ZYAGCommonApiActionType.Download;
        try {
            _downloadUrl = paramDict.has("app_download_url") ? paramDict.getString("app_download_url") : null;
            _pageUrl = paramDict.has("landing") ? paramDict.getString("landing") : null;
            // The app name becomes the download notification title, and a fixed placeholder is
            // used when it is missing. With no download URL a click does nothing.
            _downloadName = paramDict.has("app_name") ? paramDict.getString("app_name") : "正在下载";
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPageUrl() {
        return _pageUrl;
    }

    @Override
    public String getDownloadUrl() {
        return _downloadUrl;
    }

    @Override
    public String getDownloadName() {
        return _downloadName;
    }

    @Override
    public ZYAGCommonApiDownloadCallback getCallback() {
        return _callback;
    }
}
