// placeholder until musicedit lands
package com.beltetor.music.player.Helpers;

import android.content.Context;

public class PlaybackKickstarter {

	public boolean initPlayback(Context context, String condition, int playbackState, int startIndex,
			boolean play, boolean shuffle) {
		return false;
	}
}
