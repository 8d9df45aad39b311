/*
 * Base Application that, on startup, fills the shared component class map, adjusts the Backflip
 * interstitial show options, installs the global AdManager backend, switches off home-icon ads
 * when ads are disabled, and starts push registration, in that order. Subclasses supply the banner
 * and mediator-web configuration through abstract methods and may override hooks for extra class
 * mappings, ad enabling and backends. Mediator URIs come from a MediatorWebUtil that is built on
 * first use. It also builds a tweet-intent URI from string resources and opens URLs in a browser
 * app.
 */
package com.velvanor.android.app;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.velvanor.android.app.bead.EasyBead;
import com.velvanor.android.easyadkit.AdManager;
import com.velvanor.android.homeiconad.sgapi.SGHomeIconAdView;
import com.velvanor.android.interstitialad.InterstitialAdShowOptions;
import com.velvanor.android.interstitialad.sgapi.SGAdInterstitialAdPresenter;
import com.velvanor.android.interstitialad.sgapi.SGAdInterstitialAdRequest;
import com.velvanor.helper.backflip.BackflipAdServerFactory;

import common.awssnspush.service.GcmRegistrationIntentService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

public abstract class AbstractSGApplication extends Application implements IsAdvertisementEnabled {
    
    public static class BannerAdConfig extends BannerAdUtil.Config {}
    public static class MediatorWebConfig extends MediatorWebUtil.Config {}
    
    private MediatorWebUtil mediatorWebUtil;

	private PullNotificationManager pullNotificationManager = new PullNotificationManager();
	

    @Override
    public void onCreate() {
        super.onCreate();
        
        setupComponentClassMap();
        setupBackflip();
        setupAdManager();
        setupHomeIconAdView();
        setupPushNotification();
    }

    // ComponentClassMapを設定する
    protected final void setupComponentClassMap() {
        setupComponentClassMapWithApplicationManifest();
        // Manifest names are read before subclass mappings are added, but the order does not
        // change results, because ComponentClassMap lookups check registered mappings before
        // manifest names.
        registerComponentClassMappings(ComponentClassMap.getInstance());
    }
    
    protected void setupComponentClassMapWithApplicationManifest() {
        setupComponentClassMapWithApplicationManifest(new Pattern[0]);
    }

    /**
     * The patterns name components outside the app's own package that should still resolve to
     * themselves. A NameNotFoundException is only logged, so startup goes on with no manifest
     * names, and lookups then resolve only explicitly registered mappings.
     */
    protected final void setupComponentClassMapWithApplicationManifest(Pattern[] additionalPackages) {
        try {
            ComponentClassMap.getInstance().setup(getApplicationContext(), additionalPackages);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(getClass().getSimpleName(), e);
        }
    }

    // サブクラスでマッピングを追加する
    protected void registerComponentClassMappings(ComponentClassMap ccm) {
    }

    @Override
    public boolean isAdvertisementEnabled() {
        // Defaults to true. A subclass returning false gets no banner backend, no bead backends
        // (EasyBead is switched off) and disabled home-icon ads.
        return true;
    }
    
    private void setupBackflip() {
        BackflipAdServerFactory.setDefaultVersion(1);
        SGAdInterstitialAdPresenter adPresenter = SGAdInterstitialAdPresenter.getDefaultInstance();
        // The Backflip options must be read here, before the setShowOptionsForAdType call below
        // replaces them, or their hideAnimation would be lost.
        InterstitialAdShowOptions oldBackflipShowOptions
            = adPresenter.getShowOptionsForAdType(SGAdInterstitialAdRequest.AdType.Backflip);
        // Middleflipの表示設定を基に、Backflipの非表示アニメーションだけを引き継ぐ
        InterstitialAdShowOptions backflipShowOptions
            = new InterstitialAdShowOptions(adPresenter.getShowOptionsForAdType(SGAdInterstitialAdRequest.AdType.Middleflip));
        backflipShowOptions.hideAnimation = oldBackflipShowOptions.hideAnimation;
        adPresenter.setShowOptionsForAdType(SGAdInterstitialAdRequest.AdType.Backflip, backflipShowOptions);
    }

    protected AdManager setupAdManager() {
        AdManager.Backend baseBackend = getAdManagerBackend();
        // A null backend is replaced by NullBackend, so AdManager is never given a null backend.
        AdManager.Backend backend = (baseBackend != null ? baseBackend : new AdManager.NullBackend());
        
        Collection<AdManager.Backend> beadBackends = getBeadAdBackends();
        if (beadBackends != null) {
            // The base backend is wrapped so that lifecycle calls reach it and the bead backends.
            // For example, banner backend B plus bead backends [exit, optional] gives an aggregate
            // that calls B, exit and optional in that order.
            if (!(backend instanceof AggregateAdManagerBackend)) {
                backend = new AggregateAdManagerBackend(new AdManager.Backend[] { backend });
            }
            ((AggregateAdManagerBackend)backend).addAll(beadBackends);
        }
        
        AdManager adManager = AdManager.getInstance();
        adManager.setBackend(backend);

        // The test uses baseBackend, not backend, because the aggregate wrapper is not a
        // FragmentBackend. A null baseBackend fails instanceof and is skipped.
        if (baseBackend instanceof AdManager.FragmentBackend) {
            adManager.setFragmentBackend((AdManager.FragmentBackend) baseBackend);
        }
        
        return adManager;
    }
    
