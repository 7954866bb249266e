/*
 * Public face of an interstitial ad. Build it with a symbol through Builder, call
 * loadInterstitial, then call present once the delegate hears onLoadInterstitialSuccess; unload
 * resets it for another load.
 */
package com.telnodex.zyagcommonapi;

import android.app.Activity;

public interface ZYAGCommonApiInterstitialLoader extends ZYAGCommonApiLoader {
    void loadInterstitial(Activity activity, ZYAGCommonApiInterstitialLoader.Delegate delegate);

    void present(Activity activity);

    class Builder {
        private String _symbol;

        public Builder setSymbol(String symbol) {
            _symbol = symbol;
            return this;
        }

        /**
         * Each call makes a new loader with the symbol set so far, null if setSymbol was never
         * called.
         */
        public ZYAGCommonApiInterstitialLoader build() {
            return new ZYAGCommonApiInterstitialLoaderImp(_symbol);
        }
    }

    /**
     * Called on the main thread, since the request answers there; onClose follows a tap on the
     * close button.
     */
    public interface Delegate {
        void onLoadInterstitialSuccess(ZYAGCommonApiInterstitialLoader interstitialLoader);

        void onLoadInterstitialFail(ZYAGCommonApiInterstitialLoader interstitialLoader, String error);

        void onClick(ZYAGCommonApiInterstitialLoader interstitialLoader);

        void onClose(ZYAGCommonApiInterstitialLoader interstitialLoader);
    }
}
