/*
 * Checks that TaskOnInstallation runs a task only the first time its key is seen in the given
 * preferences: a repeated call with the same key is skipped, while a different key still runs
 * once.
 */
package com.velvanor.android.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskOnInstallationTest {
    @Test
    public void runsEachTaskOncePerInstall() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("tasks", Context.MODE_PRIVATE);
        // One counter per key: index 0 for "copyDefaults" and index 1 for "other".
        final int[] runs = new int[2];
        for (int i = 0; i < 2; i++) {
            TaskOnInstallation.performTaskOnFirstInstallation(prefs, "copyDefaults", new Runnable() {
                public void run() { runs[0]++; }
            });
        }
        TaskOnInstallation.performTaskOnFirstInstallation(prefs, "other", new Runnable() {
            public void run() { runs[1]++; }
        });
        // Two calls with the same key ran the task once.
        assertEquals(1, runs[0]);
        assertEquals(1, runs[1]);
    }
}
