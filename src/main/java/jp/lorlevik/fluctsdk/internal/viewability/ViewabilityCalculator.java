/*
 * Computes the fraction of a view that is visible by intersecting the view's on-screen rectangle
 * with the activity content area clipped to the screen. The activity is found from the view
 * through ActivityFinder. The content view is the android.R.id.content view in that activity
 * window's decor view, and screen size comes from the shared ViewHolder. Without a content view or
 * a screen size, the ratio is 0.
 */
package jp.lorlevik.fluctsdk.internal.viewability;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import jp.lorlevik.fluctsdk.internal.ActivityFinder;

/**
 * 1.ビューの矩形を計算
 * 2.画面の枠でトリミングしたContentビューの矩形を計算
 * 3.両者の共有領域からビューの表示割合を計算する
 */
public class ViewabilityCalculator {
    @NonNull
    public final View view;
    @NonNull
    public final ViewHolder viewHolder;

    public ViewabilityCalculator(@NonNull View view, @NonNull ViewHolder viewHolder) {
        this.view = view;
        this.viewHolder = viewHolder;
    }

    @NonNull
    public ScreenRect getViewRect() {
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        return new ScreenRect(
                xy[0],
                xy[1],
                xy[0] + view.getMeasuredWidth(),
                xy[1] + view.getMeasuredHeight()
        );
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
    public final Activity getActivity() {
        return ActivityFinder.findActivity(view);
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
    public ScreenSize getScreenSize() {
        return viewHolder.getScreenSize();
    }

    @Nullable
    public final ViewGroup getContentView() {
        View decorView = getDecorView();
        return decorView != null
                ? decorView.findViewById(android.R.id.content)
                : null;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public float getViewableRatio() {
        float ratio;
        ScreenSize screenSize = getScreenSize();
        View contentView = getContentView();
        if (screenSize == null || contentView == null) {
            ratio = 0;
        } else {
            // contentViewの現在地の左上原点で矩形を生成
            int[] xy = new int[2];
            contentView.getLocationOnScreen(xy);
            Rect rectContent = new Rect(
                    xy[0],
                    xy[1],
                    xy[0] + contentView.getMeasuredWidth(),
                    xy[1] + contentView.getMeasuredHeight()
            );
            // contentViewがスクリーンをはみ出している場合は矩形をトリミングする
            rectContent = new Rect(
                    rectContent.left < 0 ? 0 : rectContent.left,
                    rectContent.top < 0 ? 0 : rectContent.top,
                    rectContent.right > screenSize.width ? screenSize.width : rectContent.right,
                    rectContent.bottom > screenSize.height ? screenSize.height : rectContent.bottom
            );

            ScreenRect viewRect = getViewRect();
            // viewRectとrectContentの共有領域を算出
            Rect viewableRect = new Rect(
                    viewRect.left < rectContent.left ? rectContent.left : viewRect.left,
                    viewRect.top < rectContent.top ? rectContent.top : viewRect.top,
                    viewRect.right > rectContent.right ? rectContent.right : viewRect.right,
                    viewRect.bottom > rectContent.bottom ? rectContent.bottom : viewRect.bottom
            );
            // The denominator is the view's full measured area, so parts clipped away count as
            // hidden. For example, a 1080x400 view at y 1800, on a 1920-high screen with
            // full-screen content, overlaps 1080x120, giving 129600 / 432000 = 0.3.
            float adSize = viewRect.getWidth() * viewRect.getHeight();

            // An empty overlap, as for a view wholly outside the content or not measured yet, is 0.
            ratio = viewableRect.isEmpty() ? 0 : (viewableRect.width() * viewableRect.height()) / adSize;
        }

        return ratio;
    }
}
