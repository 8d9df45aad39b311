/*
 * Builds interstitial ad requests against a Backflip ad server and turns the server's callbacks
 * into InterstitialAdRequest results. The Context overload of newAdRequest starts from the static
 * default client attributes. It overlays the non-empty per-type options from the shared
 * SGInterstitialConfiguration and may fill the client id from the advertising id. The other
 * overload then picks the endpoint by AdType. Each getAdLoader call hands out a one-shot loader on
 * the request's server, and a successful load becomes an immutable Ad.
 */
package com.velvanor.android.interstitialad.sgapi;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.velvanor.android.interstitialad.InterstitialAdLoader;
import com.velvanor.android.interstitialad.InterstitialAdRequest;
import com.velvanor.android.interstitialad.InterstitialAdSpec;
import com.velvanor.android.interstitialad.sgapi.mediation.SGInterstitialConfiguration;
import com.velvanor.android.sgads.AdvertisingIdentifierManager;
import com.velvanor.helper.backflip.Advertisement;
import com.velvanor.helper.backflip.BackflipAdServer;
import com.velvanor.helper.backflip.BackflipAdServerFactory;
import com.velvanor.helper.backflip.BackflipAdServerImpl;

/*
 * SGAdInterstitialAd
 *
 * using SGAdsAPI
 */
public class SGAdInterstitialAdRequest implements InterstitialAdRequest {
    
    /**
     * Chooses the endpoint: Backflip calls newServer with no URI in newAdRequest, and Middleflip
     * passes URI_MIDDLEFLIP.
     */
    public static enum AdType {
        Backflip,
        Middleflip,
    }
    
    public static final Uri URI_BACKFLIP = BackflipAdServerImpl.URI_PRODUCTION_V1;
    public static final Uri URI_MIDDLEFLIP = Uri.parse("http://middleflip.example/mfad/v1/get");
    
    /**
     * Static and shared by every request built through the Context overload of newAdRequest;
     * setDefaultClientAttributes swaps it for all later calls, with no synchronization.
     */
    private static BackflipAdServerFactory.ClientAttributes defaultClientAttributes;
    static {
        defaultClientAttributes = new BackflipAdServerFactory.ClientAttributes();
    }

    private BackflipAdServer adServer;
    private SGAdInterstitialAdRequest() {}
    
    public SGAdInterstitialAdRequest(BackflipAdServer adServer) {
        this.adServer = adServer;
    }

    @Override
    public InterstitialAdLoader getAdLoader() {
        // A new loader on each call, so several loaders can share this request's adServer, each
        // running its own task.
        return new AdLoader();
    }
    
    /**
     * Fills the client id from the advertising id only when neither the shared defaults nor the
     * type's request options in SGInterstitialConfiguration have one. If that
     * id is not yet retrieved, the id stays null and the overload below turns it into an empty
     * string.
     */
    public static SGAdInterstitialAdRequest newAdRequest(Context context, AdType type) {
        BackflipAdServerFactory.ClientAttributes clientAttrs = new BackflipAdServerFactory.ClientAttributes(SGAdInterstitialAdRequest.getDefaultClientAttributes());
        // Ids set for this type in the shared configuration (the splash's SGInterstitialSetupHelper)
        // take the place of the defaults.
        SGInterstitialConfiguration.ClientAttributes options = SGInterstitialConfiguration.getSharedInstance().getRequestOptions(type);
        // Only a non-empty option replaces a default: with default clientId "abc" and option
        // clientId "", clientAttrs keeps "abc".
        if (!TextUtils.isEmpty(options.packageId)) clientAttrs.packageId = options.packageId;
        if (!TextUtils.isEmpty(options.clientId)) clientAttrs.clientId = options.clientId;
        if (!TextUtils.isEmpty(options.locale)) clientAttrs.locale = options.locale;
        // The test is for null only, so an empty-string clientId from the defaults is kept and the
        // advertising id is not used.
        if (clientAttrs.clientId == null) {
            String advertisingId = AdvertisingIdentifierManager.getSharedManager().getRetrievedIdentifier();
            if (!TextUtils.isEmpty(advertisingId)) {
                clientAttrs = new BackflipAdServerFactory.ClientAttributes(clientAttrs);
                clientAttrs.clientId = advertisingId;
            }
        }
        return newAdRequest(type, new BackflipAdServerFactory(context), clientAttrs);
    }

