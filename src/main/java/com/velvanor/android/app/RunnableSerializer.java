package com.velvanor.android.app;

import java.util.ArrayList;

/**
 * Runs pushed runnables one at a time in push order. A runnable stays current after run()
 * returns until next() is called with it, so every path that ends a dialog must call next() or
 * the queue stalls.
 */
public class RunnableSerializer {
    final ArrayList<Runnable> queue = new ArrayList<Runnable>();

    Runnable currentRunnable;

    public void push(Runnable runnable_) {
        queue.add(runnable_);
        kick();
    }

    /**
     * Ends the given runnable and starts the next one; a runnable that is not current (or null)
     * leaves the queue as it is.
     */
    public synchronized void next(Runnable runnable_) {
        if (runnable_ == null || runnable_ != currentRunnable) {
            return;
        }
        currentRunnable = null;
        kick();
    }

    private synchronized void kick() {
        if (currentRunnable != null) {
            return;
        }
        if (queue.isEmpty()) {
            return;
        }

        // Marked current before run(), so a push made during run() is queued instead of
        // running nested.
        currentRunnable = queue.remove(0);
        currentRunnable.run();
    }
}
