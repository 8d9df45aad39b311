/*
 * Handles a broadcast that asks the running playback service to jump to a track by its position,
 * ignoring the request when no service runs.
 */
package com.beltetor.music.player.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltetor.music.player.Utils.Common;

public class ChangeTrackBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		final Common mApp = (Common) context.getApplicationContext();
		
		// A missing INDEX extra falls back to 0, so such a broadcast skips to the first track.
		int index = intent.getIntExtra("INDEX", 0);
		
		if (mApp.isServiceRunning())
			mApp.getService().skipToTrack(index);
		}
}
