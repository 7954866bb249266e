/*
 * Declares the banner-loading contract: a caller builds a loader from a symbol and calls
 * loadBanner with an activity, a size and a delegate. It then places getBannerView in its layout,
 * and the delegate reports success, failure, clicks and close taps.
 */
package com.telnodex.zyagcommonapi;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

public interface ZYAGCommonApiBannerLoader extends ZYAGCommonApiLoader {
    void loadBanner(Activity activity, Point size, ZYAGCommonApiBannerLoader.Delegate delegate);

    View getBannerView();

    class Builder {
        private String _symbol;

        public Builder setSymbol(String symbol) {
            _symbol = symbol;
            return this;
        }

        /**
         * Each build returns a new implementation loader; a symbol that was never set is passed on
         * as null.
         */
        public ZYAGCommonApiBannerLoader build() {
            return new ZYAGCommonApiBannerLoaderImp(_symbol);
        }
    }

    public interface Delegate {
        void onLoadBannerSuccess(ZYAGCommonApiBannerLoader bannerLoader);

        void onLoadBannerFail(ZYAGCommonApiBannerLoader bannerLoader, String error);

        void onClick(ZYAGCommonApiBannerLoader bannerLoader);

        void onClose(ZYAGCommonApiBannerLoader bannerLoader);
    }
}
