/*
 * Holds an immutable rectangle as pixel edges. Width and height are plain edge differences: left
 * 10 and right 110 give width 100, and reversed edges give negative sizes.
 */
package jp.lorlevik.fluctsdk.internal.viewability;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ScreenRect {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public ScreenRect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getWidth() {
        return right - left;
    }

    public int getHeight() {
        return bottom - top;
    }
}
