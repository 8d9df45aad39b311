/*
 * Stand-in for the legacy Flurry ads SDK (com.flurry.android.FlurryAds). fetchAd readies an ad for
 * an ad space on the next main-loop turn once FlurryAgent holds an API key (else it fails) and
 * tells the listener set with setAdListener; displayAd asks shouldDisplayAd, then puts a plain
 * banner into the given view group (BANNER_BOTTOM) or a full-screen dialog that Back closes
 * (FULLSCREEN); removeAd takes the banner out again.
 */
package com.flurry.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public final class FlurryAds {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static FlurryAdListener adListener;
    /** Ad spaces whose fetched ad waits to be displayed, with the size it was fetched for. */
    private static final Map<String, FlurryAdSize> readyAds = new HashMap<String, FlurryAdSize>();
    private static final Map<ViewGroup, View> banners = new HashMap<ViewGroup, View>();

    private FlurryAds() {
    }

    public static void setAdListener(FlurryAdListener listener) {
        adListener = listener;
    }

    public static boolean isAdReady(String adSpace) {
        return readyAds.containsKey(adSpace);
    }

    public static void fetchAd(Context context, final String adSpace, ViewGroup viewGroup, final FlurryAdSize size) {
        // Nothing is fetched from the network here. The space counts as ready one main-loop turn
        // later whenever it is named and FlurryAgent holds a key, and context and viewGroup are
        // ignored. The real SDK requests the ad from Flurry's servers.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adSpace) || !FlurryAgent.hasApiKey()) {
                    if (adListener != null) {
                        adListener.spaceDidFailToReceiveAd(adSpace);
                    }
                    return;
                }
                readyAds.put(adSpace, size);
                if (adListener != null) {
                    adListener.spaceDidReceiveAd(adSpace);
                }
            }
        });
    }

    public static void displayAd(Context context, final String adSpace, ViewGroup viewGroup) {
        FlurryAdSize size = readyAds.get(adSpace);
        if (size == null) {
            if (adListener != null) {
                adListener.onRenderFailed(adSpace);
            }
            return;
        }
        FlurryAdType type = size == FlurryAdSize.FULLSCREEN ? FlurryAdType.WEB_TAKEOVER : FlurryAdType.WEB_BANNER;
        if (adListener != null && !adListener.shouldDisplayAd(adSpace, type)) {
            return;
        }
        readyAds.remove(adSpace);
        // The ad shown here is always a fixed grey "Ad" label, where the real SDK renders the
        // creative it fetched.
        TextView ad = new TextView(context);
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.DKGRAY);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClicked(adSpace);
                }
            }
        });
        if (size == FlurryAdSize.FULLSCREEN) {
            Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setContentView(ad);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    if (adListener != null) {
                        adListener.onAdClosed(adSpace);
                    }
                }
            });
            dialog.show();
            if (adListener != null) {
                adListener.onAdOpened(adSpace);
            }
        } else {
            removeAd(context, adSpace, viewGroup);
            ad.setMinimumHeight((int) (50 * context.getResources().getDisplayMetrics().density));
            viewGroup.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            banners.put(viewGroup, ad);
        }
        if (adListener != null) {
            adListener.onRendered(adSpace);
        }
    }

    public static void removeAd(Context context, String adSpace, ViewGroup viewGroup) {
        View banner = banners.remove(viewGroup);
        if (banner != null) {
            viewGroup.removeView(banner);
        }
    }
}
