/*
 * Puts one MoPub banner into a container view found by id in an activity, and takes it out again.
 * The banner is added when the activity starts and removed and destroyed when it is destroyed. A
 * WeakHashMap links each container to a weak reference to its banner, so each container gets at
 * most one banner. The map holds no strong reference to either view. An optional delegate can
 * refuse new banners. The pause, resume, stop, configuration and state callbacks do nothing.
 */
package com.velvanor.android.app.mopub;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubView;
import com.velvanor.android.easyadkit.AdManager;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class AdManagerMopubBackend implements AdManager.Backend, AdManager.FragmentBackend, AdManager.AdvertisementsEnabledDelegateSupport {
    private AdManager.AdvertisementsEnabledDelegate advertisementsEnabledDelegate;
    /**
     * Keys are held weakly by WeakHashMap. The MoPubView stays reachable while it is a child of
     * its container, so the weak value normally lasts as long as the entry.
     */
    private WeakHashMap<ViewGroup, WeakReference<MoPubView>> adViews = new WeakHashMap<ViewGroup, WeakReference<MoPubView>>();

    private String adUnitId;
    private int adViewContainerId;

    private AdManagerMopubBackend() {
        super();
    }

    public AdManagerMopubBackend(String adUnitId, int adViewContainerId) {
        super();
        this.adUnitId = adUnitId;
        this.adViewContainerId = adViewContainerId;
    }

    public static boolean isSdkAvailable() {
        return MopubUtil.isSdkAvailable();
    }

    @Override
    public void setAdvertisementsEnabledDelegate(AdManager.AdvertisementsEnabledDelegate delegate) {
        this.advertisementsEnabledDelegate = delegate;
    }

    /**
     * With no delegate set, banners are always allowed. Otherwise the delegate decides each time
     * attachAd runs.
     */
    private boolean canPresentAdvertisement() {
        if (advertisementsEnabledDelegate == null) {
            return true;
        }
        return advertisementsEnabledDelegate.canPresentAdvertisement(this);
    }

    private MoPubView adViewInContainerView(ViewGroup containerView) {
        return adViewInContainerView(containerView, false);
    }

    /**
     * Returns null both when the container has no entry and when the referenced view has been
     * collected. With remove set, the entry is dropped in either case.
     */
    private MoPubView adViewInContainerView(ViewGroup containerView, boolean remove) {
        WeakReference<MoPubView> adViewWeakRef;
        if (remove) {
            adViewWeakRef = adViews.remove(containerView);
        } else {
            adViewWeakRef = adViews.get(containerView);
        }
        if (adViewWeakRef == null) {
            return null;
        }
        return adViewWeakRef.get();
    }

    public int getAdViewContainerId() {
        return adViewContainerId;
    }

    public void setAdViewContainerId(int adViewContainerId) {
        this.adViewContainerId = adViewContainerId;
    }

    /**
     * Gives null when no view has the id or when that view is not a ViewGroup. attachAd and
     * detachAd then return at once.
     */
    private ViewGroup findContainerView(Activity activity) {
        View v = activity.findViewById(getAdViewContainerId());
        if (v instanceof ViewGroup) {
            return (ViewGroup) v;
        }
        return null;
    }

    @Override
    public void attachAd(Activity activity, ViewGroup containerView) {
        if (! isSdkAvailable()) {
            return;
        }
        if (containerView == null) {
            return;
        }
        if (! canPresentAdvertisement()) {
            return;
        }
        // onStart runs each time the activity comes back, so this check stops a second banner
        // being stacked into the same container.
        if (adViewInContainerView(containerView) == null) { // no ad is assigned to the containerView yet.
            MoPubView adView = new MoPubView(activity);
            adView.setAdUnitId(adUnitId);
            containerView.addView(adView);
            // The entry is recorded before loading, so a lookup during a later start already sees
            // this container as filled.
            adViews.put(containerView, new WeakReference<MoPubView>(adView));
            adView.loadAd();
        }
    }

    @Override
    public void detachAd(Activity activity, ViewGroup containerView) {
        if (! isSdkAvailable()) {
            return;
        }
        if (containerView == null) {
            return;
        }
        // Removes the map entry at the same time, so a later attachAd on this container builds a
        // fresh banner.
        MoPubView adView = adViewInContainerView(containerView, true);
        if (adView != null) {
            containerView.removeView(adView);
            adView.destroy();
        }
    }

    @Override
    public void resumeAd(Activity activity, ViewGroup containerView) {
    }

    @Override
    public void pauseAd(Activity activity, ViewGroup containerView) {
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        // The container is looked up again by id, so a changed adViewContainerId can miss the
        // banner added under the old id.
        detachAd(activity, findContainerView(activity));
    }

    @Override
    public void onActivityStart(Activity activity) {
        attachAd(activity, findContainerView(activity));
    }

    @Override
    public void onActivityStop(Activity activity) {
    }

    @Override
    public void onActivityResume(Activity activity) {
    }

    @Override
    public void onActivityPause(Activity activity) {
    }

    @Override
    public void onActivityConfigurationChanged(Activity activity, Configuration config) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }


}
