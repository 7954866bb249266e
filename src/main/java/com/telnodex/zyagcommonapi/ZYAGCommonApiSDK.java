/*
 * Holds the SDK's version string as a public constant.
 */
package com.telnodex.zyagcommonapi;

public class ZYAGCommonApiSDK {
    public static final String version = "1.0.0";
}
