/*
 * Routes preparing and showing exit and optional ads either to a pluggable AltAdSystem or to the
 * EasyBead managers, through a replaceable Delegate held by a shared singleton. Each call first
 * asks the delegate with the ad type and an instance id, which is null in the exit and deprecated
 * variants. A true answer sends the call to the delegate's AltAdSystem; false sends it to
 * ExitManager or OptionalManager. On the Bead path, showAd maps the Bead's cancel and finish
 * clicks and its show result onto a ShowCallback, so a prepare call should come before its show.
 */
package com.velvanor.android.app.altbead;

import android.app.Activity;
import android.view.View;

import com.velvanor.android.app.bead.EasyBead;

import java.util.Locale;

import jp.beyond.sdk.Bead;

/**
 * Bead の代わりに別の広告システムを利用できるようにする
 */
public class AltBead {

    /**
     * Created at class load; every prepare and show call reads this instance's delegate, so
     * setDelegate affects all later calls.
     */
    private static AltBead sharedInstance = new AltBead();

    public static AltBead getInstance() { return sharedInstance; }

    public static enum AdType {
        Exit, Optional
    }

    /**
     * Bead 以外の広告システムを利用できるインターフェース
     */
    public static interface AltAdSystem {
        void prepareExit(Activity activity);
        void showExit(Activity activity, ShowCallback callback);
        void prepareOptional(Activity activity);
        void showOptional(Activity activity, ShowCallback callback);
    }

    public static interface Delegate {
        boolean shouldUseAltAdSystem(AdType type, String instanceId);
        AltAdSystem getAltAdSystem();
    }

    /**
     * Default delegate: it always answers false, so every call takes the Bead path and this class
     * never reaches getAltAdSystem.
     */
    public static final class BeadOnlyDelegate implements Delegate {
        @Override
        public boolean shouldUseAltAdSystem(AdType type, String instanceId) {
            return false;
        }

        @Override
        public AltAdSystem getAltAdSystem() {
            return null;
        }
    }

    /**
     * Ignores type and instanceId and picks adSystem whenever the default locale's language is not
     * Japanese, reading the locale on each call: with en_US, getLanguage() gives "en" and adSystem
     * is used; with ja_JP, Bead is kept.
     */
    public Delegate newDelegate(final AltAdSystem adSystem) {
        return new Delegate() {
            @Override
            public boolean shouldUseAltAdSystem(AdType type, String instanceId) {
                return !"ja".equals(Locale.getDefault().getLanguage());
            }

            @Override
            public AltAdSystem getAltAdSystem() {
                return adSystem;
            }
        };
    }

    private Delegate delegate = new BeadOnlyDelegate();
    public Delegate getDelegate() { return delegate; }
    /**
     * Null resets to a fresh BeadOnlyDelegate, so delegate is never null and the private helpers
     * need no null check.
     */
    public void setDelegate(Delegate del) {
        this.delegate = (del != null) ? del : new BeadOnlyDelegate();
    }

    private boolean shouldUseAltAdSystem(AdType type, String instanceId) {
        return delegate.shouldUseAltAdSystem(type, instanceId);
    }

    private AltAdSystem getAltAdSystem() {
        return delegate.getAltAdSystem();
    }

    /**
     * On the Bead path, onUnprepared means nothing could be shown, onPresent means the ad is up,
     * and onDismiss gets true after the finish click and false after cancel.
     */
    public static interface ShowCallback {
        void onUnprepared();
        void onPresent();
        void onDismiss(boolean finished);
    }

    public static class NullShowCallback implements ShowCallback {
        @Override public void onUnprepared() {}
        @Override public void onPresent() {}
        @Override public void onDismiss(boolean finished) {}
    }

    public void prepareExit(Activity activity, String sid) {
        // Exit ads pass no instance id because ExitManager keeps a single shared exit Bead.
        if (shouldUseAltAdSystem(AdType.Exit, null)) {
            getAltAdSystem().prepareExit(activity);
        } else {
            EasyBead.getExitManager().start(activity, sid);
        }
    }

    public void showExit(Activity activity, ShowCallback callback) {
        if (shouldUseAltAdSystem(AdType.Exit, null)) {
            getAltAdSystem().showExit(activity, callback);
        } else {
            showAd(EasyBead.getExitManager().getBead(), activity, callback);
        }
    }

    @Deprecated
    public void prepareOptional(Activity activity, String sid) {
        if (shouldUseAltAdSystem(AdType.Optional, null)) {
            getAltAdSystem().prepareOptional(activity);
        } else {
            EasyBead.getOptionalManager().start(activity, sid);
        }
    }

    public void prepareOptional(String instanceId, Activity activity, String sid) {
        if (shouldUseAltAdSystem(AdType.Optional, instanceId)) {
            getAltAdSystem().prepareOptional(activity);
        } else {
            EasyBead.getOptionalManager().start(instanceId, activity, sid);
        }
    }

    @Deprecated
    public void showOptional(Activity activity, ShowCallback callback) {
        if (shouldUseAltAdSystem(AdType.Optional, null)) {
            getAltAdSystem().showOptional(activity, callback);
        } else {
            showAd(EasyBead.getOptionalManager().getBead(activity), activity, callback);
        }
    }

    public void showOptional(String instanceId, Activity activity, ShowCallback callback) {
        if (shouldUseAltAdSystem(AdType.Optional, instanceId)) {
            getAltAdSystem().showOptional(activity, callback);
        } else {
            showAd(EasyBead.getOptionalManager().getBead(instanceId), activity, callback);
        }
    }

    /**
     * Listeners are set before showing so that a dismissal while the ad is up reaches callback; a
     * null bead and a false showAd both report onUnprepared, and onPresent fires only after showAd
     * returns true.
     */
    private void showAd(Bead bead, Activity activity, final ShowCallback callback) {
        if (bead == null) {
            callback.onUnprepared();
        } else {

            bead.setOnCancelClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    callback.onDismiss(false);
                }
            });

            bead.setOnFinishClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    callback.onDismiss(true);
                }
            });

            if (! bead.showAd(activity)) {
                callback.onUnprepared();
            } else {
                callback.onPresent();
            }
        }
    }
}
