/*
 * Names the two page-to-native outcome events, carried as the host of a lorlevik URI.
 */
package jp.lorlevik.fluctsdk.internal.webview;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

/**
 * Internal event type received from WebView.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public enum InternalEvent {
    SUCCEEDED("succeeded"),
    FAILED("failed");

    public final String value;

    InternalEvent(String value) {
        this.value = value;
    }

    /**
     * The match is exact, so null or an unknown string gives null.
     */
    @Nullable
    public static InternalEvent fromValue(@Nullable String value) {
        for (InternalEvent item : values()) {
            if (item.value.equals(value)) {
                return item;
            }
        }
        return null;
    }
}
