/*
 * Stand-in for the Flurry ads SDK (com.flurry.android.FlurryAdSize): where an ad is shown.
 */
package com.flurry.android;

public enum FlurryAdSize {
    BANNER_BOTTOM,
    FULLSCREEN
}
