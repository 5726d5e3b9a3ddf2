// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, 2.9-era API), which this build does not fetch: only the members this project calls.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

/** Reads media data from somewhere. */
public interface DataSource {

    /** Makes data sources. */
    interface Factory {
        DataSource createDataSource();
    }

    /** Opens the data at the given uri and returns its length in bytes; throws when it cannot be read. */
    long open(Uri uri) throws IOException;

    /** Closes what open opened; safe to call when nothing is open. */
    void close() throws IOException;
}
