/*
 * Adapts the Bead held by an ExitManager to GenericExitAd. Both prepare and isReadyToShow only
 * check whether the manager has a Bead right now; show wires the Bead's cancel and finish clicks
 * to the Cancel and Exit dismiss states and returns what showAd reports.
 */
package com.velvanor.android.app.exitad;

import android.app.Activity;
import android.view.View;

import com.velvanor.android.app.bead.ExitManager;

import jp.beyond.sdk.Bead;

/**
 * Wraps EasyBead as GenericExitAd.
 */
public class EasyBeadFallbackAd implements GenericExitAd {

    private ExitManager exitManager;

    private EasyBeadFallbackAd() {}
    public EasyBeadFallbackAd(ExitManager exitManager) {
        this.exitManager = exitManager;
    }

    @Override
    public boolean prepare(Activity activity, PrepareListener listener) {
        // Never calls the listener; a false result makes ExitGuard drop this instance straight
        // away.
        return this.exitManager.getBead() != null;
    }

    @Override
    public boolean show(Activity activity, final ShowListener callback) {
        Bead bead = this.exitManager.getBead();
        // Returning false lets ExitGuard move on to the secondary ad or its own dialog.
        if (bead == null)
            return false;

        bead.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDismiss(EasyBeadFallbackAd.this, DismissState.Cancel);
            }
        });
        bead.setOnFinishClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDismiss(EasyBeadFallbackAd.this, DismissState.Exit);
            }
        });

        // Listeners are attached before showAd so any click on the shown ad reaches the callback.
        return bead.showAd(activity);
    }

    @Override
    public boolean isReadyToShow() {
        return this.exitManager.getBead() != null;
    }

    @Override
    public void destroy() {
        // do nothing
    }
}
