/*
 * Handles a broadcast that stops the playback service, and does nothing when the application
 * reports that no service is running.
 */
package com.beltetor.music.player.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltetor.music.player.Utils.Common;

public class StopServiceBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		final Common mApp = (Common) context.getApplicationContext();

		if (mApp.isServiceRunning())
			mApp.getService().stopSelf();
		}
}
