/*
 * A creative made of one image, given by its URL.
 */
package com.telnodex.zyagcommonapi;

interface ZYAGCommonApiResourceImage extends ZYAGCommonApiResource {
    String getImageUrl();
}
