/*
 * Runs each task once per taskId key and marks it done only after run returns, so a task that
 * throws runs again next time.
 */
package com.velvanor.android.app;

import android.content.SharedPreferences;

/**
 * パッケージインストール後にまだ実行していないタスクを実行するヘルパー。
 */
public class TaskOnInstallation {

    public static void performTaskOnFirstInstallation(SharedPreferences pref, String taskId, Runnable runnable) {
        boolean performed = pref.getBoolean(taskId, false);
        if (!performed) {
            runnable.run();
            pref.edit().putBoolean(taskId, true).commit();
        }
    }
}
