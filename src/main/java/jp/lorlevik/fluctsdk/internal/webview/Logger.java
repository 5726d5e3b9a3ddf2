/*
 * Defines the logging interface used by the web view code, with a severity enum whose priority
 * runs from VERBOSE (0) to ERROR (4). TaggedLogger compares these priorities to filter messages.
 */
package jp.lorlevik.fluctsdk.internal.webview;

import android.webkit.ConsoleMessage;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface Logger {
    void warn(@NonNull String tag, @NonNull String message);

    void debug(@NonNull String tag, @NonNull String message);

    void verbose(@NonNull String tag, @NonNull String message);

    void logThrowable(@NonNull String tag, @NonNull Throwable throwable);

    void logAt(@NonNull LogLevel level, @NonNull String tag, @NonNull String message);

    enum LogLevel {
        VERBOSE("verbose", 0),
        DEBUG("debug", 1),
        INFO("info", 2),
        WARN("warn", 3),
        ERROR("error", 4);

        /**
         * TIP and LOG, as well as a null level, become VERBOSE, while DEBUG, WARNING and ERROR map
         * to their namesakes. Any other value throws.
         */
        public static LogLevel fromConsoleLevel(ConsoleMessage.MessageLevel consoleLevel) {
            if (consoleLevel == null) {
                return VERBOSE;
            }
            switch (consoleLevel) {
                case TIP:
                case LOG:
                    return VERBOSE;
                case DEBUG:
                    return DEBUG;
                case WARNING:
                    return WARN;
                case ERROR:
                    return ERROR;
                default:
                    throw new IllegalArgumentException();
            }
        }

        /**
         * Higher means more severe, and filtering compares these numbers, not the enum order.
         */
        final public int priority;

        LogLevel(String label, int priority) {
            this.priority = priority;
        }
    }
}
