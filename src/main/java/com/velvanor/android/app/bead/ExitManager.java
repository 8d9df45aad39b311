/*
 * Exit-ad manager that holds one Bead shared by the whole app, alongside the per-Activity map
 * inherited from BaseManager. start(activity, sid) replaces the shared Bead, ending the previous
 * one, and requests an ad. showAd prefers a per-Activity Bead over the shared one.
 */
package com.velvanor.android.app.bead;

import android.app.Activity;

import jp.beyond.sdk.Bead;

public class ExitManager extends BaseManager {

	@Override
	@Deprecated
	public Bead getBead(Activity activity) {
		return super.getBead(activity);
	}

	@Override
	@Deprecated
	protected void setBead(Activity activity, Bead bead) {
		super.setBead(activity, bead);
	}

	@Override
	@Deprecated
	public Bead start(Activity activity, Bead bead) {
		return super.start(activity, bead);
	}

	/**
	 * Null until the first successful start; getBeadWrapper substitutes BeadWrapper.NULL, so
	 * callers see a null Bead.
	 */
	private BeadWrapper beadWrapper;
	private BeadWrapper getBeadWrapper() {
        return (beadWrapper == null) ? BeadWrapper.NULL : beadWrapper;
    }

	public Bead getBead() {
        return getBeadWrapper().getBead();
    }

	public Bead start(Activity activity, String sid) {
	    Bead bead = null;

        bead = EasyBead.newExitBeadInstance(sid);
        // A null Bead, caused by an empty sid, the switch being off or no SDK, leaves the previous
        // shared Bead in place.
        if (bead == null) {
        } else {
            // 前回 start で作った Bead の後始末
            getBeadWrapper().endAd();
            beadWrapper = new BeadWrapper(bead, sid);

            bead.requestAd(activity);
        }
        return bead;
    }

    @Override
    public boolean showAd(Activity activity) {
        // A Bead that the deprecated start stored for this Activity comes before the shared one.
        Bead bead = getBead(activity);
        if (bead == null) {
            bead = getBead();
        }
        if (bead == null) {
            return false;
        } else {
            return bead.showAd(activity);
        }
    }
}