    /**
     * A null clientId is sent as "" rather than null; a null adType makes the switch below throw
     * NullPointerException.
     */
    public static SGAdInterstitialAdRequest newAdRequest(AdType adType, BackflipAdServerFactory adServerFactory, BackflipAdServerFactory.ClientAttributes clientAttrs) {
        if (clientAttrs.clientId == null) {
            clientAttrs = new BackflipAdServerFactory.ClientAttributes(clientAttrs);
            clientAttrs.clientId = "";
        }
        BackflipAdServer adServer = null;
        switch (adType) {
        case Backflip:
            adServer = adServerFactory.newServer(clientAttrs);
            break;
        case Middleflip:
            adServer = adServerFactory.newServer(URI_MIDDLEFLIP, clientAttrs);
            break;
        default:
            break;
        }
        // The result is null when no server was produced, so callers must check it before calling
        // getAdLoader.
        return adServer != null ? new SGAdInterstitialAdRequest(adServer) : null;
    }
    
    public static BackflipAdServerFactory.ClientAttributes getDefaultClientAttributes() {
        return defaultClientAttributes;
    }
    
    /**
     * The new object is read by later newAdRequest calls only; requests built earlier keep the
     * attributes they were built with.
     */
    public static void setDefaultClientAttributes(BackflipAdServerFactory.ClientAttributes clientAttrs) {
        defaultClientAttributes = clientAttrs;
    }

    /**
     * 広告データ読み込み
     */
    class AdLoader implements InterstitialAdLoader {

        /**
         * Stays null until start runs, so a non-null task marks the loader as used; a second load
         * needs a new loader from getAdLoader.
         */
        private BackflipAdServer.Task task;
        private ResultListener resultListener;
        
        @Override
        public void cancel() {
            // Calling cancel before start passes the still-null task to the server.
            adServer.cancelLoading(task);
        }

        @Override
        public void start(ResultListener listener) {
            // A second start throws even after the first load has finished.
            if (null != task) {
                throw new IllegalStateException("already started");
            }
            // store listener ref
            resultListener = listener;
            // Inside the anonymous listener, this means the listener, so the loader is captured
            // here to be reported as the source.
            final AdLoader loader = this;
            // start loading..
            task = adServer.startLoading(new BackflipAdServer.ResultListener() {

                @Override
                public void onError(BackflipAdServer.Task task, BackflipAdServer.Error error) {
                    // Every server error becomes GENERIC_ERROR; only its description is kept.
                    InterstitialAdRequest.Error err = new ErrorImpl(ErrorCode.GENERIC_ERROR, error.getDescription());
                    resultListener.onError(loader, err);
                }

                @Override
                public void onSuccess(BackflipAdServer.Task task, Advertisement response) {
                    resultListener.onSuccess(loader, Ad.fromAdvertisement(response));
                }
            });
        }
    }
    
    /**
     * Holds the image and link taken from one Advertisement; both are fixed once fromAdvertisement
     * returns.
     */
    static class Ad implements InterstitialAdSpec {
        // ad properties
        private Drawable imageDrawable;
        private Uri linkUri;
        
        public static Ad fromAdvertisement(Advertisement adv) {
            Ad ad = new Ad();
            // copy
            // 現在の実装はDrawableを引き渡している
            ad.imageDrawable = adv.getImageDrawable();
            // The link string is parsed once here, and getLinkUri returns this same Uri each time.
            ad.linkUri = Uri.parse(adv.getLinkUrl());
            return ad;
        }

        @Override
        public Drawable getImageDrawable() {
            return imageDrawable;
        }

        @Override
        public Uri getLinkUri() {
            return linkUri;
        }
    }
}
