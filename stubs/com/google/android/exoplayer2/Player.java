// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, 2.9-era API), which this build does not fetch: only the members this project calls.
package com.google.android.exoplayer2;

/** A media player whose state changes are reported to event listeners. */
public interface Player {
    /** Nothing prepared, or preparing failed. */
    int STATE_IDLE = 1;
    /** Preparing; not yet able to play. */
    int STATE_BUFFERING = 2;
    /** Able to play from the current position. */
    int STATE_READY = 3;
    /** Played to the end. */
    int STATE_ENDED = 4;

    /** Receives player events; every method does nothing unless overridden. */
    interface EventListener {
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }
    }

    /** Base class for listeners that override only some events. */
    abstract class DefaultEventListener implements EventListener {
    }

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    /** One of the STATE_ constants. */
    int getPlaybackState();

    /** Length of the media in milliseconds, 0 while unknown. */
    long getDuration();

    /** Playback position in milliseconds, never past the duration. */
    long getCurrentPosition();

    /** Stops playback for good; listeners are told nothing afterwards. */
    void release();
}
