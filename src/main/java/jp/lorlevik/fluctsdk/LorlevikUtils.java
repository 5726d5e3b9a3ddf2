/*
 * Small static helpers: list concatenation, a window-attachment check and string joining.
 */
package jp.lorlevik.fluctsdk;

import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class LorlevikUtils {
    private LorlevikUtils() {
    }

    /**
     * One list holding the elements of all given lists in order; null lists are skipped.
     */
    @SafeVarargs
    public static <T> List<T> createList(List<? extends T>... lists) {
        // Makes a fresh ArrayList on each call, so callers can add to or remove from it without
        // changing the inputs; createList(a, null, b) with a=[1,2] and b=[3] gives [1,2,3].
        List<T> result = new ArrayList<>();
        for (List<? extends T> list : lists) {
            if (list != null) {
                result.addAll(list);
            }
        }
        return result;
    }

    public static boolean isDetached(View view) {
        return !view.isAttachedToWindow();
    }

    /**
     * The separator goes only between values: join(", ", [a, b]) gives "a, b", and an empty
     * collection gives an empty string.
     */
    public static String join(String separator, Collection<String> values) {
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(value);
        }
        return builder.toString();
    }
}
