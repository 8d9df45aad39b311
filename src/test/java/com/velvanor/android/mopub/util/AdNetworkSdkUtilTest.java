/*
 * Checks that an adapter whose network SDK classes are absent fails at once with
 * ADAPTER_NOT_FOUND, and that the MoPub backend reports its SDK as available; it runs as plain
 * JUnit with no Robolectric runner.
 */
package com.velvanor.android.mopub.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.velvanor.android.app.mopub.AdManagerMopubBackend;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdNetworkSdkUtilTest {
    /**
     * A no-op adapter that only fills in the abstract methods, so it can be handed to the check.
     */
    static class Adapter extends CustomEventInterstitial {
        @Override protected void loadInterstitial(Context c, CustomEventInterstitialListener l, Map<String, Object> le, Map<String, String> se) {}
        @Override protected void showInterstitial() {}
        @Override protected void onInvalidate() {}
    }

    /**
     * Records only failure codes; the other callbacks are ignored.
     */
    static class Listener implements CustomEventInterstitial.CustomEventInterstitialListener {
        final List<MoPubErrorCode> failures = new ArrayList<MoPubErrorCode>();
        @Override public void onInterstitialLoaded() {}
        @Override public void onInterstitialFailed(MoPubErrorCode errorCode) { failures.add(errorCode); }
        @Override public void onInterstitialShown() {}
        @Override public void onInterstitialDismissed() {}
        @Override public void onLeaveApplication() {}
    }

    @Test
    public void absentSdkFailsTheAdapterAtOnce() {
        Listener listener = new Listener();
        // The first class name exists on the test classpath and the second doesn't, so one missing
        // class is enough to make the check return false.
        assertFalse(AdNetworkSdkUtil.checkSdkAvailable(new Adapter(), listener,
                new String[] { "com.mopub.mobileads.MoPubView", "com.example.network.MissingSdk" }));
        // The listener must get exactly one failure, ADAPTER_NOT_FOUND.
        assertEquals("[ADAPTER_NOT_FOUND]", listener.failures.toString());

        // In this test environment the MoPub backend must report its SDK as available.
        assertTrue(AdManagerMopubBackend.isSdkAvailable());
    }
}
