package jp.lorlevik.fluctsdk.internal.webview;

import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * Layout params of the ad WebView inside its container.
 */
public final class LayoutParamsFactory {
    private LayoutParamsFactory() {
    }

    /**
     * The size in pixels (or MATCH_PARENT), centered in the container.
     */
    @NonNull
    public static FrameLayout.LayoutParams create(int width, int height) {
        // MATCH_PARENT and other negative sizes pass through unchanged; centering only shows when
        // the view is smaller than its container.
        return new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
    }
}
