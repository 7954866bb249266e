/*
 * Public face of a video ad. Build it with a symbol through Builder, call loadVideo, then call
 * playVideo after onLoadVideoSuccess; unload resets it.
 */
package com.telnodex.zyagcommonapi;

import android.app.Activity;

public interface ZYAGCommonApiVideoLoader extends ZYAGCommonApiLoader {
    void loadVideo(Activity activity, ZYAGCommonApiVideoLoader.Delegate delegate);

    void playVideo(Activity activity);

    class Builder {
        private String _symbol;

        public Builder setSymbol(String symbol) {
            _symbol = symbol;
            return this;
        }

        /**
         * Each call builds a new loader with the symbol set so far, null if none was set.
         */
        public ZYAGCommonApiVideoLoader build() {
            return new ZYAGCommonApiVideoLoaderImp(_symbol);
        }
    }

    public interface Delegate {
        void onLoadVideoSuccess(ZYAGCommonApiVideoLoader videoLoader);

        void onLoadVideoFail(ZYAGCommonApiVideoLoader videoLoader, String error);

        void onClick(ZYAGCommonApiVideoLoader videoLoader);

        void onClose(ZYAGCommonApiVideoLoader videoLoader);

        void onSkip(ZYAGCommonApiVideoLoader videoLoader);
    }
}
