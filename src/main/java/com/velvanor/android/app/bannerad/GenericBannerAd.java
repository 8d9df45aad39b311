package com.velvanor.android.app.bannerad;

import android.view.View;

/**
 * A banner ad of any network: load it, then take its view once loaded.
 */
public interface GenericBannerAd {
    interface LoadListener {
        void onLoaded(GenericBannerAd ad);
        void onFailed(GenericBannerAd ad);
    }

    boolean isLoaded();

    View getLoadedAdView();

    void load();

    void destroy();

    void setLoadListener(LoadListener listener);
}
