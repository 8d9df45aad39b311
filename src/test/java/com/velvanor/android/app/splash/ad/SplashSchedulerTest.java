/*
 * Checks the splash scheduler's timing by advancing the Robolectric main looper's virtual clock
 * and recording which presenter callbacks fire, and in what order, into a shared list. Each test
 * calls start, then registers the presenter, then reports one ad state, so delayed posts the
 * scheduler queued are measured from that start. Idling in steps lets a test assert that nothing
 * happened before a boundary and something happened after it.
 */
package com.velvanor.android.app.splash.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashSchedulerTest {
    /**
     * Collects callback names in firing order; JUnit builds a new test instance per test, so each
     * test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();
    private final SplashActivityScheduler scheduler = new SplashActivityScheduler();

    /**
     * The stub only records calls; no expected list contains "prepare", so these flows must not
     * call prepareAd.
     */
    private final SplashAdPresenter presenter = new SplashAdPresenter() {
        @Override public void prepareAd(SplashActivityScheduler s) { calls.add("prepare"); }
        @Override public void presentInterstitialAdIfAvailable() { calls.add("ifAvailable"); }
        @Override public void presentInterstitialAdRightNow() { calls.add("rightNow"); }
        @Override public void startMainActivity() { calls.add("main"); }
    };

    /**
     * Runs every main-looper task due within the next ms of virtual time; calls add up, so 1900
     * followed by 200 reaches 2100 ms.
     */
    private void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void absentAdWaitsForTheNoAdPhase() {
        scheduler.start();
        scheduler.setSplashAdPresenter(presenter);
        scheduler.onInterstitialAdAbsent();
        // Nothing may happen by 1900 ms and "main" must appear by 2100 ms, which pins the end of
        // the no-ad wait between the two.
        idleFor(1900);
        assertEquals(0, calls.size());
        idleFor(200);
        assertEquals(List.of("main"), calls);
    }

    @Test
    public void requestedAdIsOfferedFromOneSecondAndForcedAfterFive() {
        scheduler.start();
        scheduler.setSplashAdPresenter(presenter);
        scheduler.onInterstitialAdRequested();
        // Exactly one "ifAvailable" by 1000 ms, and by 5000 ms in total the latest call must be
        // "rightNow".
        idleFor(1000);
        assertEquals(List.of("ifAvailable"), calls);
        idleFor(4000);
        assertEquals("rightNow", calls.get(calls.size() - 1));
    }

    @Test
    public void presentedAdHoldsTheSplashUntilDismissed() {
        scheduler.start();
        scheduler.setSplashAdPresenter(presenter);
        scheduler.onInterstitialAdRequested();
        scheduler.onInterstitialAdPresented();
        idleFor(10000);
        assertEquals(0, calls.size());
        scheduler.onInterstitialAdDismissed();
        // The second dismissal must not start the main activity again; exactly one "main" is
        // expected.
        scheduler.onInterstitialAdDismissed();
        assertEquals(List.of("main"), calls);
    }
}
