package jp.lorlevik.fluctsdk.internal.webview;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Converts between pixels and dp with the density of the given context's display.
 */
public class DimensionConverter {
    @NonNull
    public final Context context;

    public DimensionConverter(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Rounded to the nearest dp.
     */
    public int pxToDp(int px) {
        // At density 2.625, 100 px gives 38.1, so 38 dp.
        return Math.round(px / getDensity());
    }

    /**
     * A null width (no size given) fills the parent.
     */
    public int toViewWidth(@Nullable Integer widthInDp) {
        return toViewSize(widthInDp);
    }

    /**
     * A null height (no size given) fills the parent.
     */
    public int toViewHeight(@Nullable Integer heightInDp) {
        return toViewSize(heightInDp);
    }

    public final int toViewSize(@Nullable Integer dp) {
        if (dp == null) {
            // MATCH_PARENT is a negative sentinel, not a size; a dp of 0 gives 0 px, not
            // MATCH_PARENT.
            return FrameLayout.LayoutParams.MATCH_PARENT;
        }
        // At density 2.625, 50 dp gives 131.25, so 131 px; converting back gives 49.9, so 50 dp.
        return Math.round(dp * getDensity());
    }

    public final float getDensity() {
        // The density is read on each call, so it follows the context's current resources.
        return context.getResources().getDisplayMetrics().density;
    }
}
