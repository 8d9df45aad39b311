/*
 * Adapts an AltBead to GenericExitAd so ExitGuard can use it as a fallback. Preparing and
 * readiness succeed without touching AltBead; show hands off to AltBead.showExit and turns its
 * callback into a DismissState.
 */
package com.velvanor.android.app.exitad;

import android.app.Activity;

import com.velvanor.android.app.altbead.AltBead;

/**
 * Wraps AltBead as GenericExitAd.
 */
public class AltBeadFallbackAd implements GenericExitAd {

    private AltBead altBead;

    private AltBeadFallbackAd() {}
    public AltBeadFallbackAd(AltBead altBead) {
        this.altBead = altBead;
    }

    /**
     * Returns true without calling the listener, so ExitGuard keeps this instance as prepared.
     */
    @Override
    public boolean prepare(Activity activity, final PrepareListener listener) {
        return true;
    }

    @Override
    public boolean isReadyToShow() {
        return true;
    }

    @Override
    public boolean show(Activity activity, final ShowListener listener) {

        this.altBead.showExit(activity, new AltBead.ShowCallback() {
            @Override
            public void onUnprepared() {
                // AltBead had nothing to show; Unknown makes ExitGuard fall back to its
                // confirmation dialog.
                listener.onDismiss(AltBeadFallbackAd.this, DismissState.Unknown);
            }

            @Override
            public void onPresent() {
            }

            @Override
            public void onDismiss(boolean finished) {
                // finished true maps to Exit, false to Cancel.
                DismissState state = finished ? DismissState.Exit : DismissState.Cancel;
                listener.onDismiss(AltBeadFallbackAd.this, state);
            }
        });

        return true;
    }

    @Override
    public void destroy() {

    }
}
