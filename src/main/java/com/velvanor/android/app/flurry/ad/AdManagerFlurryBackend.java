/*
 * Shows Flurry banner ads inside a container view that each activity locates by a fixed view id,
 * attaching when the activity starts and detaching when it stops. Attaching either displays an ad
 * already cached for the ad space or registers a per-container listener with FlurryAdUtil and
 * fetches one; that listener, reached through FlurryAdUtil's dispatcher, displays the ad when it
 * arrives. A set of containers that hold or await an ad keeps repeated starts from fetching twice.
 * An optional delegate can veto ads both before a fetch and again when the ad arrives.
 */
package com.velvanor.android.app.flurry.ad;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.velvanor.android.easyadkit.AdManager;

import java.util.HashSet;
import java.util.Set;

public class AdManagerFlurryBackend implements AdManager.Backend, AdManager.FragmentBackend, AdManager.AdvertisementsEnabledDelegateSupport {

	private int adViewContainerId;
	public int getAdViewContainerId() {
		return adViewContainerId;
	}
	public void setAdViewContainerId(int adViewContainerId) {
		this.adViewContainerId = adViewContainerId;
	}

	/**
	 * Containers that hold an ad or await one; attachAd adds entries, and detachAd or a failed
	 * fetch removes them.
	 */
	private Set<ViewGroup> adAttachedViewGroups = new HashSet<ViewGroup>();
	
	private String adSpace;
	private AdManager.AdvertisementsEnabledDelegate advertisementsEnabledDelegate;
	
	@Override
	public void setAdvertisementsEnabledDelegate(AdManager.AdvertisementsEnabledDelegate delegate) {
		this.advertisementsEnabledDelegate = delegate;
	}

	private AdManagerFlurryBackend() {
		super();
	}

	public AdManagerFlurryBackend(String adSpace, int adViewContainerId) {
		this();
		this.adSpace = adSpace;
		this.adViewContainerId = adViewContainerId;
	}
	
	/**
	 * With no delegate set, ads are always allowed.
	 */
	private boolean canPresentAdvertisement() {
		return advertisementsEnabledDelegate == null || advertisementsEnabledDelegate.canPresentAdvertisement(this);
	}
	
	/**
	 * The container is not inspected; every fetch asks for a bottom banner.
	 */
	private FlurryAdSize getAdSizeForContainerView(ViewGroup containerView) {
		return FlurryAdSize.BANNER_BOTTOM;
	}
	
	private ViewGroup findContainerView(Activity activity) {
		View containerView = activity.findViewById(getAdViewContainerId());
		// Null when the id is missing or names a view that is not a group, which makes attachAd
		// and detachAd return at once.
		return containerView instanceof ViewGroup ? (ViewGroup) containerView : null;
	}
	
	private boolean isAdAttached(ViewGroup containerView) {
		return adAttachedViewGroups.contains(containerView);
	}

	@Override
	public void attachAd(Activity activity, ViewGroup containerView) {
		if (containerView == null) { return; }
		if (!FlurryAdUtil.getInstance().isReady()) { return; }
		if (!canPresentAdvertisement()) { return; }
		if (isAdAttached(containerView)) { return; }
		
		// Marked before the fetch, so a second start while the ad is still loading stops at the
		// check above instead of fetching again.
		adAttachedViewGroups.add(containerView);

		if (FlurryAds.isAdReady(adSpace)) {
			FlurryAds.displayAd(activity, adSpace, containerView);
		} else {
			// Listeners are stored per ad space, so this replaces any listener an earlier
			// container registered for the same space.
			FlurryAdListener flurryAdListener = new CustomFlurryAdListener(activity, containerView);
			FlurryAdUtil.getInstance().putAdListener(adSpace, flurryAdListener);
			
			FlurryAds.fetchAd(activity, adSpace, containerView, getAdSizeForContainerView(containerView));
		}
	}

	@Override
	public void detachAd(Activity activity, ViewGroup containerView) {
		if (containerView == null) { return; }
		if (!FlurryAdUtil.getInstance().isReady()) { return; }
		
		FlurryAds.removeAd(activity, adSpace, containerView);
		adAttachedViewGroups.remove(containerView);
		// A fetch for this container no longer reports to it; attachAd registers a new listener.
		FlurryAdListener listener = FlurryAdUtil.getInstance().getAdListener(adSpace);
		if (listener instanceof CustomFlurryAdListener && ((CustomFlurryAdListener) listener).containerView == containerView) {
			FlurryAdUtil.getInstance().putAdListener(adSpace, null);
		}
	}
	
	@Override
	public void resumeAd(Activity activity, ViewGroup containerView) {
	}
	
	@Override
	public void pauseAd(Activity activity, ViewGroup containerView) {
	}
	
	// AdManager.Backend
	@Override
	public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
	}
	
	@Override
	public void onActivityDestroy(Activity activity) {
	}
	
	@Override
	public void onActivityStart(Activity activity) {
		// The session is started before the ad is attached, and on stop the ad is detached before
		// the session ends.
		FlurryAdUtil.getInstance().onStartSession(activity);
		
		ViewGroup containerView = findContainerView(activity);
		attachAd(activity, containerView);
	}
	
	@Override
	public void onActivityStop(Activity activity) {
		ViewGroup containerView = findContainerView(activity);
		detachAd(activity, containerView);
		
		FlurryAdUtil.getInstance().onEndSession(activity);
	}
	
	@Override
	public void onActivityResume(Activity activity) {
	}
	
	@Override
	public void onActivityPause(Activity activity) {
	}
	
	@Override
	public void onActivityConfigurationChanged(Activity activity, Configuration newConfig) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	/**
	 * Callback target for one fetch, bound to the activity and container the fetch was made for.
	 */
	private class CustomFlurryAdListener extends FlurryAdUtil.FlurryNullAdListener {
		private Activity activity;
		private ViewGroup containerView;
		
		@SuppressWarnings("unused")
		private CustomFlurryAdListener() {
		}
		
		CustomFlurryAdListener(Activity activity, ViewGroup containerView) {
			this.activity = activity;
			this.containerView = containerView;
		}

		@Override
		public boolean shouldDisplayAd(String adSpace, FlurryAdType type) {
			// Asks the delegate again when Flurry asks, so a veto set after the fetch still
			// applies.
			return canPresentAdvertisement();
		}

		@Override
		public void spaceDidFailToReceiveAd(String aSpaceName) {
			// Unmarking the container lets the next attachAd for it start a new fetch.
			adAttachedViewGroups.remove(containerView);
		}

		@Override
		public void spaceDidReceiveAd(String adSpace) {
			if (canPresentAdvertisement()) {
				FlurryAds.displayAd(activity, adSpace, containerView);
			}
		}
	}
}
