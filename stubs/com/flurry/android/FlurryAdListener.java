/*
 * Stand-in for the Flurry ads SDK (com.flurry.android.FlurryAdListener): the one listener that
 * FlurryAds reports every ad space's events to.
 */
package com.flurry.android;

public interface FlurryAdListener {
    void spaceDidReceiveAd(String adSpace);
    void spaceDidFailToReceiveAd(String adSpace);
    boolean shouldDisplayAd(String adSpace, FlurryAdType type);
    void onVideoCompleted(String adSpace);
    void onRendered(String adSpace);
    void onRenderFailed(String adSpace);
    void onApplicationExit(String adSpace);
    void onAdOpened(String adSpace);
    void onAdClosed(String adSpace);
    void onAdClicked(String adSpace);
}
