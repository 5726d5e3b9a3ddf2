package jp.lorlevik.fluctsdk.shared.logevent;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

/**
 * The app and device values that every log event carries; one per process.
 */
public class LogEventDataProvider {

    private static LogEventDataProvider instance;

    /**
     * The app's package name.
     */
    @NonNull
    public final String app;
    /**
     * The device model.
     */
    @NonNull
    public final String device;

    private LogEventDataProvider(@NonNull String app, @NonNull String device) {
        this.app = app;
        this.device = device;
    }

    /**
     * Synchronized so that two threads cannot build two instances. Only the first caller's context
     * is read; later contexts are ignored.
     */
    public static synchronized LogEventDataProvider getInstance(@NonNull Context context) {
        if (instance == null) {
            // Package name and Build.MODEL are read once and kept for the life of the process.
            instance = new LogEventDataProvider(context.getPackageName(), Build.MODEL);
        }
        return instance;
    }
}
