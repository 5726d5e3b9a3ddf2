/*
 * Turns a polled playback position into VAST progress callbacks. start posts a tick on the
 * dispatcher; the tick reads the player's position, runs check, and posts itself again every
 * INTERVAL_MS until complete has fired, while stop cancels it. firedStage records how far the
 * fixed events have got, so each fires once and in order, and custom offsets are kept sorted and
 * removed as they fire. An offset added below the current position fires on the next tick.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Polls the playback position while started and reports the VAST progress events: start, the
 * quartiles, complete and custom offsets, each once. Polling ends by itself at complete.
 */
class VastProgressTracker {
    /**
     * Events can fire up to this late; at 100 ms a ten-second video is polled about 100 times.
     */
    static final long INTERVAL_MS = 100;

    interface Listener {
        void videoViewStarted();

        void videoViewReachedFirstQuartile();

        void videoViewReachedMidpoint();

        void videoViewReachedThirdQuartile();

        void videoViewReachedComplete();

        void videoViewReachedProgressOffset(List<String> urls);
    }

    interface VideoPlayer {
        long getCurrentPosition();
    }

    private static final class CustomProgress {
        final int offsetMs;
        final String url;

        CustomProgress(int offsetMs, String url) {
            this.offsetMs = offsetMs;
            this.url = url;
        }
    }

    private final Listener listener;
    private final VideoPlayer player;
    private final HandlerDispatcher dispatcher;
    /**
     * Quartile points come from integer division: for 10,002 ms the first quartile is at 2500, the
     * midpoint at 5001 and the third quartile at 30006 / 4 = 7501.
     */
    private final long durationMs;
    /**
     * Not yet fired, ordered by offset.
     */
    private final List<CustomProgress> customProgresses = new ArrayList<>();
    /**
     * 0: nothing fired, 1: start, 2-4: the quartiles, 5: complete.
     */
    private int firedStage;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            check(player.getCurrentPosition());
            // Offsets past the end can never be reached, so complete ends the polling.
            if (firedStage < 5) {
                dispatcher.postDelayed(this, INTERVAL_MS);
            }
        }
    };

    VastProgressTracker(@NonNull Listener listener,
                        @NonNull VideoPlayer player,
                        @NonNull HandlerDispatcher dispatcher,
                        long durationMs) {
        this.listener = listener;
        this.player = player;
        this.dispatcher = dispatcher;
        this.durationMs = durationMs;
    }

    void addCustomProgress(int offsetMs, @NonNull String url) {
        // The list is sorted again on each add so check can take from the front; Collections.sort
        // is stable, so equal offsets keep the order they were added in.
        customProgresses.add(new CustomProgress(offsetMs, url));
        Collections.sort(customProgresses, new Comparator<CustomProgress>() {
            @Override
            public int compare(CustomProgress a, CustomProgress b) {
                return Integer.compare(a.offsetMs, b.offsetMs);
            }
        });
    }

    /**
     * Starts polling at once; starting again after stop resumes without firing anything twice.
     */
    void start() {
        // Cancelling first keeps a second start from leaving two ticks queued, which would poll
        // twice per interval.
        dispatcher.cancel(tick);
        dispatcher.post(tick);
    }

    void stop() {
        dispatcher.cancel(tick);
    }

    private void check(long positionMs) {
        // Start fires on the first tick whatever the position is.
        if (firedStage < 1) {
            firedStage = 1;
            listener.videoViewStarted();
        }
        // Several stages can fire in one tick: a first poll at 8000 of 10000 ms fires start and
        // all three quartiles, in order.
        if (firedStage < 2 && positionMs >= durationMs / 4) {
            firedStage = 2;
            listener.videoViewReachedFirstQuartile();
        }
        if (firedStage < 3 && positionMs >= durationMs / 2) {
            firedStage = 3;
            listener.videoViewReachedMidpoint();
        }
        if (firedStage < 4 && positionMs >= durationMs * 3 / 4) {
            firedStage = 4;
            listener.videoViewReachedThirdQuartile();
        }
        List<String> urls = new ArrayList<>();
        // Every due offset is taken in one pass, so they reach the listener as one list; for
        // example, offsets 1000 and 1500 fire together when a tick reads 1600.
        while (!customProgresses.isEmpty() && customProgresses.get(0).offsetMs <= positionMs) {
            urls.add(customProgresses.remove(0).url);
        }
        if (!urls.isEmpty()) {
            listener.videoViewReachedProgressOffset(urls);
        }
        // Checked after the custom offsets, so offsets at or below the duration are reported
        // before complete; with a duration of 0, every stage fires on the first tick.
        if (firedStage < 5 && positionMs >= durationMs) {
            firedStage = 5;
            listener.videoViewReachedComplete();
        }
    }
}
