/*
 * Composite fragment backend that pairs each backend with the container view id it serves. attach,
 * detach, resume and pause reach only the backends whose registered id equals the id of the
 * container passed in. A null container matches backends registered with id 0. Backends are keys
 * of a HashMap, so dispatch order is unspecified, and the enabled delegate goes only to members
 * that support it.
 */
package com.velvanor.android.app;

import android.app.Activity;
import android.view.ViewGroup;

import com.velvanor.android.easyadkit.AdManager;

import java.util.HashMap;
import java.util.Map;

public class AggregateAdManagerFragmentBackend implements AdManager.FragmentBackend, AdManager.AdvertisementsEnabledDelegateSupport {
    
    /**
     * 0 stands for a null container. A real container with no id returns View.NO_ID (-1) and so
     * does not match backends registered with 0.
     */
    private static final int VIEW_ID_NULL = 0;

    private static class Spec {
        private AdManager.FragmentBackend backend;
        private int containerViewId;
        
        private Spec(AdManager.FragmentBackend backend, int containerViewId) {
            this.backend = backend;
            this.containerViewId = containerViewId;
        }
    }
    
    private Map<AdManager.FragmentBackend, Spec> backends = new HashMap<AdManager.FragmentBackend, Spec>();

    /**
     * Adding the same backend again replaces its Spec, so each backend serves exactly one
     * container id.
     */
    public void add(AdManager.FragmentBackend backend, int containerViewId) {
        backends.put(backend, new Spec(backend, containerViewId));
    }
    
    public boolean remove(AdManager.FragmentBackend backend) {
        return (backends.remove(backend) != null);
    }
    
    @Override
    public void setAdvertisementsEnabledDelegate(
            AdManager.AdvertisementsEnabledDelegate delegate) {
        for (AdManager.FragmentBackend b : backends.keySet()) {
            if (b instanceof AdManager.AdvertisementsEnabledDelegateSupport) {
                ((AdManager.AdvertisementsEnabledDelegateSupport) b).setAdvertisementsEnabledDelegate(delegate);
            }
        }
    }

    /**
     * Lets the four ad operations share one filtered loop. The return value is ignored.
     */
    private interface Function<F,T> {
        public T apply(F input);
    }
    
    /**
     * For example, with A registered for id 5 and B for 0, a container whose id is 5 reaches only
     * A, and a null container reaches only B. If no id matches, nothing is called.
     */
    private void applyFunctionToAllBackends(ViewGroup containerView, Function<AdManager.FragmentBackend,Void> function) {
        int viewId = (containerView == null ? VIEW_ID_NULL : containerView.getId());
        for (Spec spec : backends.values()) {
            if (spec.containerViewId == viewId) {
                function.apply(spec.backend);
            }
        }
    }
    
    @Override
    public void attachAd(final Activity activity, final ViewGroup containerView) {
        applyFunctionToAllBackends(containerView, new Function<AdManager.FragmentBackend,Void>() {
            @Override
            public Void apply(AdManager.FragmentBackend input) {
                input.attachAd(activity, containerView);
                return null;
            }
        });
    }

    @Override
    public void detachAd(final Activity activity, final ViewGroup containerView) {
        applyFunctionToAllBackends(containerView, new Function<AdManager.FragmentBackend,Void>() {
            @Override
            public Void apply(AdManager.FragmentBackend input) {
                input.detachAd(activity, containerView);
                return null;
            }
        });
    }

    @Override
    public void resumeAd(final Activity activity, final ViewGroup containerView) {
        applyFunctionToAllBackends(containerView, new Function<AdManager.FragmentBackend,Void>() {
            @Override
            public Void apply(AdManager.FragmentBackend input) {
                input.resumeAd(activity, containerView);
                return null;
            }
        });
    }

    @Override
    public void pauseAd(final Activity activity, final ViewGroup containerView) {
        applyFunctionToAllBackends(containerView, new Function<AdManager.FragmentBackend,Void>() {
            @Override
            public Void apply(AdManager.FragmentBackend input) {
                input.pauseAd(activity, containerView);
                return null;
            }
        });
    }
    
}
