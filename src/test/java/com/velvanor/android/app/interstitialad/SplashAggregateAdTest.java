package com.velvanor.android.app.interstitialad;

import static org.junit.Assert.assertEquals;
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

@RunWith(RobolectricTestRunner.class)
public class SplashAggregateAdTest {
    @Test
    public void backupDecidesWhenThePrimaryCannotStart() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        GenericInterstitialAd.PrepareListener listener = new GenericInterstitialAd.PrepareListener() {
            public void onReceiveAd(GenericInterstitialAd ad) { events.add("receive"); }
            public void onFailedToReceiveAd(GenericInterstitialAd ad) { events.add("fail"); }
        };
        assertTrue(new AggregateInterstitialAdFactory(new NullInterstitialAdFactory(), new GmsAdFactory("unit")).newAd().prepare(activity, listener));
        assertTrue(new AggregateInterstitialAdFactory(new MoPubInterstitialAdFactory(""), new GmsAdFactory("")).newAd().prepare(activity, listener));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("receive", "fail"), events);
    }
}
