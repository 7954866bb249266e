/*
 * A click action that carries the URL of the page to open.
 */
package com.telnodex.zyagcommonapi;

interface ZYAGCommonApiActionOpenWebPage extends ZYAGCommonApiAction {
    String getPageUrl();
}
