/*
 * Adapts a MoPub custom-event interstitial onto the velvanor InterstitialAd. loadInterstitial
 * reads the "type" server extra, picks an ad type and its shared show options, builds an ad server
 * and request for that type, and starts loading an ad whose listener relays each event to the
 * MoPub listener. showInterstitial later shows the stored ad with the stored options, and
 * onInvalidate stops loading and drops it.
 */
package common.mopub.mediation.interstitial;

import android.app.Activity;
import android.content.Context;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.velvanor.android.interstitialad.InterstitialAd;
import com.velvanor.android.interstitialad.InterstitialAdListener;
import com.velvanor.android.interstitialad.InterstitialAdRequest;
import com.velvanor.android.interstitialad.InterstitialAdShowOptions;
import com.velvanor.android.interstitialad.sgapi.SGAdInterstitialAdRequest;
import com.velvanor.android.interstitialad.sgapi.mediation.SGInterstitialConfiguration;
import com.velvanor.helper.backflip.BackflipAdServer;

import java.util.HashMap;
import java.util.Map;

class SGInterstitialAdapter extends CustomEventInterstitial {
    private static final String KeyAdType = "type";

    private InterstitialAd ad;
    private InterstitialAdShowOptions showOptions;
    private SGAdInterstitialAdRequest.AdType adType;
    /**
     * Show options per ad type, filled once in the static block and shared by every adapter
     * instance; Backflip overlays with no hide animation, Middleflip overlays with the default
     * one.
     */
    private static Map<SGAdInterstitialAdRequest.AdType,InterstitialAdShowOptions> showOptionsMap = new HashMap<>();

    static {
        InterstitialAdShowOptions backflipOptions = new InterstitialAdShowOptions(InterstitialAdShowOptions.Style.OVERLAY);
        backflipOptions.hideAnimation = InterstitialAdShowOptions.HIDE_ANIMATION_NONE;
        showOptionsMap.put(SGAdInterstitialAdRequest.AdType.Backflip, backflipOptions);

        InterstitialAdShowOptions middleflipOptions = new InterstitialAdShowOptions(InterstitialAdShowOptions.Style.OVERLAY);
        showOptionsMap.put(SGAdInterstitialAdRequest.AdType.Middleflip, middleflipOptions);
    }

    private InterstitialAd getAd() { return ad; }
    private InterstitialAdShowOptions getAdShowOptions() { return showOptions; }

    /**
     * Stops any load still in progress before dropping the ad reference.
     */
    protected void onInvalidate() {
        if(ad != null) { ad.stopLoading(); }
        ad = null;
    }

    @Override
    protected void loadInterstitial(final Context context, final CustomEventInterstitialListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Only "back" and "middle" set a type; any other value, including a missing key, leaves
        // adType unchanged, which is null on a fresh adapter and so fails here with a
        // configuration error.
        setupForAdType(serverExtras.get(KeyAdType));
        if(adType == null) {
            listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        BackflipAdServer adServer = SGInterstitialConfiguration.getSharedInstance().newAdServer(context, adType);
        if(adServer == null) {
            listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        // InterstitialAd is built on an Activity, so a plain Context is rejected as UNSPECIFIED,
        // and only after the type and ad server checks have passed.
        if(!(context instanceof Activity)) {
            listener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
            return;
        }
        final SGAdInterstitialAdRequest request = new SGAdInterstitialAdRequest(adServer);
        // The ad is created only once every check has passed, so a failed load leaves the field as
        // it was.
        ad = new InterstitialAd((Activity) context);
        ad.setAdListener(new InterstitialAdListener() {
            @Override
            public void onReceiveAd(InterstitialAd interstitialAd) {
                listener.onInterstitialLoaded();
            }

            @Override
            public void onFailedToReceiveAd(InterstitialAd interstitialAd, InterstitialAdRequest.Error error) {
                // Only ADVERTISEMENT_UNAVAILABLE is reported to MoPub as no fill; any other
                // request error becomes an internal error.
                boolean isNoFill = error.getErrorCode() == InterstitialAdRequest.ErrorCode.ADVERTISEMENT_UNAVAILABLE;
                listener.onInterstitialFailed(isNoFill ? MoPubErrorCode.NETWORK_NO_FILL : MoPubErrorCode.INTERNAL_ERROR);
            }

            @Override
            public void onDismissScreen(InterstitialAd interstitialAd) {
                listener.onInterstitialDismissed();
            }

            @Override
            public void onLeaveApplication(InterstitialAd interstitialAd) {
                listener.onLeaveApplication();
            }

            @Override
            public void onPresentScreen(InterstitialAd interstitialAd) {
                listener.onInterstitialShown();
            }
        });
        ad.loadAd(request);
    }

    @Override
    protected void showInterstitial() {
        // Expects a prior loadInterstitial that got past its checks and no onInvalidate since,
        // because both the ad and the options come from that call.
        getAd().show(getAdShowOptions());
    }

    /**
     * Maps the server string to an ad type; for example "middle" selects Middleflip together with
     * its overlay options that keep the default hide animation.
     */
    private void setupForAdType(String adTypeString) {
        if("back".equals(adTypeString)) {
            setupForAdType(SGAdInterstitialAdRequest.AdType.Backflip);
        } else if("middle".equals(adTypeString)) {
            setupForAdType(SGAdInterstitialAdRequest.AdType.Middleflip);
        }
    }

    private void setupForAdType(SGAdInterstitialAdRequest.AdType adType) {
        this.adType = adType;
        // The options are the shared map instances, so changing them would affect every adapter of
        // that type.
        this.showOptions = showOptionsMap.get(adType);
    }
}
