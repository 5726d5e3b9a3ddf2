package jp.lorlevik.fluctsdk.internal.viewability;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewabilityCalculatorTest {

    /**
     * Overriding both getters feeds rectangles in directly. The view and ViewHolder still supply
     * the content view.
     */
    private static float ratio(View view, final ScreenRect viewRect, final ScreenSize screen) {
        return new ViewabilityCalculator(view, new ViewHolder(view)) {
            @NonNull
            @Override
            public ScreenRect getViewRect() {
                return viewRect;
            }

            @Override
            public ScreenSize getScreenSize() {
                return screen;
            }
        }.getViewableRatio();
    }

    @Test
    public void ratioIsVisibleShareOfViewWithinContentTrimmedToScreen() {
        // setup() lays the activity out, so the content view has a measured size and position.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View content = activity.findViewById(android.R.id.content);
        int[] xy = new int[2];
        content.getLocationOnScreen(xy);
        int bottom = xy[1] + content.getMeasuredHeight();
        // The screen ends exactly at the content's edges, so it trims nothing unless made smaller.
        ScreenSize screen = new ScreenSize(xy[0] + content.getMeasuredWidth(), bottom);
        View view = new View(activity);

        // A 100x50 view whose lower 30 rows hang below the content shows 100x20: 0.4.
        ScreenRect hanging = new ScreenRect(xy[0], bottom - 20, xy[0] + 100, bottom + 30);
        assertEquals(0.4F, ratio(view, hanging, screen), 0.0001F);
        // A screen shorter than the content trims it: 100x10 shows.
        assertEquals(0.2F, ratio(view, hanging, new ScreenSize(screen.width, bottom - 10)), 0.0001F);
        // Entirely below the content: nothing shows, never a negative ratio.
        ScreenRect below = new ScreenRect(xy[0], bottom + 10, xy[0] + 100, bottom + 60);
        assertEquals(0F, ratio(view, below, screen), 0F);
        // Wholly above and left of the content, or not measured yet: 0.
        ScreenRect aboveLeft = new ScreenRect(xy[0] - 200, xy[1] - 200, xy[0] - 100, xy[1] - 150);
        assertEquals(0F, ratio(view, aboveLeft, screen), 0F);
        // A zero-area rect gives 0, never NaN.
        assertEquals(0F, ratio(view, new ScreenRect(xy[0], xy[1], xy[0], xy[1]), screen), 0F);
        // No screen size, or no Activity (hence no content view): 0.
        assertEquals(0F, ratio(view, hanging, null), 0F);
        View detached = new View(RuntimeEnvironment.getApplication());
        assertEquals(0F, ratio(detached, hanging, screen), 0F);
    }
}
