// placeholder until adglue lands
/* Stand-in for Flurry's ads API: has no ads to give. */
package com.flurry.android;

import android.content.Context;
import android.view.ViewGroup;

public class FlurryAds {
    private static FlurryAdListener listener;

    public static void setAdListener(FlurryAdListener adListener) { listener = adListener; }
    public static void fetchAd(Context context, String adSpace, ViewGroup container, FlurryAdSize size) {
        if (listener != null) listener.spaceDidFailToReceiveAd(adSpace);
    }
    public static boolean isAdReady(String adSpace) { return false; }
    public static void displayAd(Context context, String adSpace, ViewGroup container) {}
    public static void removeAd(Context context, String adSpace, ViewGroup container) {}
}
