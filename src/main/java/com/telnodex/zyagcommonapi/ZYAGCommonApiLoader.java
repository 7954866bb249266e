/*
 * The one call every public loader shares: unload, which resets it so it can load again.
 */
package com.telnodex.zyagcommonapi;

public interface ZYAGCommonApiLoader {
    void unload();
}
