// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, 2.9-era API), which this build does not fetch: only the members this project calls.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.io.IOException;

/** Receives load events of a media source. */
public interface MediaSourceEventListener {

    /** What was being loaded. */
    final class LoadEventInfo {
        public final Uri uri;

        public LoadEventInfo(Uri uri) {
            this.uri = uri;
        }
    }

    /** What kind of media was being loaded; carries nothing here. */
    final class MediaLoadData {
        public MediaLoadData() {
        }
    }

    /** A load failed; mediaPeriodId is null when the failure is not tied to one period. */
    void onLoadError(int windowIndex,
                     MediaSource.MediaPeriodId mediaPeriodId,
                     LoadEventInfo loadEventInfo,
                     MediaLoadData mediaLoadData,
                     IOException error,
                     boolean wasCanceled);
}
