package jp.lorlevik.fluctsdk.internal.viewability;

import androidx.annotation.RestrictTo;

/**
 * A screen size in pixels.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AdResponse {
    public final int width;
    public final int height;

    public AdResponse(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
