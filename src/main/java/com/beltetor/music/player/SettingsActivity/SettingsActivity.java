package com.beltetor.music.player.SettingsActivity;

import android.app.Activity;
import android.os.Bundle;

import com.beltetor.music.player.SettingsActivity.Fragment.AudioFragment;
import com.crawlbuzz.mplay.android.R;

/**
 * The audio settings list: AudioFragment over the songs last shown on the main screen.
 */
public class SettingsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(R.string.audio);
		if (savedInstanceState == null)
			getFragmentManager().beginTransaction().add(android.R.id.content, new AudioFragment()).commit();
	}
}
