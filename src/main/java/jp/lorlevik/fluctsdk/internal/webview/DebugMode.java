/*
 * Reports debug mode as off, so TaggedLogger's default constructor uses WARN.
 */
package jp.lorlevik.fluctsdk.internal.webview;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class DebugMode {
    public static boolean isDebugEnabled() {
        return false;
    }
}
