// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, 2.9-era API), which this build does not fetch: only the members this project calls.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Media read from one uri through a data source. */
public final class ExtractorMediaSource implements MediaSource {

    /** Makes media sources that read through data sources of one factory. */
    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, dataSourceFactory);
        }
    }

    private static final class Registration {
        final Handler handler;
        final MediaSourceEventListener listener;

        Registration(Handler handler, MediaSourceEventListener listener) {
            this.handler = handler;
            this.listener = listener;
        }
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    private ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
        registrations.add(new Registration(handler, eventListener));
    }

    @Override
    public void removeEventListener(MediaSourceEventListener eventListener) {
        for (Registration registration : registrations) {
            if (registration.listener == eventListener) {
                registrations.remove(registration);
            }
        }
    }

    /**
     * ExoPlayer's MediaSource has no such method and loads media on a background loader thread;
     * this stub only opens the file, on the caller's thread, and returns its length.
     */
    @Override
    public long load() throws IOException {
        DataSource dataSource = dataSourceFactory.createDataSource();
        try {
            return dataSource.open(uri);
        } catch (IOException e) {
            postLoadError(e);
            throw e;
        } finally {
            dataSource.close();
        }
    }

    private void postLoadError(final IOException error) {
        final MediaSourceEventListener.LoadEventInfo info = new MediaSourceEventListener.LoadEventInfo(uri);
        final MediaSourceEventListener.MediaLoadData data = new MediaSourceEventListener.MediaLoadData();
        for (final Registration registration : registrations) {
            registration.handler.post(new Runnable() {
                @Override
                public void run() {
                    // A listener removed after the post is not called.
                    if (registrations.contains(registration)) {
                        // The stub passes windowIndex 0 and a null mediaPeriodId, whereas
                        // ExoPlayer passes the id of the period that failed to load.
                        registration.listener.onLoadError(0, null, info, data, error, false);
                    }
                }
            });
        }
    }
}
