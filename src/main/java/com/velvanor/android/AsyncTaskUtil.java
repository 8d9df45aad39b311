/*
 * Runs an AsyncTask on the given executor from Honeycomb onward; with a null executor or an older
 * platform it falls back to execute(), which uses the platform's default executor.
 */
package com.velvanor.android;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executor;

public class AsyncTaskUtil {

    public static
    <A> AsyncTask<A, ?, ?> execute(Executor executor, AsyncTask<A, ?, ?> task, A... args) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && executor != null) {
            return task.executeOnExecutor(executor, args);
        } else {
            return task.execute(args);
        }
    }

}
