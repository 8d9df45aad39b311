/*
 * Unit checks for three helpers. AppEnvironmentUtil reads typed values from the app's XML
 * configuration for the default or a named environment. ApplicationLauncher finds another
 * package's launcher activities and builds the intent that starts one. AsyncTaskUtil hands a task
 * to a caller-supplied executor.
 */
package com.velvanor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;

import com.crawlbuzz.mplay.android.R;

import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void readsEnvironmentWithIncludes() throws Exception {
        // With no environment named, the reader picks debug. Each typed getter returns the parsed
        // value, and its second argument comes back when the key is absent, as "missing" shows.
        AppEnvironmentUtil.Configuration config = AppEnvironmentUtil.readConfiguration(app.getResources().getXml(R.xml.app_config));
        assertEquals("debug", config.getEnvironment());
        assertEquals("127.0.0.1", config.getValueForKey("adHost"));
        assertTrue(config.getBooleanValueForKey("verbose", false));
        assertEquals(16, config.getIntValueForKey("retries", 0));
        assertEquals(1.5f, config.getFloatValueForKey("scale", 0), 0);
        assertEquals("x", config.getValueForKey("missing", "x"));

        // Naming common gives verbose a different value than the debug read did, so the chosen
        // environment decides which value is returned.
        AppEnvironmentUtil.Configuration common = AppEnvironmentUtil.readConfiguration(app.getResources().getXml(R.xml.app_config), "common");
        assertFalse(common.getBooleanValueForKey("verbose", true));
        try {
            // Reading release must end in AppEnvironmentUtil.Error; reaching fail means it was
            // accepted.
            AppEnvironmentUtil.readConfiguration(app.getResources().getXml(R.xml.app_config), "release");
            fail();
        } catch (AppEnvironmentUtil.Error expected) {
        }
    }

    @Test
    public void launcherFindsEveryLauncherActivityOfAPackage() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        for (String name : new String[] {"com.example.other.Main", "com.example.other.Second", "com.example.third.Main"}) {
            // The package is the name up to its last dot, so com.example.other.Main belongs to
            // com.example.other and com.example.third.Main to com.example.third.
            ComponentName component = new ComponentName(name.substring(0, name.lastIndexOf('.')), name);
            pm.addActivityIfNotPresent(component);
            pm.addIntentFilterForActivity(component, filter);
        }
        ApplicationLauncher launcher = new ApplicationLauncher(app, "com.example.other");
        List<ActivityInfo> all = launcher.findAll();
        // Two of the three registered activities are in com.example.other, so this count shows the
        // third package is left out. findFirst(1) caps the result at one.
        assertEquals(2, all.size());
        assertEquals(1, launcher.findFirst(1).size());

        Intent intent = ApplicationLauncher.createIntentToStartApplication(app, "com.example.other");
        assertEquals("com.example.other", intent.getComponent().getPackageName());
        // The intent's flags are exactly FLAG_ACTIVITY_NEW_TASK. A package with no launcher
        // activity yields null instead of an intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        assertNull(ApplicationLauncher.createIntentToStartApplication(app, "com.example.none"));
    }

    @Test
    public void asyncTaskRunsOnTheGivenExecutor() {
        final int[] ran = new int[1];
        Executor executor = command -> {
            ran[0]++;
            command.run();
        };
        AsyncTask<Integer, Void, Void> task = new AsyncTask<Integer, Void, Void>() {
            protected Void doInBackground(Integer... params) {
                ran[0] += params[0];
                return null;
            }
        };
        AsyncTaskUtil.execute(executor, task, 10);
        // The executor adds 1 when it receives the task, and doInBackground adds its parameter 10.
        // The total of 11 shows the executor was used exactly once, ran the work inline, and
        // passed the parameter through.
        assertEquals(11, ran[0]);
    }
}
