/*
 * Routes Flurry ad callbacks to one listener per ad space. init hands the API key to FlurryUtil
 * and registers a single dispatcher with FlurryAds; each dispatcher callback looks up the listener
 * stored for its ad space and forwards to it, or to a fallback that refuses display and ignores
 * the rest. Callers register with putAdListener before fetching, so a space reported before its
 * entry is set reaches the fallback instead. Readiness needs both the ads class and FlurryUtil's
 * own readiness.
 */
package com.velvanor.android.app.flurry.ad;

import android.content.Context;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.velvanor.android.app.flurry.FlurryUtil;

import java.util.HashMap;
import java.util.Map;

public class FlurryAdUtil {
	private static FlurryAdUtil sharedInstance = new FlurryAdUtil();
	
	public static FlurryAdUtil getInstance() {
		return sharedInstance;
	}

	/**
	 * Null until first checked; it probes the ads class rather than the agent class that
	 * FlurryUtil probes.
	 */
	private Boolean isFlurrySdkAvailable;
	public boolean isFlurrySdkAvailable() {
		if (isFlurrySdkAvailable != null) {
			return isFlurrySdkAvailable;
		}
		try {
			isFlurrySdkAvailable = Class.forName("com.flurry.android.FlurryAds") != null;
		} catch (ClassNotFoundException e) {
			isFlurrySdkAvailable = false;
		}
		
		return isFlurrySdkAvailable;
	}
	
	private FlurryAdUtil() {
	}

	/**
	 * Also covers entries explicitly set to null, as detachAd does to drop a container's listener.
	 */
	private FlurryAdListener getNullableAdListener(String adSpace) {
		FlurryAdListener result = getAdListener(adSpace);
		if (result == null) {
			result = nullListener;
		}
		return result;
	}
	
	/**
	 * Answers false to shouldDisplayAd, so ad spaces with no registered listener are not approved
	 * for display.
	 */
	private FlurryAdListener createNullListener() {
		if (!isFlurrySdkAvailable()) { return null; }
		
		return new FlurryNullAdListener() {
			@Override
			public boolean shouldDisplayAd(String adSpace, FlurryAdType type) {
				return false;
			}
		};
	}

	private FlurryAdListener createDispatcher() {
		// Returns null when the ads class is absent; init then returns before registering it.
		if (!isFlurrySdkAvailable()) { return null; }

		 return new FlurryAdListener() {

			@Override
			public void spaceDidReceiveAd(String adSpace) {
				getNullableAdListener(adSpace).spaceDidReceiveAd(adSpace);
			}

			@Override
			public void spaceDidFailToReceiveAd(String adSpace) {
				getNullableAdListener(adSpace).spaceDidFailToReceiveAd(adSpace);
			}

			@Override
			public boolean shouldDisplayAd(String adSpace, FlurryAdType type) {
				return getNullableAdListener(adSpace).shouldDisplayAd(adSpace, type);
			}

			@Override
			public void onVideoCompleted(String adSpace) {
				getNullableAdListener(adSpace).onVideoCompleted(adSpace);
			}

			@Override
			public void onRendered(String adSpace) {
				getNullableAdListener(adSpace).onRendered(adSpace);
			}

			@Override
			public void onRenderFailed(String adSpace) {
				getNullableAdListener(adSpace).onRenderFailed(adSpace);
			}

			@Override
			public void onApplicationExit(String adSpace) {
				getNullableAdListener(adSpace).onApplicationExit(adSpace);
			}

			@Override
			public void onAdOpened(String adSpace) {
				getNullableAdListener(adSpace).onAdOpened(adSpace);
			}

			@Override
			public void onAdClosed(String adSpace) {
				getNullableAdListener(adSpace).onAdClosed(adSpace);
			}

			@Override
			public void onAdClicked(String adSpace) {
				getNullableAdListener(adSpace).onAdClicked(adSpace);
			}
			
		};
	}

	public void init(String apiKey) {
		FlurryUtil.getInstance().init(apiKey);
		
		if (!isFlurrySdkAvailable()) { return; };
		
		FlurryAds.setAdListener(dispatcher);
	}
	
	public void onStartSession(Context context) {
		FlurryUtil.getInstance().onStartSession(context);
	}
	
	public void onEndSession(Context context) {
		FlurryUtil.getInstance().onEndSession(context);
	}
	
	public boolean isReady() {
		return isFlurrySdkAvailable() &&  FlurryUtil.getInstance().isReady();
	}

	/**
	 * Field initializers run in order when the shared instance is built at class load, so
	 * nullListener and dispatcher exist before any public call.
	 */
	private Map<String, FlurryAdListener> listeners = new HashMap<String, FlurryAdListener>();
	private FlurryAdListener nullListener = createNullListener();
	
	private FlurryAdListener dispatcher = createDispatcher();
	
	public void putAdListener(String adSpace, FlurryAdListener adListener) {
		// One entry per ad space: a later put replaces the earlier listener, and null clears it.
		listeners.put(adSpace, adListener);
	}
	
	public FlurryAdListener getAdListener(String adSpace) {
		return listeners.get(adSpace);
	}
	
	/**
	 * No-op base whose shouldDisplayAd approves display; subclasses override only the callbacks
	 * they need.
	 */
	public static class FlurryNullAdListener implements FlurryAdListener {
		@Override
		public void spaceDidReceiveAd(String adSpace) {}

		@Override
		public void spaceDidFailToReceiveAd(String adSpace) {}

		@Override
		public boolean shouldDisplayAd(String adSpace, FlurryAdType type) {
			return true;
		}

		@Override
		public void onVideoCompleted(String adSpace) {}

		@Override
		public void onRendered(String adSpace) {}

		@Override
		public void onRenderFailed(String adSpace) {}

		@Override
		public void onApplicationExit(String adSpace) {}

		@Override
		public void onAdOpened(String adSpace) {}

		@Override
		public void onAdClosed(String adSpace) {}

		@Override
		public void onAdClicked(String adSpace) {}
	}
}
