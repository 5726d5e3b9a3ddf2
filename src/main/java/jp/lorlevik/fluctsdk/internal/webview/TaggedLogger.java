/*
 * Writes to Android Log, prefixing each message passed through format with its group and unit and
 * dropping messages below the configured level. The default constructor picks DEBUG when DebugMode
 * reports debug enabled and WARN otherwise. logAt sends a level chosen at runtime to the matching
 * method.
 */
package jp.lorlevik.fluctsdk.internal.webview;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.Locale;

/**
 * Log wrapper for internal use of the SDK.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class TaggedLogger implements Logger {
    /**
     * A message is written when this priority is at most the message's. With WARN (3), for
     * example, debug (1) is dropped while warn (3) and error (4) pass.
     */
    public final LogLevel level;
    public final String group;
    public final String unit;

    public TaggedLogger(@NonNull String group, @NonNull String unit) {
        this(
                DebugMode.isDebugEnabled() ? LogLevel.DEBUG :  LogLevel.WARN,
                group,
                unit);
    }

    public TaggedLogger(LogLevel level, @NonNull String group, @NonNull String unit) {
        this.level = level;
        this.group = group;
        this.unit = unit;
    }

    /**
     * For example, group ads, unit banner and message hi give "[G: ads, U: banner] hi".
     */
    public final String format(String message) {
        return String.format(Locale.ROOT, "[G: %s, U: %s] %s", group, unit, message);
    }

    @Override
    public void warn(String tag, String message) {
        if (level.priority <= LogLevel.WARN.priority) {
            Log.w(tag, format(message));
        }
    }

    @Override
    public void debug(String tag, String message) {
        if (level.priority <= LogLevel.DEBUG.priority) {
            Log.d(tag, format(message));
        }
    }

    /**
     * error and info are not part of Logger, so callers reach them through logAt or a TaggedLogger
     * reference.
     */
    public void error(String tag, String message) {
        if (level.priority <= LogLevel.ERROR.priority) {
            Log.e(tag, format(message));
        }
    }

    public void info(String tag, String message) {
        if (level.priority <= LogLevel.INFO.priority) {
            Log.i(tag, format(message));
        }
    }

    @Override
    public void verbose(String tag, String message) {
        if (level.priority <= LogLevel.VERBOSE.priority) {
            Log.v(tag, format(message));
        }
    }

    /**
     * Filtered at the WARN threshold; only the opening marker carries the group and unit prefix.
     */
    @Override
    public void logThrowable(@NonNull String tag, @NonNull Throwable throwable) {
        if (level.priority <= LogLevel.WARN.priority) {
            Log.w(tag, format("BEGIN STACKTRACE:"));
            Log.w(tag, throwable);
            Log.w(tag, "END STACKTRACE.");
        }
    }

    @Override
    public void logAt(@NonNull Logger.LogLevel level, @NonNull String tag, @NonNull String message) {
        switch (level) {
            case VERBOSE:
                verbose(tag, message);
                break;
            case DEBUG:
                debug(tag, message);
                break;
            case INFO:
                info(tag, message);
                break;
            case WARN:
                warn(tag, message);
                break;
            case ERROR:
                error(tag, message);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }
}