    protected AdManager.Backend getAdManagerBackend() {
        // Null here means no banner backend. BannerAdUtil can also return null when the config
        // names no usable provider.
        return !isAdvertisementEnabled() ? null : BannerAdUtil.newAdManagerBackend(getApplicationContext(), getBannerAdConfig());
    }

    protected abstract BannerAdConfig getBannerAdConfig();
    
    protected boolean isBeadAdEnabled() {
        return isAdvertisementEnabled() && EasyBead.isBeadSdkAvailable();
    }
    
    /**
     * A null result tells setupAdManager not to build an aggregate. When bead ads are off,
     * EasyBead is also disabled, so its managers are not used elsewhere.
     */
    protected Collection<AdManager.Backend> getBeadAdBackends() {
        List<AdManager.Backend> backends;
        if (!isBeadAdEnabled()) {
            EasyBead.setEnabled(false);
            backends = null;
        } else {
            backends = new ArrayList<AdManager.Backend>();
            backends.add(EasyBead.getExitManager());
            backends.add(EasyBead.getOptionalManager());
        }
        return backends;
    }
    
    /**
     * Only switches home-icon ads off. It never turns them back on when advertising is enabled.
     */
    protected void setupHomeIconAdView() {
        if (!isAdvertisementEnabled()) {
            SGHomeIconAdView.setAdvertisementEnabled(false);
        }
    }

    public void checkForUpdate(Context appContext) {
        pullNotificationManager.checkForUpdate(appContext);
    }

    public void pullNotification( Context appContext){
        pullNotificationManager.pullNotification(appContext);
    }

	protected PullNotificationManager getPullNotificationManager() {
		return pullNotificationManager;
	}


    // メディエータWebのホスト名
    protected String getMediatorWebHost() {
        return getMediatorWebUtil().getMediatorWebHost();
    }
    
    // メディエータWebのコード
    protected String getMediatorWebCode() {
        return getMediatorWebUtil().getMediatorWebCode();
    }
    
    protected String getMediatorMoreAppsPageName() {
        return getMediatorWebUtil().getMediatorMoreAppsPageName();
    }
    
    public Uri getMediatorUri() {
        return getMediatorWebUtil().getMediatorUri();
    }
    
    public Uri getMediatorHelpUri() {
        return getMediatorWebUtil().getMediatorHelpUri();
    }
    
    public Uri getMediatorAboutUri() {
        return getMediatorWebUtil().getMediatorAboutUri();
    }
    
    public Uri getMoreAppsUri() {
        return getMediatorWebUtil().getMoreAppsUri();
    }
    
    protected abstract MediatorWebConfig getMediatorWebConfig();
    
    /**
     * Lazily created and not synchronized. getMediatorWebConfig is called only on the first
     * access, so later changes to the config are not seen.
     */
    protected MediatorWebUtil getMediatorWebUtil() {
        if (mediatorWebUtil == null) {
            mediatorWebUtil = new MediatorWebUtil(getApplicationContext(), getMediatorWebConfig());
        }
        return mediatorWebUtil;
    }
    
    private String getString(String name, String defaultValue) {
        return ResUtil.getString(this, name, defaultValue);
    }
    
    /**
     * All three parameters are appended even when their resources are empty. Uri.Builder
     * percent-encodes the values, so the text "Hi there" becomes text=Hi%20there.
     */
    public Uri getViralTwitterUri() {
        String text = getString("viral_twitter_text", "");
        String url = getString("viral_twitter_url", "");
        String hashtags = getString("viral_twitter_hashtags", "");
        
        return Uri.parse("https://twitter.com/intent/tweet")
                .buildUpon()
                .appendQueryParameter("text", text)
                .appendQueryParameter("url", url)
                .appendQueryParameter("hashtags", hashtags)
                .build();
    }
    
    /**
     * The default is null, so a missing or empty sender id resource returns false and starts no
     * registration service. onCreate ignores the result.
     */
    protected boolean setupPushNotification() {
        String senderId = getString("push_notification_sender_id", null);
        if (TextUtils.isEmpty(senderId)) {
            return false;
        }

        startService(new Intent(this, GcmRegistrationIntentService.class));
        return true;
    }
    
    public boolean openUrlInBrowserApp(Context context, String url) {
        return openUriInBrowserApp(context, Uri.parse(url));
    }

    /**
     * CATEGORY_BROWSABLE limits the match to activities that accept links. Only
     * ActivityNotFoundException is turned into false; any other exception from startActivity
     * propagates to the caller.
     */
    public boolean openUriInBrowserApp(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        boolean success;
        try {
            context.startActivity(intent);
            success = true;
        } catch (ActivityNotFoundException e) {
            success = false;
        }
        return success;
    }
}
