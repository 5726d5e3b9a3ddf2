package jp.lorlevik.fluctsdk.internal;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Finds the Activity that hosts a view.
 */
public final class ActivityFinder {
    private ActivityFinder() {
    }

    /**
     * Unwraps the view's context through ContextWrapper until an Activity is found; null when
     * there is none (e.g. an application context).
     */
    @Nullable
    public static Activity findActivity(@NonNull View view) {
        Context context = view.getContext();
        // Activity is itself a ContextWrapper, so it is caught inside the loop. A non-wrapper
        // context or a null base context ends the loop with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
