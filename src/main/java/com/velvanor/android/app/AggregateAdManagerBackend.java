/*
 * Composite AdManager backend that forwards each activity lifecycle callback to every contained
 * backend, in insertion order. The enabled-delegate setter passes the delegate only to members
 * that implement AdvertisementsEnabledDelegateSupport and silently skips the rest. Members can be
 * added or removed at any time, and the next callback sees the current list.
 */
package com.velvanor.android.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velvanor.android.easyadkit.AdManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AggregateAdManagerBackend implements AdManager.Backend, AdManager.AdvertisementsEnabledDelegateSupport {
    
    /**
     * This is a list, so duplicates are allowed. A backend added twice gets every callback twice.
     */
    private List<AdManager.Backend> backends = new ArrayList<AdManager.Backend>();

    public AggregateAdManagerBackend() {
    }

    public AggregateAdManagerBackend(AdManager.Backend[] backends) {
        for (AdManager.Backend b : backends) {
            add(b);
        }
    }
    
    public void add(AdManager.Backend backend) {
        backends.add(backend);
    }
    
    /**
     * Appends the backends in the collection's iteration order, after any existing members.
     */
    public void addAll(Collection<AdManager.Backend> backends) {
        this.backends.addAll(backends);
    }
    
    /**
     * Removes only the first occurrence, matched with equals, and reports whether one was found.
     */
    public boolean remove(AdManager.Backend backend) {
        return backends.remove(backend);
    }
    
    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        for (AdManager.Backend b : backends) {
            b.onActivityCreate(activity, savedInstanceState);
        }        
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        for (AdManager.Backend b : backends) {
            b.onActivityDestroy(activity);
        }        
    }

    @Override
    public void onActivityStart(Activity activity) {
        for (AdManager.Backend b : backends) {
            b.onActivityStart(activity);
        }        
    }

    @Override
    public void onActivityStop(Activity activity) {
        for (AdManager.Backend b : backends) {
            b.onActivityStop(activity);
        }        
    }

    @Override
    public void onActivityResume(Activity activity) {
        for (AdManager.Backend b : backends) {
            b.onActivityResume(activity);
        }        
    }

    @Override
    public void onActivityPause(Activity activity) {
        for (AdManager.Backend b : backends) {
            b.onActivityPause(activity);
        }        
    }

    @Override
    public void onActivityConfigurationChanged(Activity activity, Configuration newConfig) {
        for (AdManager.Backend b : backends) {
            b.onActivityConfigurationChanged(activity, newConfig);
        }        
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (AdManager.Backend b : backends) {
            b.onActivitySaveInstanceState(activity, outState);
        }        
    }

    @Override
    public void setAdvertisementsEnabledDelegate(AdManager.AdvertisementsEnabledDelegate delegate) {
        for (AdManager.Backend b : backends) {
            if (b instanceof AdManager.AdvertisementsEnabledDelegateSupport) {
                ((AdManager.AdvertisementsEnabledDelegateSupport) b).setAdvertisementsEnabledDelegate(delegate);
            }
        }
    }
}
