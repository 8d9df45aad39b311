/*
 * Checks how AggregateInterstitialAdFactory makes ads that fall back to a backup source, and how
 * the GMS and MoPub ads behave across repeated prepare and show. Prepare outcomes and dismissals
 * are recorded as text, in the order the listeners receive them.
 */
package com.velvanor.android.app.interstitialad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.velvanor.android.app.mopub.MoPubInterstitialAdFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AggregateInterstitialAdTest {
    @Test
    public void backupDecidesWhenThePrimaryCannotStart() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        GenericInterstitialAd.PrepareListener listener = new GenericInterstitialAd.PrepareListener() {
            public void onReceiveAd(GenericInterstitialAd ad) { events.add("receive"); }
            public void onFailedToReceiveAd(GenericInterstitialAd ad) { events.add("fail"); }
        };
        // With the null factory as primary, preparation still starts and the backup with a unit id
        // delivers an ad.
        assertTrue(new AggregateInterstitialAdFactory(new NullInterstitialAdFactory(), new GmsAdFactory("unit")).newAd().prepare(activity, listener));
        // With empty unit ids for both sources, preparation still returns true, but the outcome is
        // a failure.
        assertTrue(new AggregateInterstitialAdFactory(new MoPubInterstitialAdFactory(""), new GmsAdFactory("")).newAd().prepare(activity, listener));
        shadowOf(Looper.getMainLooper()).idle();
        // Once the looper has run, the first aggregate has reported receive and the second fail.
        assertEquals(List.of("receive", "fail"), events);
    }

    @Test
    public void theShownAdReportsItsDismissalWhileTheNextLoadsAndIsThenUsedUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        GenericInterstitialAd.PrepareListener prepared = new GenericInterstitialAd.PrepareListener() {
            public void onReceiveAd(GenericInterstitialAd ad) {}
            public void onFailedToReceiveAd(GenericInterstitialAd ad) {}
        };
        GenericInterstitialAd.ShowListener shown = new GenericInterstitialAd.ShowListener() {
            public void onDismiss(GenericInterstitialAd ad) { events.add("dismiss"); }
            public void onLeaveApplication(GenericInterstitialAd ad) {}
        };
        // The same sequence runs for both ad types: load, prepare again while loaded, then show
        // and dismiss twice.
        for (GenericInterstitialAd ad : List.of(new GmsAd("unit"), new MoPubInterstitialAdFactory("unit").newAd())) {
            ad.prepare(activity, prepared);
            shadowOf(Looper.getMainLooper()).idle();
            ad.prepare(activity, prepared);
            for (int i = 0; i < 2; i++) {
                // Each show succeeds; the second is backed by the ad prepared again before the
                // first show.
                assertTrue(ad.show(activity, shown));
                ShadowDialog.getLatestDialog().dismiss();
                shadowOf(Looper.getMainLooper()).idle();
            }
            // After two shows and no further prepare, the ad is not ready, so it is used up.
            assertFalse(ad.isReadyToShow());
        }
        // Two ad types times two shows each gives four dismissals.
        assertEquals(List.of("dismiss", "dismiss", "dismiss", "dismiss"), events);
    }
}
