/*
 * Stand-in for the MoPub SDK banner custom-event base (com.mopub.mobileads.CustomEventBanner,
 * pre-5.13 API): only the listener type the project's adapter helpers report failures to.
 */
package com.mopub.mobileads;

public abstract class CustomEventBanner {
    public interface CustomEventBannerListener {
        void onBannerFailed(MoPubErrorCode errorCode);
    }
}
