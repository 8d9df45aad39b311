/*
 * Keeps at most one Bead per Activity in a weak-keyed map and ends the previous Bead whenever an
 * entry is replaced or cleared. start stores a Bead and requests an ad, showAd shows the stored
 * Bead, and finish and onActivityDestroy end it and remove it.
 */
package com.velvanor.android.app.bead;

import android.app.Activity;

import com.velvanor.android.easyadkit.AdManager;

import java.util.WeakHashMap;

import jp.beyond.sdk.Bead;

/**
 * Bead をラップするクラス．
 * start でインスタンスに Bead を紐付けて requestAd する．
 * showAd でインスタンスの Bead を表示する．
 * finish で Bead を削除する．
 */
public class BaseManager extends AdManager.NullBackend {

	/**
	 * Weak keys let a collected Activity's entry vanish without endAd being called on its Bead.
	 */
	private WeakHashMap<Object, Bead> beads = new WeakHashMap<Object, Bead>();
	
	@Deprecated
	public Bead getBead(Activity activity) {
		if (! EasyBead.isBeadSdkAvailable()) {
			return null;
		}
		
		return beads.get(activity);
	}

	@Deprecated
	protected void setBead(Activity activity, Bead bead) {
		Bead old = beads.remove(activity);
		if (old != null) { old.endAd(); }
		if (bead != null) { beads.put(activity, bead); }
	}

    @Deprecated
    public Bead start(Activity activity, Bead bead) {
        if (! EasyBead.isBeadSdkAvailable()) {
            bead = null;
        } else if (getBead(activity) == bead) {
            if (bead != null) {
                bead.requestAd(activity);
            }
        } else {
            setBead(activity, bead);
            if (bead != null) {
                bead.requestAd(activity);
            }
        }
        
        return bead;
    }

    @Deprecated
	public boolean showAd(Activity activity) {
		return showAd(getBead(activity), activity);
	}

    protected boolean showAd(Bead bead, Activity activity) {
        return (bead == null) ? false : bead.showAd(activity);
    }

	public void finish(Activity activity) {
		setBead(activity, null);
	}
	
	@Override
	public void onActivityDestroy(Activity activity) {
		setBead(activity, null);
	}
}
