/*
 * Process-wide interstitial settings in a single shared instance: a replaceable AdServerFactory
 * and client attributes per AdType. newAdServer reads a type's options and fills an empty client
 * id from the advertising id. It then leaves building the server to the current factory.
 * SGAdInterstitialAdRequest.newAdRequest reads the same per-type options. Neither the map nor the
 * factory field is synchronized.
 */
package com.velvanor.android.interstitialad.sgapi.mediation;

import android.content.Context;
import android.text.TextUtils;

import com.velvanor.android.interstitialad.sgapi.SGAdInterstitialAdRequest.AdType;
import com.velvanor.android.sgads.AdvertisingIdentifierManager;
import com.velvanor.helper.backflip.BackflipAdServer;

import java.util.HashMap;
import java.util.Map;

public class SGInterstitialConfiguration {
    
    /**
     * Created when the class loads; instances from the public constructor have their own factory
     * and map and share nothing with this one.
     */
    private static SGInterstitialConfiguration sharedInstance;
    static {
        sharedInstance = new SGInterstitialConfiguration();
    }
    
    private AdServerFactory adServerFactory;
    /**
     * Types with no entry, or with a null one, read as a new empty ClientAttributes.
     */
    private Map<AdType, ClientAttributes> requestOptions;
    
    public SGInterstitialConfiguration() {
        // AdServer生成処理の差し替えが必要な場合のためにデフォルトの処理を設定
        adServerFactory = new DefaultAdServerFactory();
        // 広告リクエスト時のオプション設定
        requestOptions = new HashMap<AdType, SGInterstitialConfiguration.ClientAttributes>();
    }
    
    public static SGInterstitialConfiguration getSharedInstance() {
        return sharedInstance;
    }
    
    public AdServerFactory getAdServerFactory() {
        return adServerFactory;
    }
    public void setAdServerFactory(AdServerFactory adServerFactory) {
        this.adServerFactory = adServerFactory;
    }
    public ClientAttributes getRequestOptions(AdType adType) {
        ClientAttributes options = requestOptions.get(adType);
        // The fallback is never stored, so changing it registers nothing; a stored object comes
        // back as itself, so changing its fields changes later requests.
        return options == null ? new ClientAttributes() : options;
    }
    public void setRequestOptions(AdType adType, ClientAttributes options) {
        // Replaces any earlier entry for the type; storing null makes later reads return a fresh
        // empty object.
        requestOptions.put(adType, options);
    }
    public BackflipAdServer newAdServer(Context context, AdType adType) {
        ClientAttributes options = getRequestOptions(adType);
        // Unlike newAdRequest, this treats "" the same as null; a copy gets the advertising id, so
        // the stored options are not changed.
        if (TextUtils.isEmpty(options.clientId)) {
            String advertisingId = AdvertisingIdentifierManager.getSharedManager().getRetrievedIdentifier();
            if (!TextUtils.isEmpty(advertisingId)) {
                options = new ClientAttributes(options);
                options.clientId = advertisingId;
            }
        }
        return getAdServerFactory().newServer(context, adType, options);
    }

    public static interface AdServerFactory {
        public BackflipAdServer newServer(Context context, AdType adType, ClientAttributes clientAttrs);
    }
    
    /**
     * Mutable holder of three strings; the copy constructor copies only the references to those
     * three fields.
     */
    public static class ClientAttributes {
        public String       packageId;
        public String       clientId;       // Client Id
        public String       locale;
        
        public ClientAttributes() {
            super();
        }
        public ClientAttributes(ClientAttributes attrs) {
            this.packageId = attrs.packageId;
            this.clientId = attrs.clientId;
            this.locale = attrs.locale;
        }
    }
}
