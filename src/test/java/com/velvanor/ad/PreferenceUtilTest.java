/*
 * On a fresh application, checks that PreferenceUtil reports a first boot and an unlocked cache.
 * It then checks that the two setters flip both flags, so the getters read the new values back
 * through the same context.
 */
package com.velvanor.ad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilTest {
    @Test
    public void keepsFirstBootAndCacheLockFlags() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(PreferenceUtil.isFirstBoot(context));
        assertFalse(PreferenceUtil.isCacheLocked(context));

        PreferenceUtil.setFirstBoot(context, false);
        PreferenceUtil.setCacheLocked(context, true);
        assertFalse(PreferenceUtil.isFirstBoot(context));
        assertTrue(PreferenceUtil.isCacheLocked(context));
    }
}
