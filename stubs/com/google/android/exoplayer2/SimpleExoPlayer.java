// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, 2.9-era API), which this build does not fetch: only the members this project calls.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player for local media that plays nothing but keeps real state and time: prepare reads the
 * file, the position runs with the main looper's clock (SystemClock.uptimeMillis) while playing,
 * and the end is reported when the position reaches the duration. Listeners are called on the
 * main looper, always through a post. Use it on the main thread.
 */
public class SimpleExoPlayer implements Player {
    /** The duration is 1 ms per byte of the file, but at least MIN_DURATION_MS... */
    static final long MIN_DURATION_MS = 1000;
    /** ...and at most MAX_DURATION_MS. */
    static final long MAX_DURATION_MS = 30000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private float volume = 1f;
    private boolean released;
    private long durationMs;
    /** Position reached before the clock last started. */
    private long positionMs;
    /** Uptime at which the clock started, or -1 while it is stopped. */
    private long clockStartMs = -1;

    private final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            stopClock();
            positionMs = durationMs;
            changeState(STATE_ENDED);
        }
    };

    protected SimpleExoPlayer(Context context, TrackSelector trackSelector) {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        // Listeners hear nothing of this change, unlike the real player, which calls
        // onPlayerStateChanged with the new flag.
        this.playWhenReady = playWhenReady;
        if (released || playbackState != STATE_READY) {
            return;
        }
        if (playWhenReady) {
            startClock();
        } else {
            stopClock();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Reads the media at once. On failure the source reports the load error to its own listeners
     * and the player is left IDLE. On success the player goes BUFFERING, then READY.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (released) {
            throw new IllegalStateException("Player already released");
        }
        stopClock();
        handler.removeCallbacksAndMessages(null);
        if (resetPosition) {
            positionMs = 0;
        }
        long sizeBytes;
        try {
            sizeBytes = mediaSource.load();
        } catch (IOException e) {
            // Player listeners never get onPlayerError here, unlike the real player, which reports
            // a source failure through it.
            durationMs = 0;
            positionMs = 0;
            changeState(STATE_IDLE);
            return;
        }
        durationMs = Math.max(MIN_DURATION_MS, Math.min(MAX_DURATION_MS, sizeBytes));
        positionMs = Math.min(positionMs, durationMs);
        changeState(STATE_BUFFERING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                changeState(STATE_READY);
                if (playWhenReady) {
                    startClock();
                }
            }
        });
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public long getDuration() {
        // Gives 0 before a successful prepare; the real player gives C.TIME_UNSET while the
        // duration is unknown.
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs;
        if (clockStartMs >= 0) {
            position += SystemClock.uptimeMillis() - clockStartMs;
        }
        return Math.min(position, durationMs);
    }

    @Override
    public void release() {
        stopClock();
        released = true;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    private void startClock() {
        if (clockStartMs >= 0) {
            return;
        }
        clockStartMs = SystemClock.uptimeMillis();
        handler.postAtTime(endRunnable, clockStartMs + Math.max(0, durationMs - positionMs));
    }

    private void stopClock() {
        handler.removeCallbacks(endRunnable);
        if (clockStartMs < 0) {
            return;
        }
        positionMs = getCurrentPosition();
        clockStartMs = -1;
    }

    /** Sets the state and, if it changed, posts the change to the listeners. */
    private void changeState(final int newState) {
        if (playbackState == newState) {
            return;
        }
        playbackState = newState;
        final boolean reportedPlayWhenReady = playWhenReady;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                for (EventListener listener : listeners) {
                    listener.onPlayerStateChanged(reportedPlayWhenReady, newState);
                }
            }
        });
    }
}
