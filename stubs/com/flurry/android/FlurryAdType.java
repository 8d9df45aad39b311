/*
 * Stand-in for the Flurry ads SDK (com.flurry.android.FlurryAdType): the kind of ad about to be
 * displayed, passed to FlurryAdListener.shouldDisplayAd.
 */
package com.flurry.android;

public enum FlurryAdType {
    WEB_BANNER,
    WEB_TAKEOVER
}
