/*
 * Maps each SG ad type to the options used to show it. present always uses the shared default
 * instance, so changes made through setShowOptionsForAdType on that instance apply to every later
 * present call.
 */
package com.velvanor.android.interstitialad.sgapi;

import com.velvanor.android.interstitialad.InterstitialAd;
import com.velvanor.android.interstitialad.InterstitialAdShowOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the show options of each SG ad type and shows ads with them. Backflip hides without
 * animation; both types show as an overlay.
 */
public class SGAdInterstitialAdPresenter {
    private static SGAdInterstitialAdPresenter defaultInstance = new SGAdInterstitialAdPresenter();

    public static SGAdInterstitialAdPresenter getDefaultInstance() {
        return defaultInstance;
    }

    private Map<SGAdInterstitialAdRequest.AdType, InterstitialAdShowOptions> showOptions = new HashMap<SGAdInterstitialAdRequest.AdType, InterstitialAdShowOptions>();

    public SGAdInterstitialAdPresenter() {
        InterstitialAdShowOptions backflip = new InterstitialAdShowOptions(InterstitialAdShowOptions.Style.OVERLAY);
        // The shared constant itself is stored because hide animations are compared by identity,
        // so a new animation with the same values would not match.
        backflip.hideAnimation = InterstitialAdShowOptions.HIDE_ANIMATION_NONE;
        showOptions.put(SGAdInterstitialAdRequest.AdType.Backflip, backflip);
        showOptions.put(SGAdInterstitialAdRequest.AdType.Middleflip, new InterstitialAdShowOptions(InterstitialAdShowOptions.Style.OVERLAY));
    }

    public InterstitialAdShowOptions getShowOptionsForAdType(SGAdInterstitialAdRequest.AdType type) {
        // Returns null for a type that has no entry.
        return showOptions.get(type);
    }

    public void setShowOptionsForAdType(SGAdInterstitialAdRequest.AdType type, InterstitialAdShowOptions options) {
        // Stores the object itself, so later edits to it change how that type is shown.
        showOptions.put(type, options);
    }

    public static void present(SGAdInterstitialAdRequest.AdType type, InterstitialAd ad) {
        ad.show(getDefaultInstance().getShowOptionsForAdType(type));
    }
}
