/*
 * A click action that carries a page, a download URL and name, and the callback told each download
 * step.
 */
package com.telnodex.zyagcommonapi;

interface ZYAGCommonApiActionDownload extends ZYAGCommonApiAction {
    String getPageUrl();

    String getDownloadUrl();

    String getDownloadName();

    ZYAGCommonApiDownloadCallback getCallback();
}
