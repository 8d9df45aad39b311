/*
 * Opens the preplay dialog activity once for each button. Each time it checks that the MoPub
 * banner placed first in the root has one child view after the looper idles, and that clicking
 * either OK or cancel finishes the activity.
 */
package com.velvanor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.crawlbuzz.mplay.android.R;
import com.mopub.mobileads.MoPubView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreplayDialogActivityTest {
    @Test
    public void showsTheDialogWithItsBannerAndEitherButtonClosesIt() {
        // A fresh activity is built for each button, because the first click already leaves the
        // previous one finishing.
        for (int button : new int[] {R.id.dialog_ok, R.id.dialog_cancel}) {
            PreplayDialogActivity activity = Robolectric.buildActivity(PreplayDialogActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            ViewGroup root = (ViewGroup) activity.findViewById(R.id.mopub_preplay_root);
            MoPubView banner = (MoPubView) root.getChildAt(0);
            assertEquals(1, banner.getChildCount());

            activity.findViewById(button).performClick();
            assertTrue(activity.isFinishing());
        }
    }
}
