/*
 * The default AdServerFactory installed by SGInterstitialConfiguration. Each call builds new
 * BackflipAdServerFactory attributes from the configuration's attributes and makes a new factory
 * for the given context. It then picks the endpoint URI by AdType and returns the new server.
 */
package com.velvanor.android.interstitialad.sgapi.mediation;

import android.content.Context;

import com.velvanor.android.interstitialad.sgapi.SGAdInterstitialAdRequest;
import com.velvanor.helper.backflip.BackflipAdServer;
import com.velvanor.helper.backflip.BackflipAdServerFactory;

class DefaultAdServerFactory implements SGInterstitialConfiguration.AdServerFactory {

    @Override
    public BackflipAdServer newServer(Context context, SGAdInterstitialAdRequest.AdType adType, SGInterstitialConfiguration.ClientAttributes clientAttrs) {
        // copy client attrs
        BackflipAdServerFactory.ClientAttributes sgAttrs = new BackflipAdServerFactory.ClientAttributes();
        sgAttrs.packageId = clientAttrs.packageId;
        // Only the client id is normalized, null to ""; packageId and locale are passed through
        // even when null or empty.
        sgAttrs.clientId = (clientAttrs.clientId == null ? "" : clientAttrs.clientId);
        sgAttrs.locale = clientAttrs.locale;
        // ad server factory
        BackflipAdServerFactory sgFactory = new BackflipAdServerFactory(context);
        // new server
        BackflipAdServer adServer = null;
        // A null adType throws NullPointerException here; the default branch returns null.
        switch (adType) {
        case Backflip:
            // Unlike newAdRequest, Backflip passes URI_BACKFLIP explicitly. A null client id became
            // an empty string above, as in newAdRequest.
            adServer = sgFactory.newServer(SGAdInterstitialAdRequest.URI_BACKFLIP, sgAttrs);
            break;

        case Middleflip:
            adServer = sgFactory.newServer(SGAdInterstitialAdRequest.URI_MIDDLEFLIP, sgAttrs);
            break;

        default:
            break;
        }
        return adServer;
    }

}
