// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, 2.9-era API), which this build does not fetch: only the members this project calls.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/** Makes data sources that read local files, given as "file://" uris or plain paths. */
public final class FileDataSourceFactory implements DataSource.Factory {

    public FileDataSourceFactory() {
    }

    @Override
    public DataSource createDataSource() {
        return new FileDataSource();
    }

    private static final class FileDataSource implements DataSource {
        private FileInputStream stream;

        @Override
        public long open(Uri uri) throws IOException {
            close();
            String scheme = uri.getScheme();
            if (scheme != null && !"file".equals(scheme)) {
                throw new FileNotFoundException("Not a local file: " + uri);
            }
            String path = uri.getPath();
            if (path == null || path.isEmpty()) {
                throw new FileNotFoundException("No file path in " + uri);
            }
            File file = new File(path);
            if (!file.isFile()) {
                throw new FileNotFoundException("No such file: " + path);
            }
            // Opening the stream is what proves the file is readable.
            stream = new FileInputStream(file);
            return file.length();
        }

        @Override
        public void close() throws IOException {
            if (stream != null) {
                FileInputStream toClose = stream;
                stream = null;
                toClose.close();
            }
        }
    }
}
