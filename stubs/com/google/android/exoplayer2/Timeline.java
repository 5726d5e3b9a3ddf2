// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, 2.9-era API), which this build does not fetch: only the members this project calls.
package com.google.android.exoplayer2;

/** The media structure a player reports; carries nothing here. */
public class Timeline {
}
