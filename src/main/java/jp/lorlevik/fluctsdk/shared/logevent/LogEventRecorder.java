package jp.lorlevik.fluctsdk.shared.logevent;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import jp.lorlevik.fluctsdk.LorlevikInternalLog;

/**
 * Keeps the named log events of this process, oldest first; one per process.
 */
public class LogEventRecorder {
    public static final String TAG = "LogEventRecorder";

    private static LogEventRecorder instance;

    /**
     * Never trimmed: it holds every event recorded since the instance was made. Guarded by the
     * instance lock.
     */
    private final List<String> events = new ArrayList<>();

    private LogEventRecorder() {
    }

    /**
     * @param context not needed: the events are kept in memory
     */
    public static synchronized LogEventRecorder getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new LogEventRecorder();
        }
        return instance;
    }

    /**
     * Records the event as "name app=... device=..." with the provider's values.
     */
    public synchronized void record(@NonNull String name, @NonNull LogEventDataProvider provider) {
        // For example "bid_lost app=<package> device=<model>"; readers match on the leading name.
        String event = name + " app=" + provider.app + " device=" + provider.device;
        events.add(event);
        LorlevikInternalLog.d(TAG, event);
    }

    /**
     * A copy of the events recorded so far, oldest first.
     */
    @NonNull
    public synchronized List<String> getEvents() {
        // A copy, so a caller can iterate it while other threads keep recording.
        return new ArrayList<>(events);
    }
}
