/*
 * The creative kinds a resource reports; Video is played rather than laid out.
 */
package com.telnodex.zyagcommonapi;

public enum ZYAGCommonApiResourceType {
    HTML,
    Image,
    ImageAndText,
    Text,
    Video
}
