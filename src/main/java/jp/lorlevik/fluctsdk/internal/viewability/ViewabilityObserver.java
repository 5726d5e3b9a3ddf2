/*
 * Tracks how visible a view is and tells a listener whenever the ratio, background, shown or
 * detached state differs from the previous check. Checks run on each draw of the activity's decor
 * view, on resume and pause of the view's own activity, and on reset. startObserving registers the
 * draw listener and application-wide lifecycle callbacks. They are removed again through
 * stopObserving when that activity is destroyed. The last-seen values are state shared by all
 * these triggers and decide whether a callback fires.
 */
package jp.lorlevik.fluctsdk.internal.viewability;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import jp.lorlevik.fluctsdk.LorlevikUtils;
import jp.lorlevik.fluctsdk.internal.ActivityFinder;

public class ViewabilityObserver {

    /**
     * May be null; checks still run and record state without it.
     */
    @Nullable
    public ViewabilityListener listener;
    @NonNull
    public final View view;
    /**
     * All four last-seen values are null before the first check and after reset, which makes the
     * next check notify.
     */
    @Nullable
    public Float lastRatio;
    @Nullable
    public Boolean lastIsBackground;
    @Nullable
    public Boolean lastIsShown;
    @Nullable
    public Boolean lastIsDetached;
    @NonNull
    public final ViewabilityCalculator calculator;

    public ViewabilityObserver(@NonNull View view) {
        this(view, new ViewHolder(view));
    }

    public ViewabilityObserver(@NonNull View view, @NonNull ViewHolder viewHolder) {
        this.view = view;
        calculator = new ViewabilityCalculator(view, viewHolder);
    }

    public final ViewTreeObserver.OnDrawListener drawListener = new ViewTreeObserver.OnDrawListener() {
        @Override
        public void onDraw() {
            updateState(null);
        }
    };

    public final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // NOP
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // NOP
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Callbacks arrive for every activity in the application, so each compares identity
            // with the view's current activity and ignores the rest.
            if (getActivity() == activity) {
                updateState(false);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (getActivity() == activity) {
                updateState(true);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // NOP
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // NOP
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (getActivity() == activity) {
                stopObserving();
            }
        }
    };

    public final void updateState(@Nullable Boolean isBackground) {
        // A non-null argument replaces the lifecycle query: resume passes false and pause passes
        // true.
        boolean isBg = isBackground != null ? isBackground : isBackground();
        boolean isShown = isShown();
        boolean isDetached = isDetached();
        float ratio = calculator.getViewableRatio();
        try {
            // Notifies only when a listener is set and at least one value differs from the last
            // check; ratios compare exactly, so any change at all counts.
            if (!(ObjectsCompat.equals(lastRatio, ratio)
                    && ObjectsCompat.equals(lastIsBackground, isBg)
                    && ObjectsCompat.equals(lastIsShown, isShown)
                    && ObjectsCompat.equals(lastIsDetached, isDetached))
                    && listener != null) {
                listener.onViewabilityChanged(ratio, isBg, isShown, isDetached);
            }
        } finally {
            // Runs in finally, so the new values are recorded even if the listener throws, and the
            // same state is not reported twice; the exception still propagates.
            lastRatio = ratio;
            lastIsBackground = isBg;
            lastIsShown = isShown;
            lastIsDetached = isDetached;
        }
    }

    public final boolean isDetached() {
        return LorlevikUtils.isDetached(view);
    }

    public final boolean isShown() {
        return view.isShown();
    }

    public final boolean isBackground() {
        Activity activity = getActivity();
        // Only a FragmentActivity's lifecycle is consulted, and any other activity, or none,
        // counts as foreground. A state below RESUMED, such as STARTED, counts as background.
        boolean isBackground = false;
        if (activity instanceof FragmentActivity) {
            Lifecycle.State currentState =
                    ((FragmentActivity) activity).getLifecycle().getCurrentState();
            isBackground = !currentState.isAtLeast(Lifecycle.State.RESUMED);
        }
        return isBackground;
    }

    @Nullable
    public final Activity getActivity() {
        return ActivityFinder.findActivity(view);
    }

    public void reset() {
        lastRatio = null;
        lastIsBackground = null;
        lastIsShown = null;
        lastIsDetached = null;
        // 判定を過去値リセットをしたあとに強制実行
        updateState(null);
    }

    /**
     * Needs the view to reach an activity through ActivityFinder; without one, nothing is
     * registered and the result is false.
     */
    public boolean startObserving() {
        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        Application application = getApplication();
        boolean isStarted = false;
        if (viewTreeObserver != null && application != null) {
            viewTreeObserver.addOnDrawListener(drawListener);
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            isStarted = true;
        }
        return isStarted;
    }

    public boolean stopObserving() {
        // Looks the activity up again instead of storing it, so if the view can no longer reach
        // one, nothing is removed and the result is false.
        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        Application application = getApplication();
        boolean isStopped = false;
        if (viewTreeObserver != null && application != null) {
            viewTreeObserver.removeOnDrawListener(drawListener);
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            isStopped = true;
        }
        return isStopped;
    }

    @Nullable
    public final Window getWindow() {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        return activity.getWindow();
    }

    @Nullable
    public final View getDecorView() {
        Window window = getWindow();
        if (window == null) {
            return null;
        }
        return window.getDecorView();
    }

    @Nullable
    public final ViewTreeObserver getViewTreeObserver() {
        View decorView = getDecorView();
        return decorView != null
                ? decorView.getViewTreeObserver()
                : null;
    }

    @Nullable
    public final Application getApplication() {
        Activity activity = getActivity();
        return activity != null
                ? activity.getApplication()
                : null;
    }

    public void setListener(@Nullable ViewabilityListener listener) {
        this.listener = listener;
    }

    @Nullable
    public ScreenSize getScreenSize() {
        return calculator.getScreenSize();
    }

    public interface ViewabilityListener {
        void onViewabilityChanged(
                float viewablePercentage, boolean isAppInBackground,
                boolean isShown, boolean isDetached);
    }
}
