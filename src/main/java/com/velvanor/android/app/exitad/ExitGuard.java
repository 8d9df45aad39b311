/*
 * Keeps one shared controller that shows an exit ad or a confirmation dialog and reports the
 * user's choice through a Callback. setup stores the activity and two ad factories; prepare builds
 * and keeps one primary and one secondary ad; present tries the primary, then the secondary, then
 * an AlertDialog. An ad that was shown is dropped from its slot, so prepare must run again to
 * refill it; choosing cancel in the dialog calls prepare itself. unload destroys both kept ads.
 */
package com.velvanor.android.app.exitad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.velvanor.android.app.altbead.AltBead;
import com.velvanor.android.app.bead.ExitManager;
import com.velvanor.android.app.interstitialad.GmsAdFactory;
import com.velvanor.essentials.R;

public class ExitGuard {

	/**
	 * Created eagerly; every getInstance caller shares its activity, factories and prepared ads.
	 */
	private static ExitGuard sharedInstance = new ExitGuard();
	private Activity activity;
	private ExitAdFactory primaryAdFactory;
	private ExitAdFactory secondaryAdFactory;
	/**
	 * Prepared ads waiting to be shown; null means the slot is empty, and a failed load or a
	 * successful show resets it to null.
	 */
	private GenericExitAd nextPrimaryAd;
	private GenericExitAd nextSecondaryAd;

    public boolean loggingEnabled = false;
	private final String TAG = "ExitGuard";

	public interface ExitAdFactory {
		GenericExitAd newExitAd();
	}

	public interface Callback
	{
		void onExit();
		void onCancelled();
	}

    private ExitGuard() {
    }

    public static ExitGuard getInstance() {
        return ExitGuard.sharedInstance;
    }

	/**
	 * Every setup overload ends in the last one; this one wraps the ExitManager in
	 * EasyBeadFallbackAd and uses a GmsAdFactory interstitial built from the unit id as primary.
	 */
	public void setup(Activity activity, String admobUnitId, ExitManager exitManager) {
		this.setup(activity, admobUnitId, new EasyBeadFallbackAd(exitManager));
	}

    public void setup(Activity activity, String admobUnitId, EasyBeadFallbackAd fallbackAd) {
		this.setup(activity,
			new GenericInterstitialExitAdFactory(new GmsAdFactory(admobUnitId)), fallbackAd);
    }

    public void setup(Activity activity, ExitAdFactory primaryAd, final EasyBeadFallbackAd fallbackAd)
    {
        // Returns the same fallbackAd each time, so the secondary slot reuses one object.
        ExitAdFactory secondaryAd = new ExitAdFactory() {
            @Override
            public GenericExitAd newExitAd() {
                return fallbackAd;
            }
        };

        this.setup(activity, primaryAd, secondaryAd);
    }

	public void setup(Activity activity, ExitAdFactory primaryAd, final AltBead fallback)
	{
		// Unlike the Bead variant, a new wrapper is built on each call.
		ExitAdFactory secondaryAd = new ExitAdFactory() {
			@Override
			public GenericExitAd newExitAd() {
				return new AltBeadFallbackAd(fallback);
			}
		};

		this.setup(activity, primaryAd, secondaryAd);
	}

    public void setup(Activity activity, ExitAdFactory primaryAd, ExitAdFactory secondaryAd)
    {
        this.activity = activity;
        this.primaryAdFactory = primaryAd;
        this.secondaryAdFactory = secondaryAd;
    }

    public void prepare() {
        // Only empty slots are filled, so repeated calls keep ads already prepared.
        if (this.nextPrimaryAd == null)
            this.nextPrimaryAd = this.prepare(this.primaryAdFactory);
        if (this.nextSecondaryAd == null)
            this.nextSecondaryAd = this.prepare(this.secondaryAdFactory);
    }

