package jp.lorlevik.fluctsdk.fullscreenads.internal;

import android.os.Handler;

import androidx.annotation.NonNull;

/**
 * Runs tasks on one Handler's thread.
 */
class HandlerDispatcher {
    private final Handler handler;

    HandlerDispatcher(@NonNull Handler handler) {
        this.handler = handler;
    }

    void post(@NonNull Runnable task) {
        // Queued behind tasks already pending, even when called on the handler's own thread.
        handler.post(task);
    }

    void postDelayed(@NonNull Runnable task, long delayMs) {
        // The delay is counted in uptime, so time the device spends asleep does not count.
        handler.postDelayed(task, delayMs);
    }

    /**
     * Drops every pending run of the task.
     */
    void cancel(@NonNull Runnable task) {
        // Matched by identity. A run already in progress is not stopped.
        handler.removeCallbacks(task);
    }
}
