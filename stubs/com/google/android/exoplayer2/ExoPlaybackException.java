// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, 2.9-era API), which this build does not fetch: only the members this project calls.
package com.google.android.exoplayer2;

import java.io.IOException;

/** A playback failure, raised either by the media source or by a renderer. */
public final class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;

    /** TYPE_SOURCE or TYPE_RENDERER. */
    public final int type;

    private ExoPlaybackException(int type, String message, Throwable cause) {
        super(message, cause);
        this.type = type;
    }

    /** A failure to read the media; the message is the cause's message. */
    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause.getMessage(), cause);
    }

    /** A failure while rendering; the message is the cause's message. */
    public static ExoPlaybackException createForRenderer(Exception cause) {
        return new ExoPlaybackException(TYPE_RENDERER, cause.getMessage(), cause);
    }
}
