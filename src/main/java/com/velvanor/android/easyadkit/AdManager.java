/*
 * Singleton that forwards activity lifecycle events and ad-container events to pluggable backends.
 * Lifecycle calls go to the Backend. Attach, detach, pause and resume go to the FragmentBackend,
 * or to a no-op NullBackend when none is set. The static initializer installs a NullBackend, and
 * since that is also a FragmentBackend, it becomes the fragment backend too. Later setBackend
 * calls therefore leave the fragment backend in place, and only setFragmentBackend replaces it.
 */
package com.velvanor.android.easyadkit;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;

public class AdManager {
	/**
	 * Ad operations on one wrapper view inside an activity.
	 */
	public interface FragmentBackend {
		void attachAd(Activity activity, ViewGroup adWrapper);
		void detachAd(Activity activity, ViewGroup adWrapper);
		void pauseAd(Activity activity, ViewGroup adWrapper);
		void resumeAd(Activity activity, ViewGroup adWrapper);		
	}
	
	/**
	 * Lifecycle hooks that AdManager's onActivity methods forward one to one.
	 */
	public interface Backend {
		void onActivityCreate (Activity activity, Bundle savedInstanceState);
		void onActivityDestroy (Activity activity);
		void onActivityStart (Activity activity);
		void onActivityStop (Activity activity);
		void onActivityResume (Activity activity);
		void onActivityPause (Activity activity);
		void onActivityConfigurationChanged(Activity activity, Configuration newConfig);
		void onActivitySaveInstanceState (Activity activity, Bundle outState); 
	}
	
	/**
	 * Lets a backend ask whether an ad may be shown; sender identifies who is asking.
	 */
	public interface AdvertisementsEnabledDelegate {
		boolean canPresentAdvertisement(Object sender);
	}
	
	public interface AdvertisementsEnabledDelegateSupport {
		void setAdvertisementsEnabledDelegate(AdvertisementsEnabledDelegate delegate);
	}
	
	/**
	 * Ignores every call; used as the initial backend and as the fragment fallback.
	 */
	public static class NullBackend implements Backend, FragmentBackend, AdvertisementsEnabledDelegateSupport {
		public void onActivityCreate(Activity activity, Bundle savedInstanceState) {			
		}
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {		
		}
		public void onActivityDestroy(Activity activity) {			
		}
		public void onActivityStart(Activity activity) {			
		}
		public void onActivityStop(Activity activity) {			
		}
		public void onActivityResume(Activity activity) {			
		}
		public void onActivityPause(Activity activity) {			
		}
		public void onActivityConfigurationChanged(Activity activity,
				Configuration newConfig) {			
		}
		public void attachAd(Activity activity, ViewGroup adWrapper) {			
		}
		public void detachAd(Activity activity, ViewGroup adWrapper) {			
		}
		public void resumeAd(Activity activity, ViewGroup adWrapper) {			
		}
		public void pauseAd(Activity activity, ViewGroup adWrapper) {			
		}
		public void setAdvertisementsEnabledDelegate(
				AdvertisementsEnabledDelegate delegate) {			
		}		
	}
	
	private static AdManager sharedInstance;
	
	static {
		// The instance gets a backend before getInstance can return it, so lifecycle forwarding
		// never meets a null backend unless setBackend(null) is called.
		sharedInstance = new AdManager ();
		sharedInstance.setBackend(new NullBackend());
	}
	
	public static AdManager getInstance() {
		return sharedInstance;
	}
	
	/**
	 * The lifecycle methods below call this without a null check.
	 */
	private Backend backend;
	
	public Backend getBackend() {
		return backend;
	}
	
	private FragmentBackend fragmentBackend;
	/**
	 * A separate no-op instance used only by getNonNullFragmentBackend; it is never stored in
	 * fragmentBackend.
	 */
	private FragmentBackend nullBackend = new NullBackend();
	
	public void setBackend (Backend backend) {
		this.backend = backend;
		// The backend is adopted for fragments only when none is set yet; instanceof is false for
		// null, so setBackend(null) leaves fragmentBackend alone.
		if (this.fragmentBackend == null && backend instanceof FragmentBackend) {
			setFragmentBackend((FragmentBackend)backend);
		}
	}
	
	public FragmentBackend getFragmentBackend() {
		return this.fragmentBackend;
	}
	
	public void setFragmentBackend (FragmentBackend fragmentBackend) {
		this.fragmentBackend = fragmentBackend;
	}
	
	public void onActivityCreate (Activity activity, Bundle savedInstanceState) {
		backend.onActivityCreate(activity, savedInstanceState);
	}
	
	public void onActivityDestory (Activity activity) {
		backend.onActivityDestroy(activity);
	}
	
	public void onActivityStart (Activity activity) {
		backend.onActivityStart(activity);
	}
	
	public void onActivityStop (Activity activity) {
		backend.onActivityStop(activity);
	}
	
	public void onActivityResume (Activity activity) {
		backend.onActivityResume(activity);
	}
	
	public void onActivityPause (Activity activity) {
		backend.onActivityPause(activity);
	}
	
	public void onActivityConfigurationChanged(Activity activity, Configuration newConfig) {
		backend.onActivityConfigurationChanged(activity, newConfig);
	}
	
	public void onActivitySaveInstanceState (Activity activity, Bundle outState) {
		backend.onActivitySaveInstanceState (activity, outState);
	}
	
	private FragmentBackend getNonNullFragmentBackend () {
		// Falls back to the no-op instance, so the ad methods work after setFragmentBackend(null).
		return this.fragmentBackend == null ? this.nullBackend : this.fragmentBackend;
	}
	
	public void attachAd(Activity activity, ViewGroup adWrapper) {
		getNonNullFragmentBackend().attachAd(activity, adWrapper);
	}
	
	public void detachAd(Activity activity, ViewGroup adWrapper) {
		getNonNullFragmentBackend().detachAd(activity, adWrapper);
	}
	
	public void resumeAd(Activity activity, ViewGroup adWrapper) {
		getNonNullFragmentBackend().resumeAd(activity, adWrapper);
	}
	
	public void pauseAd(Activity activity, ViewGroup adWrapper) {
		getNonNullFragmentBackend().pauseAd(activity, adWrapper);
	}
	
	public void setAdvertisementsEnabledDelegate(
			AdvertisementsEnabledDelegate delegate) {
		// Each backend that supports delegates receives it. If backend and fragmentBackend are the
		// same object, it is set twice.
		if (backend instanceof AdvertisementsEnabledDelegateSupport) {
			((AdvertisementsEnabledDelegateSupport)backend).setAdvertisementsEnabledDelegate(delegate);
		}
		if (fragmentBackend instanceof AdvertisementsEnabledDelegateSupport) {
			((AdvertisementsEnabledDelegateSupport)fragmentBackend).setAdvertisementsEnabledDelegate(delegate);
		}
	}
}
