/*
 * The kinds of click action an ad's action can report.
 */
package com.telnodex.zyagcommonapi;

public enum ZYAGCommonApiActionType {
    OpenWebPage,
    Download,
    Deeplink
}
