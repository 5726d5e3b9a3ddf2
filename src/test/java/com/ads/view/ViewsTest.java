/*
 * Robolectric tests of the ad card WebView, the close button and the double-click listener. The
 * card helper attaches one CardWebView listener that writes each callback into the shared events
 * list as "loaded", "tapped" or "error" plus its argument. Each test then checks one ordered trace
 * against WebView shadow state and started intents.
 */
package com.ads.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private static final String END = "https://cards.example/end.html";
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    /**
     * The end card is a URL, the clickable and playable cards are HTML with base URLs, and the
     * privacy card is a URL with no base.
     */
    private final AdData data = new AdData(END, new AdData.Card("<p>click</p>", "https://base.example/"),
            new AdData.Card("<p>play</p>", "https://play.example/"), new AdData.Card("https://privacy.example/", null));

    @Test
    public void cardWebViewLoadsItsCardAndReportsPagesTapsAndErrors() {
        CardWebView view = card(CardWebView.CardType.END_CARD, AdData.ContentType.URL);
        view.loadCard();
        assertEquals(END, shadowOf(view).getLastLoadedUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageFinished(view, END);
        // A touch on a visible card reports a tap with no URL, which becomes the "tapped null"
        // entry.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // An ordinary https link is reported as a tap but returns false, so the WebView still
        // navigates to it.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://shop.example/"));
        // A load error reports the failing URL, not the card's URL.
        client.onReceivedError(view, -2, "failed", "https://cards.example/x");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network, loadCard reports an error for END instead of loading it.
        view.loadCard();
        assertEquals(Arrays.asList("loaded " + END, "tapped null", "tapped https://shop.example/",
                "error https://cards.example/x", "error " + END), events);
    }

    @Test
    public void eachCardTypeLoadsItsOwnCardAndOnlyPlayableKeepsItsBaseUrl() {
        CardWebView clickable = card(CardWebView.CardType.CLICKABLE_CARD, AdData.ContentType.HTML);
        clickable.loadCard();
        assertEquals("<p>click</p>", shadowOf(clickable).getLastLoadData().data);
        // The clickable card's base URL goes unused: the card is loaded through loadData, not
        // loadDataWithBaseURL.
        assertNull(shadowOf(clickable).getLastLoadDataWithBaseURL());
        CardWebView playable = card(CardWebView.CardType.PLAYABLE, AdData.ContentType.HTML);
        playable.loadCard();
        // Only the playable card is loaded with its own base URL.
        assertEquals("https://play.example/", shadowOf(playable).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("<p>play</p>", shadowOf(playable).getLastLoadDataWithBaseURL().data);
        CardWebView privacy = card(CardWebView.CardType.PRIVACY_CARD, AdData.ContentType.URL);
        privacy.loadCard();
        assertEquals("https://privacy.example/", shadowOf(privacy).getLastLoadedUrl());
    }

    @Test
    public void appLinksLeaveTheCardAndOnlyVisibleTouchesCountAsTaps() {
        CardWebView view = card(CardWebView.CardType.END_CARD, AdData.ContentType.URL);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A market link is taken over: true keeps the WebView from loading it, and an ACTION_VIEW
        // intent for the link is started with FLAG_ACTIVITY_NEW_TASK.
        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=app"));
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=app", market.getDataString());
        assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // A javascript: URL is left to the WebView.
        assertFalse(client.shouldOverrideUrlLoading(view, "javascript:void(0)"));
        view.setVisibility(View.INVISIBLE);
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Neither link above reported a tap, and a touch on an invisible card reports none.
        assertTrue(events.isEmpty());
        // A visible card with no listener takes the touch without failing.
        view.setListener(null);
        view.setVisibility(View.VISIBLE);
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void closeButtonSwapsItsImageAndMovesDown() {
        float density = context.getResources().getDisplayMetrics().density;
        CloseButton button = new CloseButton(context);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.getLayoutParams();
        // Width 20 dp and left margin 10 dp, truncated to whole pixels.
        assertEquals((int) (20 * density), params.width);
        assertEquals((int) (10 * density), params.leftMargin);
        Bitmap unchecked = bitmap(button);
        button.setChecked(true);
        assertTrue(button.isChecked());
        // Checking swaps in a new 10 dp bitmap. Unchecking restores the very same unchecked bitmap
        // object, so that bitmap is kept rather than rebuilt.
        assertNotSame(unchecked, bitmap(button));
        assertEquals((int) (10 * density), bitmap(button).getWidth());
        button.setChecked(false);
        assertSame(unchecked, bitmap(button));
        button.offsetTop(10);
        button.offsetTop(10);
        // The expected margin is 15 dp plus the two raw offsets of 10 px, e.g. 15 + 10 + 10 = 35
        // at density 1.
        assertEquals((int) (15 * density) + 20, params.topMargin);
        button.recycle();
        // After recycle the drawable holds no bitmap.
        assertNull(bitmap(button));
    }

    @Test
    public void doubleClickListenerTellsDoubleClicksBy300Ms() throws Exception {
        View view = new View(context);
        view.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                events.add("single");
            }

            @Override
            public void onDoubleClick(View v) {
                events.add("double");
            }
        });
        view.performClick();
        // A second click within 300 ms is a double click. The first click was already reported as
        // single rather than held back.
        view.performClick();
        // After a 300 ms sleep, the next click starts over as a single.
        Thread.sleep(300);
        view.performClick();
        assertEquals(Arrays.asList("single", "double", "single"), events);
    }

    private CardWebView card(CardWebView.CardType type, AdData.ContentType contentType) {
        CardWebView view = new CardWebView(context, data, type, contentType);
        view.setListener(new CardWebView.Listener() {
            @Override
            public void onError(String asset) {
                events.add("error " + asset);
            }

            @Override
            public void onLinkTapped(String url) {
                events.add("tapped " + url);
            }

            @Override
            public void onPageLoaded(String url) {
                events.add("loaded " + url);
            }
        });
        return view;
    }

    private static Bitmap bitmap(CloseButton button) {
        // Casts, so the button's drawable must be a BitmapDrawable.
        return ((BitmapDrawable) button.getDrawable()).getBitmap();
    }
}
