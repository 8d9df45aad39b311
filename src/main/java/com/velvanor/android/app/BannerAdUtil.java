/*
 * Picks at most one banner backend from a Config, checking the AdMob mediation id, then the MoPub
 * unit id, then the Flurry API key. The first non-empty field decides the branch even if that
 * branch builds nothing. It returns null with a warning when the container id is 0 or the chosen
 * provider cannot be built.
 */
package com.velvanor.android.app;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.velvanor.android.app.flurry.ad.AdManagerFlurryBackend;
import com.velvanor.android.app.flurry.ad.FlurryAdSpaceHelper;
import com.velvanor.android.app.mopub.AdManagerMopubBackend;
import com.velvanor.android.easyadkit.AdManager;

public class BannerAdUtil {
    
    private static final String TAG = "BannerAdUtil";
    
    public static class Config {
        public int adViewContainerId;
        public String admobMediationId;
        public String mopubUnitId;
        public String flurryApiKey;
        public String flurryAdSpace;
    }
    
    public static AdManager.Backend newAdManagerBackend(Config config) {
        // The context is used only to look up a Flurry ad space when the config has none. This
        // overload passes null for it.
        return newAdManagerBackend(null, config);
    }
    
    public static AdManager.Backend newAdManagerBackend(Context context, Config config) {
        AdManager.Backend backend = null;
        
        // A set AdMob id always yields null, even when MoPub or Flurry are also configured,
        // because the else-if chain stops here. For example, admobMediationId "x" with mopubUnitId
        // "y" returns null.
        if (!TextUtils.isEmpty(config.admobMediationId)) {
            if (config.adViewContainerId == 0) {
                Log.w(TAG, "adViewContainerId is 0!");
            } else {
                Log.w(TAG, "admob banner mediation is no longer supported!");
            }
        } else if (!TextUtils.isEmpty(config.mopubUnitId)) {
            if (config.adViewContainerId == 0) {
                Log.w(TAG, "adViewContainerId is 0!");
            } else {
                backend = new AdManagerMopubBackend(config.mopubUnitId, config.adViewContainerId);
            }
        } else if (!TextUtils.isEmpty(config.flurryApiKey)) {
            if (config.adViewContainerId == 0) {
                Log.w(TAG, "adViewContainerId is 0!");
            } else {
                // An explicit ad space wins. Otherwise the helper supplies one from the context,
                // and if that is also empty no Flurry backend is created.
                String flurryAdSpace = config.flurryAdSpace;
                if (TextUtils.isEmpty(flurryAdSpace)) {
                    flurryAdSpace = FlurryAdSpaceHelper.getBannerAdSpace(context);
                }
                if (TextUtils.isEmpty(flurryAdSpace)) {
                    Log.w(TAG, "flurryAdSpace is empty!");
                } else {
                    backend = new AdManagerFlurryBackend(flurryAdSpace, config.adViewContainerId);
                }
            }
        }
        
        return backend;
    }
}
