// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, 2.9-era API), which this build does not fetch: only the members this project calls.
package com.google.android.exoplayer2.source;

import android.os.Handler;

import java.io.IOException;

/** Media a player can prepare; reports load events to its event listeners. */
public interface MediaSource {

    /** Identifies one period of the media; the stand-in media has a single period. */
    final class MediaPeriodId {
        public MediaPeriodId() {
        }
    }

    /** The listener is called on the given handler's thread. */
    void addEventListener(Handler handler, MediaSourceEventListener eventListener);

    void removeEventListener(MediaSourceEventListener eventListener);

    /**
     * Called by the player when it prepares: reads the media and returns its size in bytes. A
     * failure is posted to every registered event listener as a load error and then thrown.
     */
    long load() throws IOException;
}
