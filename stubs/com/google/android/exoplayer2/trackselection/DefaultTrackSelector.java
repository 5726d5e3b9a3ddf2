// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, 2.9-era API), which this build does not fetch: only the members this project calls.
package com.google.android.exoplayer2.trackselection;

/** The track selector to use when nothing special is needed. */
public class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector() {
    }
}
