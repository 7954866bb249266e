package com.telnodex.zyagcommonapi;

/**
 * Opens the deeplink; where no app takes it, the page is opened instead.
 */
interface ZYAGCommonApiActionDeeplink extends ZYAGCommonApiActionOpenWebPage {
    String getDeeplink();

    String getBackupPageUrl();
}
