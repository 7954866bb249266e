/*
 * Holds one lazily created manager whose current adapter is the common adapter, so
 * getCurrentAdapter and getCommonAdapter return the same object.
 */
package com.telnodex.zyagcommonapi;

class ZYAGCommonApiAdapterManager {
    private static ZYAGCommonApiAdapterManager _instance;
    private ZYAGCommonApiAdapter _currentAdapter;
    private ZYAGCommonApiCommonAdapter commonAdapter;

    /**
     * Created on the first call and reused after that.
     */
    public static ZYAGCommonApiAdapterManager getInstance() {
        if (_instance == null) {
            _instance = new ZYAGCommonApiAdapterManager();
        }
        return _instance;
    }

    /**
     * The common adapter starts out as the current adapter.
     */
    private ZYAGCommonApiAdapterManager() {
        commonAdapter = new ZYAGCommonApiCommonAdapter();
        _currentAdapter = commonAdapter;
    }

    ZYAGCommonApiAdapter getCurrentAdapter() {
        return _currentAdapter;
    }

    ZYAGCommonApiCommonAdapter getCommonAdapter() {
        return commonAdapter;
    }
}
