/*
 * Runs one GET through HttpURLConnection on a new thread for each execute call and hands the
 * result to the callback through a Handler on the main looper. The whole body is read into memory,
 * from the error stream when the status is 400 or more. The callback field is read only when the
 * result is posted, so it can still be set or cleared after execute, and when it is null the
 * result is dropped.
 */
package jp.lorlevik.fluctsdk.internal.http;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One GET request: it runs on a worker thread and reports on the main thread. A status of 400 or
 * more is a failure that still carries its response.
 */
public class RequestTask {
    public interface Callback {
        void onSuccess(Response response, Attempt attempt);

        void onFailure(@Nullable Response response, @Nullable Exception e, Attempt attempt);
    }

    /**
     * Which try at the URL gave the result; the first is 1.
     */
    public static final class Attempt {
        public final String url;
        public final int number;

        Attempt(String url, int number) {
            this.url = url;
            this.number = number;
        }
    }

    /**
     * Applied separately to connecting and to reading.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    @NonNull
    public final String url;
    @Nullable
    private Callback callback;

    public RequestTask(@NonNull String url) {
        this.url = url;
    }

    public void setCallback(@Nullable Callback callback) {
        this.callback = callback;
    }

    public void execute() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Always number 1, because execute makes a single try.
        final Attempt attempt = new Attempt(url, 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                Exception error = null;
                // A malformed URL is also an IOException, so it reaches onFailure with a null
                // response.
                try {
                    response = get();
                } catch (IOException e) {
                    error = e;
                }
                final Response result = response;
                final Exception exception = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        // A status of 400 or more goes to onFailure with its response and a null
                        // exception; an IOException goes there with a null response.
                        if (result != null && result.statusCode < 400) {
                            callback.onSuccess(result, attempt);
                        } else {
                            callback.onFailure(result, exception, attempt);
                        }
                    }
                });
            }
        }, "LorlevikRequestTask").start();
    }

    @NonNull
    private Response get() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try {
            int status = connection.getResponseCode();
            // getErrorStream may return null, which the check below turns into an empty body.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        body.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                }
            }
            return new Response(status, body.toByteArray());
        } finally {
            // Runs after the body is read or reading fails, so the connection is released on both
            // paths.
            connection.disconnect();
        }
    }
}
