/*
 * Points the splash flow at LauncherActivity as the main screen to open afterwards.
 */
package com.velvanor.ad;

import android.content.Intent;

import com.beltetor.music.player.LauncherActivity.LauncherActivity;

public class SplashActivity extends SplashBaseActivity {
    @Override
    protected Intent newIntentToStartMainActivity() {
        return new Intent(this, LauncherActivity.class);
    }
}
