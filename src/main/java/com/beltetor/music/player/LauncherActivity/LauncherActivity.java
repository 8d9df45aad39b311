// placeholder until music lands
package com.beltetor.music.player.LauncherActivity;

import android.app.Activity;

public class LauncherActivity extends Activity {
}
