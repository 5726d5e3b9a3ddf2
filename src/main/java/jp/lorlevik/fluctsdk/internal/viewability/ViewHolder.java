package jp.lorlevik.fluctsdk.internal.viewability;

import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Reads the screen size through the given view.
 */
public class ViewHolder {
    @NonNull
    public final View view;

    public ViewHolder(@NonNull View view) {
        this.view = view;
    }

    /**
     * The size of the view's display in pixels, or null when the view has no display metrics.
     */
    @Nullable
    public ScreenSize getScreenSize() {
        // The size is the whole display's through the view's resources, in the current
        // orientation, not the view's own bounds.
        DisplayMetrics metrics = view.getResources() != null ? view.getResources().getDisplayMetrics() : null;
        if (metrics == null) {
            return null;
        }
        return new ScreenSize(metrics.widthPixels, metrics.heightPixels);
    }
}
