/*
 * Stand-in for the MoPub SDK interstitial (com.mopub.mobileads.MoPubInterstitial). load() makes
 * the ad ready on the next main-loop turn (an empty ad unit id fails with
 * ADAPTER_CONFIGURATION_ERROR); show() puts a full-screen dialog over the activity whose tap on
 * the ad reports a click and whose close button dismisses it. An ad unit given a custom event
 * (MoPub's server-side mediation setting, setCustomEvent) is loaded and shown by that class instead.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);
        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
        void onInterstitialShown(MoPubInterstitial interstitial);
        void onInterstitialClicked(MoPubInterstitial interstitial);
        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private static final Map<String, String> customEventClasses = new HashMap<String, String>();
    private static final Map<String, Map<String, String>> customEventExtras = new HashMap<String, Map<String, String>>();

    /** The ad unit's mediation setting on MoPub's side: load() hands the unit to this custom event. */
    public static void setCustomEvent(String adUnitId, String className, Map<String, String> serverExtras) {
        // MoPubInterstitial has no such method in the MoPub SDK, where the custom event class for
        // an ad unit is named by MoPub's server.
        customEventClasses.put(adUnitId, className);
        customEventExtras.put(adUnitId, serverExtras);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;
    private boolean destroyed;
    private Dialog dialog;
    private CustomEventInterstitial customEvent;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // With no listener set, a load does nothing at all here, while MoPub loads the ad
                // whether or not a listener is set.
                if (destroyed || listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                    return;
                }
                if (customEventClasses.containsKey(adUnitId)) {
                    loadCustomEvent();
                    return;
                }
                // No request goes to MoPub's servers here: any non-empty ad unit id that has no
                // custom event is ready at once.
                ready = true;
                listener.onInterstitialLoaded(MoPubInterstitial.this);
            }
        });
    }

    private void loadCustomEvent() {
        try {
            Constructor<?> constructor = Class.forName(customEventClasses.get(adUnitId)).getDeclaredConstructor();
            constructor.setAccessible(true);
            customEvent = (CustomEventInterstitial) constructor.newInstance();
        } catch (Exception e) {
            listener.onInterstitialFailed(this, MoPubErrorCode.ADAPTER_NOT_FOUND);
            return;
        }
        customEvent.loadInterstitial(activity, new CustomEventInterstitial.CustomEventInterstitialListener() {
            public void onInterstitialLoaded() {
                ready = true;
                if (listener != null) {
                    listener.onInterstitialLoaded(MoPubInterstitial.this);
                }
            }
            public void onInterstitialFailed(MoPubErrorCode errorCode) {
                if (listener != null) {
                    listener.onInterstitialFailed(MoPubInterstitial.this, errorCode);
                }
            }
            public void onInterstitialShown() {
                if (listener != null) {
                    listener.onInterstitialShown(MoPubInterstitial.this);
                }
            }
            public void onInterstitialDismissed() {
                if (listener != null) {
                    listener.onInterstitialDismissed(MoPubInterstitial.this);
                }
            }
            public void onLeaveApplication() {
                if (listener != null) {
                    listener.onInterstitialClicked(MoPubInterstitial.this);
                }
            }
        }, new HashMap<String, Object>(), customEventExtras.get(adUnitId));
    }

    public boolean show() {
        if (destroyed || !ready || activity.isFinishing()) {
            return false;
        }
        ready = false;
        if (customEvent != null) {
            customEvent.showInterstitial();
            return true;
        }
        FrameLayout content = new FrameLayout(activity);
        content.setBackgroundColor(Color.DKGRAY);
        TextView ad = new TextView(activity);
        ad.setText("Ad");
        ad.setTextColor(Color.WHITE);
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInterstitialClicked(MoPubInterstitial.this);
                }
            }
        });
        content.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        content.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // The plain ad is shown as a full-screen dialog over the activity, where MoPub opens its
        // own interstitial activity.
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(content);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dialog = null;
                if (listener != null) {
                    listener.onInterstitialDismissed(MoPubInterstitial.this);
                }
            }
        });
        dialog.show();
        if (listener != null) {
            listener.onInterstitialShown(MoPubInterstitial.this);
        }
        return true;
    }

    public void destroy() {
        destroyed = true;
        ready = false;
        listener = null;
        if (customEvent != null) {
            customEvent.onInvalidate();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
