// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, 2.9-era API), which this build does not fetch: only the members this project calls.
package com.google.android.exoplayer2.trackselection;

/** Chooses which tracks a player plays; the stand-in player has a single track, so nothing to choose. */
public abstract class TrackSelector {
}
