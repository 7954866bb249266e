/*
 * A creative given as HTML markup, with a page URL alongside.
 */
package com.telnodex.zyagcommonapi;

interface ZYAGCommonApiResourceHTML extends ZYAGCommonApiResource {
    String getHTMLCode();

    String getPageUrl();
}
