/*
 * Holds a width and a height in pixels as read from display metrics, fixed once built.
 */
package jp.lorlevik.fluctsdk.internal.viewability;

import androidx.annotation.RestrictTo;

/**
 * A screen size in pixels.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ScreenSize {
    public final int width;
    public final int height;

    public ScreenSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
