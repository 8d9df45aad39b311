/*
 * A screen-less entry point: it reads the application's first-run flag, starts one of the two
 * screens, and finishes, so Back from that screen does not return here.
 */
package com.beltetor.music.player.LauncherActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.beltetor.music.player.MainActivity.MainActivity;
import com.beltetor.music.player.Utils.Common;
import com.beltetor.music.player.WelcomeActivity.WelcomeActivity;

/**
 * Opens the welcome screens on the first run (no library built yet), else the main screen.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object must be a Common, or this cast throws.
        Common app = (Common) getApplicationContext();

        Intent intent;
        if (app.isFirstRun()) {
            intent = new Intent(this, WelcomeActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
