/*
 * Stand-in for the MoPub SDK banner view (com.mopub.mobileads.MoPubView). loadAd() fills the view
 * with a plain house banner on the next main-loop turn and tells the listener; an empty ad unit id
 * fails with ADAPTER_CONFIGURATION_ERROR. While autorefresh is on, the banner reloads every
 * 60 seconds until destroy().
 */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MoPubView extends FrameLayout {
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);
        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
        void onBannerClicked(MoPubView banner);
        void onBannerExpanded(MoPubView banner);
        void onBannerCollapsed(MoPubView banner);
    }

    /**
     * The interval is fixed here, whereas MoPub takes the refresh interval from its server's ad
     * response.
     */
    static final long REFRESH_INTERVAL_MILLIS = 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private String keywords;
    private BannerAdListener bannerAdListener;
    private boolean autorefreshEnabled = true;
    private boolean destroyed;

    private final Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            if (destroyed) {
                return;
            }
            if (TextUtils.isEmpty(adUnitId)) {
                if (bannerAdListener != null) {
                    bannerAdListener.onBannerFailed(MoPubView.this, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                }
                return;
            }
            // No ad is requested here: any non-empty ad unit id yields the same grey placeholder
            // banner.
            showBanner();
            if (bannerAdListener != null) {
                bannerAdListener.onBannerLoaded(MoPubView.this);
            }
            if (autorefreshEnabled) {
                handler.postDelayed(this, REFRESH_INTERVAL_MILLIS);
            }
        }
    };

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.bannerAdListener = listener;
    }

    public void setAutorefreshEnabled(boolean enabled) {
        this.autorefreshEnabled = enabled;
        if (!enabled) {
            handler.removeCallbacks(loadTask);
        }
    }

    public void loadAd() {
        if (destroyed) {
            return;
        }
        handler.removeCallbacks(loadTask);
        handler.post(loadTask);
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacks(loadTask);
        removeAllViews();
    }

    private void showBanner() {
        removeAllViews();
        TextView banner = new TextView(getContext());
        // Keywords only change the label here, whereas MoPub sends them with the ad request for
        // targeting.
        banner.setText(TextUtils.isEmpty(keywords) ? "Ad" : "Ad: " + keywords);
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.DKGRAY);
        banner.setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
        banner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (bannerAdListener != null) {
                    bannerAdListener.onBannerClicked(MoPubView.this);
                }
            }
        });
        addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
