/*
 * Wraps one MoPubView, created with the ad unit id at construction, as a GenericBannerAd. The
 * object registers itself as the view's banner listener. It records the first successful load and
 * passes the first load result to the current load listener only once.
 */
package com.velvanor.android.app.mopub;

import android.content.Context;
import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.velvanor.android.app.bannerad.GenericBannerAd;

public class MoPubBannerAd implements GenericBannerAd, MoPubView.BannerAdListener {
    private MoPubView adView;
    /**
     * Set true on the first loaded event and never reset, so a later failed refresh still reports
     * loaded.
     */
    private boolean isLoaded;
    private LoadListener loadListener;

    private MoPubBannerAd() {
        super();
    }

    public MoPubBannerAd(Context context, String adUnitId) {
        super();
        adView = new MoPubView(context);
        adView.setAdUnitId(adUnitId);
        adView.setBannerAdListener(this);
    }
    
    protected MoPubView getAdView() {
        return adView;
    }
    
    @Override
    public boolean isLoaded() {
        return isLoaded;
    }

    @Override
    public View getLoadedAdView() {
        // Until the first load succeeds this returns null, even though the view already exists.
        return isLoaded ? adView : null;
    }

    @Override
    public void load() {
        adView.loadAd();
    }

    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void setLoadListener(LoadListener listener) {
        this.loadListener = listener;
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        // The listener is cleared after one call, so later load or failure events from the same
        // view do not reach it. A listener set afterwards hears only the next event.
        if (loadListener != null) {
            loadListener.onFailed(this);
            loadListener = null;
        }
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
        isLoaded = true;
        if (loadListener != null) {
            loadListener.onLoaded(this);
            loadListener = null;
        }
    }

}
