package jp.lorlevik.fluctsdk.internal.util;

import androidx.annotation.Nullable;

public final class NumberParser {
    private NumberParser() {
    }

    /**
     * Null for null or text that is not a number.
     */
    @Nullable
    public static Double parseDouble(@Nullable String value) {
        if (value == null) {
            return null;
        }
        try {
            // Whitespace around the text is trimmed. Java forms such as "NaN", "Infinity" or "1d"
            // count as numbers.
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