    private GenericExitAd prepare(ExitAdFactory adFactory) {
        GenericExitAd returnedAd = null;
        if (adFactory != null) {

			GenericExitAd exitAd = adFactory.newExitAd();
            if (exitAd != null) {

                boolean result = exitAd.prepare(this.getActivity(), new GenericExitAd.PrepareListener() {
                    @Override
                    public void onReceiveAd(GenericExitAd ad) {
                        d("onReceiveAd: " + ad);
                    }

                    @Override
                    public void onFailedToReceiveAd(GenericExitAd ad) {
                        d("onFailedToReceiveAd: " + ad);
                        // Clears only the slot that still holds this exact ad; a slot holding a
                        // different ad is left alone.
                        if (ExitGuard.this.nextPrimaryAd == ad)
                            ExitGuard.this.nextPrimaryAd = null;
                        else if (ExitGuard.this.nextSecondaryAd == ad)
                            ExitGuard.this.nextSecondaryAd = null;
                    }
                });

                // An ad whose prepare returns false is not kept at all.
                returnedAd = result ? exitAd : null;
            }
        }
        return returnedAd;
    }

	public void unload() {
		this.unload(this.nextPrimaryAd);
		this.nextPrimaryAd =  null;

		this.unload(this.nextSecondaryAd);
		this.nextSecondaryAd = null;
	}

    private void unload(GenericExitAd ad) {
        if (ad != null) {
            ad.destroy();
        }
    }

	private Activity getActivity()
	{
		return this.activity;
	}

    public void present(final Callback callback) {
        if (callback == null) {
            // A null callback is replaced by defaultCallback, which finishes the activity on exit.
            this.present(this.defaultCallback);
        }
        else if (this.present(this.nextPrimaryAd, callback)) {
            this.nextPrimaryAd = null;
        }
        else if (this.present(this.nextSecondaryAd, callback)) {
            this.nextSecondaryAd = null;
        }
        else {
            this.askToExit(callback);
        }
    }

    /**
     * @return true if the ad was shown.
     */
    private boolean present(GenericExitAd ad, final Callback callback) {

        d("present " + ad + " " + ((ad == null) ? "" : ad.isReadyToShow()));

        // Null or not-ready ads count as not shown, so present moves to the next option.
        if (ad == null || ! ad.isReadyToShow())
            return false;

        boolean result = ad.show(this.getActivity(), new GenericExitAd.ShowListener() {
            @Override
            public void onDismiss(GenericExitAd ad, DismissState dismissState) {
				// A null state is handled like Unknown.
				if (dismissState == null)
					dismissState = DismissState.Unknown;
                switch (dismissState) {
                    case Exit:
                        callback.onExit();
                        break;

                    case Cancel:
                        callback.onCancelled();
                        break;

                    case Unknown:
                        // The ad closed without a clear choice, so the user is asked with the
                        // dialog.
                        ExitGuard.this.askToExit(callback);
                        break;

                    default:
                        break;
                }
            }
        });

        return result;
    }

	private void askToExit(final Callback callback)
	{
		this.presentExitConfirmationDialog(callback);
	}

	private void presentExitConfirmationDialog(final Callback callback) {
		// Not cancelable, so the dialog closes only through its exit or cancel button.
		new AlertDialog.Builder(this.getActivity())
			.setMessage(R.string.exitad_confirm_message)
			.setCancelable(false)
			.setPositiveButton(R.string.exitad_button_exit, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					callback.onExit();
				}
			})
			.setNegativeButton(R.string.exitad_button_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Refills slots emptied by earlier shows so the next attempt can show an ad
					// again.
					ExitGuard.this.prepare(); 
					callback.onCancelled();
				}
			})
			.show();
	}

    private Callback defaultCallback = new Callback() {
        @Override
        public void onExit() {
            ExitGuard.this.getActivity().finish();
        }
        @Override
        public void onCancelled() {
            // do nothing
        }
    };

    /**
     * Logs only when loggingEnabled is set.
     */
    private void d(String msg) {
        if (this.loggingEnabled) {
            Log.d(TAG, msg);
        }
    }
}
