package com.velvanor.android.app.exitad;

import android.app.Activity;

/**
 * An ad shown when the user leaves; its dismissal tells whether to exit.
 */
public interface GenericExitAd {
	public interface PrepareListener {
		void onReceiveAd(GenericExitAd ad);
		void onFailedToReceiveAd(GenericExitAd ad);
	}

	public interface ShowListener {
		void onDismiss(GenericExitAd ad, DismissState dismissState);
	}

	boolean prepare(Activity activity, PrepareListener listener);
	boolean show(Activity activity, ShowListener listener);
	boolean isReadyToShow();
	void destroy();
}
