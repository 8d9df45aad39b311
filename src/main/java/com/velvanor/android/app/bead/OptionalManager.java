/*
 * Optional-ad manager keyed by caller-chosen instance ids, so several optional Beads can be live
 * at once, besides the per-Activity map inherited from BaseManager. start(instanceId, ...) creates
 * a Bead, stores it under the id, ending any different earlier one, and requests an ad.
 * showAd(instanceId, ...) attaches an optional cancel Runnable and shows the Bead, and
 * finish(instanceId) ends it.
 */
package com.velvanor.android.app.bead;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import jp.beyond.sdk.Bead;

public class OptionalManager extends BaseManager {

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

	@Override
	@Deprecated
	public boolean showAd(Activity activity) {
		return showAd(activity, null);
	}
	
	public boolean showAd(Activity activity, Runnable onCancel) {
		return showAd(getBead(activity), activity, onCancel);
	}

    /**
     * Entries are never removed: finish ends the stored Bead and leaves a wrapper whose Bead is
     * null, which getBead reports as null.
     */
    private Map<String,BeadWrapper> beads = new HashMap<String,BeadWrapper>();

    private BeadWrapper getBeadWrapper(String instanceId) {
        BeadWrapper wrapper = beads.get(instanceId);
        return (wrapper == null) ? BeadWrapper.NULL : wrapper;
    }

	public Bead getBead(String instanceId) {
        return getBeadWrapper(instanceId).getBead();
    }

    @Deprecated
	public void setBead(String instanceId, Bead bead) {
        _setBead(instanceId, bead, null);
    }

    /**
     * Ends the old Bead only when it differs, so storing the same Bead again keeps it alive; a
     * null bead ends the old one and stores nothing new.
     */
    private void _setBead(String instanceId, Bead bead, String sid) {
        BeadWrapper old = getBeadWrapper(instanceId);
        if (old.getBead() != bead) {
            old.endAd();
        }

        if (bead != null) {
            beads.put(instanceId, new BeadWrapper(bead, sid));
        }
    }

    @Deprecated
    public Bead start(Activity activity, String sid) {
        return start(activity, sid, 1);
    }

    @Deprecated
    public Bead start(Activity activity, String sid, int interval) {
        return super.start(activity, EasyBead.newOptionalBeadInstance(sid, interval));
    }

    public Bead start(String instanceId, Activity activity, String sid) {
        // Uses an interval of 1 when none is given.
        return start(instanceId, activity, sid, 1);
    }

    public Bead start(String instanceId, Activity activity, String sid, int interval) {
	    Bead bead = null;

        bead = EasyBead.newOptionalBeadInstance(sid, interval);
        // A null Bead leaves any Bead already stored under instanceId untouched.
        if (bead == null) {
        } else {
            _setBead(instanceId, bead, sid);
            bead.requestAd(activity);
        }
        return bead;
    }

    private boolean showAd(Bead bead, Activity activity, final Runnable onCancel) {
        if (bead != null) {
            // The cancel listener is replaced on every show, so only the latest onCancel runs; a
            // null onCancel makes a cancel click do nothing here.
            bead.setOnCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCancel != null) {
                        onCancel.run();
                    }
                }
            });
        }

        return super.showAd(bead, activity);
    }

    public boolean showAd(String instanceId, Activity activity) {
        return showAd(instanceId, activity, null);
    }

    public boolean showAd(String instanceId, Activity activity, final Runnable onCancel) {
        return showAd(getBead(instanceId), activity, onCancel);
    }

    public void finish(String instanceId) {
        _setBead(instanceId, null, null);
    }
}
