/*
 * A creative with an image URL plus title, subtitle and body text.
 */
package com.telnodex.zyagcommonapi;

interface ZYAGCommonApiResourceImageAndText extends ZYAGCommonApiResource {
    String getText();

    String getImageUrl();

    String getTitle();

    String getSubTitle();
}
