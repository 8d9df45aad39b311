/*
 * Checks that ComponentClassMap returns the class registered for an activity class, and that the
 * CCM shortcuts read and write the shared instance. The map is first given the application and a
 * package pattern. A setup helper then registers one mapping. The second test shows that mapping a
 * name to a class that is not an Activity is rejected with a RuntimeException.
 */
package com.velvanor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.velvanor.ad.PreplayDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ComponentClassMapTest {
    public static class OriginalActivity extends Activity {}
    public static class HiddenActivity extends Activity {}
    public static class NotAnActivity {}

    @Test
    public void resolvesMappedClassesAndFallsBackToManifestNames() throws Exception {
        ComponentClassMap map = new ComponentClassMap();
        map.setup(RuntimeEnvironment.getApplication(), new Pattern[] { Pattern.compile("com\\.velvanor\\..*") });
        // The helper prefixes the short binary name (with $ for the nested class), so
        // OriginalActivity becomes the key and HiddenActivity the class returned for it.
        CCM.newSetupHelper(map, "com.velvanor.android.app.").activity("ComponentClassMapTest$HiddenActivity", OriginalActivity.class);

        assertEquals(HiddenActivity.class, map.getActivityClass(OriginalActivity.class));
        // A class with no registration comes back as itself.
        assertEquals(PreplayDialogActivity.class, map.getActivityClass(PreplayDialogActivity.class));
        // The registered target is not a key itself, so looking it up gives null.
        assertNull(map.getActivityClass(HiddenActivity.class));
    }

    @Test
    public void ccmShortcutsUseTheSharedMapAndRejectNonActivities() {
        // CCM.map writes to the same shared map that CCM.activity reads, so the lookup sees the
        // new entry at once.
        CCM.map(OriginalActivity.class, HiddenActivity.class);
        assertEquals(HiddenActivity.class, CCM.activity(OriginalActivity.class));

        try {
            // The prefix here has no trailing dot, yet the message expected below holds the full
            // nested name, so the helper yields the same class name either way.
            CCM.newSetupHelper(ComponentClassMap.getInstance(), "com.velvanor.android.app")
                    .activity("ComponentClassMapTest$NotAnActivity", HiddenActivity.class);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Class is not a Activity: " + NotAnActivity.class.getName(), e.getMessage());
        }
        // The rejected registration leaves HiddenActivity with no entry, so it still resolves to
        // null.
        assertNull(CCM.activity(HiddenActivity.class));
    }
}
