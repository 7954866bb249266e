/*
 * Receives the boolean result isInclude of an IP address check.
 */
package com.telnodex.zyadaggregate;

public interface ZYCheckIpAddressCallBack {
    void checkIpAddressCallBack(boolean isInclude);
}
