package com.beltetor.music.player;

import static org.junit.Assert.assertEquals;

import com.crawlbuzz.mplay.android.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test public void appName() {
        assertEquals("MPlay", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
