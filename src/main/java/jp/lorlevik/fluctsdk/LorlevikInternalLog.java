package jp.lorlevik.fluctsdk;

import android.util.Log;

import java.util.Locale;

/**
 * The SDK's own log; a message with arguments is formatted like String.format.
 */
public final class LorlevikInternalLog {
    private LorlevikInternalLog() {
    }

    public static void d(String tag, String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public static void w(String tag, String message, Object... args) {
        Log.w(tag, format(message, args));
    }

    private static String format(String message, Object[] args) {
        // With no arguments the message is logged as is, so a '%' in it needs no escaping.
        // Locale.ROOT keeps number formatting independent of the device locale.
        return args.length == 0 ? message : String.format(Locale.ROOT, message, args);
    }
}
