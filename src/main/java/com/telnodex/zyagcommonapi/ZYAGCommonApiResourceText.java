/*
 * A creative of title, subtitle and body text, without an image.
 */
package com.telnodex.zyagcommonapi;

interface ZYAGCommonApiResourceText extends ZYAGCommonApiResource {
    String getText();

    String getTitle();

    String getSubTitle();
}
