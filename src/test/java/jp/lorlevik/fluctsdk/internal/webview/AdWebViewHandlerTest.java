/*
 * Drives AdWebViewHandler without a real page by feeding it URLs, load errors and viewability
 * updates directly. The handler reports through listener, which appends each callback to events.
 * The JavaScript it runs is captured by the logger into scripts. Each test therefore checks both
 * what the host hears and what the page is told. started() builds a handler on a fresh FrameLayout
 * at 320x50 and starts it in one step.
 */
package jp.lorlevik.fluctsdk.internal.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.internal.dlv.DlvParamsFactory;
import jp.lorlevik.fluctsdk.internal.webview.template.GroupTemplate;

@RunWith(RobolectricTestRunner.class)
public class AdWebViewHandlerTest {
    /**
     * Load errors end the load only when they concern this URL. The same errors on other URLs are
     * ignored.
     */
    private static final String SCRIPT_URL = "https://cdn.adscript.example/p.js";

    private final List<String> events = new ArrayList<>();
    private final List<String> scripts = new ArrayList<>();
    private Activity activity;

    private final Logger logger = new Logger() {
        @Override
        public void warn(@NonNull String tag, @NonNull String message) {
        }

        @Override
        public void debug(@NonNull String tag, @NonNull String message) {
            // evaluateScript logs every script it runs as "JS: `<script>`".
            if (message.startsWith("JS: `")) {
                // Drops the five-character prefix "JS: `" and the closing backtick, so "JS:
                // `f();`" becomes "f();".
                scripts.add(message.substring(5, message.length() - 1));
            }
        }

        @Override
        public void verbose(@NonNull String tag, @NonNull String message) {
        }

        @Override
        public void logThrowable(@NonNull String tag, @NonNull Throwable throwable) {
        }

        @Override
        public void logAt(@NonNull LogLevel level, @NonNull String tag, @NonNull String message) {
        }
    };

    private final AdWebViewHandler.Listener listener = new AdWebViewHandler.Listener() {
        @Override
        public void onVideo(@NonNull String videoUrl) {
            events.add("video:" + videoUrl);
        }

        @Override
        public void onLoaded() {
            events.add("loaded");
        }

        @Override
        public void onFailedToLoad(@NonNull LorlevikErrorCode error) {
            events.add(error.name());
        }

        @Override
        public void onDestroyed() {
            events.add("destroyed");
        }

        @Override
        public void onUrl(@NonNull Uri uri) {
            events.add("url:" + uri);
        }

        @Override
        public void onResult(boolean didCrash) {
            events.add("result:" + didCrash);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private AdWebViewHandler started() {
        AdWebViewHandler handler = create(new FrameLayout(activity));
        handler.start();
        return handler;
    }

    private AdWebViewHandler create(FrameLayout container) {
        return new AdWebViewHandler(container, new DlvParamsFactory(container, logger).createParams(null, false),
                "g", "u", 320, 50, listener, logger, new GroupTemplate());
    }

    private void url(AdWebViewHandler handler, String url) {
        handler.handleUrl(Uri.parse(url));
    }

    @Test
    public void routesUrlsBySchemeAndCompletesMraidCalls() {
        AdWebViewHandler handler = started();
        // An unknown lorlevik host, an opaque foo: URI and playVideo without a url are all
        // ignored, not even acknowledged to the page.
        url(handler, "lorlevik://unknown");
        url(handler, "foo:bar");
        url(handler, "mraid://playVideo");
        assertEquals(List.of(), events);
        assertEquals(List.of(), scripts);

        // The scheme matches regardless of case, and the url parameter is percent-decoded before
        // it reaches onUrl or onVideo.
        url(handler, "MRAID://open?url=https%3A%2F%2Flp.example%2Fa");
        url(handler, "mraid://playVideo?url=https%3A%2F%2Fv.example%2Fv.mp4");
        // Each handled mraid call is acknowledged with nativeCallComplete. Subscribing to "ready"
        // also fires the ready event right after, while an unknown event name is only
        // acknowledged.
        url(handler, "mraid://addEventListener?event=ready");
        url(handler, "mraid://addEventListener?event=bogus");
        // expand is acknowledged but reaches no listener method. A plain https URL goes straight
        // to onUrl with no script.
        url(handler, "mraid://expand");
        url(handler, "https://lp.example/b");
        assertEquals(List.of("url:https://lp.example/a", "video:https://v.example/v.mp4", "url:https://lp.example/b"), events);
        assertEquals(List.of(
                "window.mraidbridge.nativeCallComplete('open');",
                "window.mraidbridge.nativeCallComplete('playVideo');",
                "window.mraidbridge.nativeCallComplete('addEventListener');",
                "window.mraidbridge.notifyReadyEvent();",
                "window.mraidbridge.nativeCallComplete('addEventListener');",
                "window.mraidbridge.nativeCallComplete('expand');"), scripts);

        scripts.clear();
        // A succeeded report tells the listener it loaded and also sends the page a setEnv call.
        // Only that call's fixed prefix and suffix are checked.
        url(handler, "lorlevik://succeeded");
        assertEquals("loaded", events.get(events.size() - 1));
        assertTrue(scripts.toString(), scripts.stream().anyMatch(s ->
                s.startsWith("window.mraidbridge.setEnv('SDK','8.9.0','") && s.endsWith("',true,false);")));
    }

    @Test
    public void onlyScriptErrorsAndFailedReportsEndTheLoad() {
        AdWebViewHandler handler = started();
        // A network error or HTTP failure on another URL, and a 304 on the script URL, all leave
        // the load running.
        handler.handleReceivedError("https://other.example/x.js", WebViewClient.ERROR_TIMEOUT);
        handler.handleHttpError("https://other.example/x.js", 500);
        handler.handleHttpError(SCRIPT_URL, 304);
        assertEquals(List.of(), events);

        // Each failure below uses a new handler, since a failure destroys the handler and follows
        // its error with "destroyed". A host lookup error gives LOAD_FAILED, a null code UNKNOWN,
        // and a 404 BAD_REQUEST.
        started().handleReceivedError(SCRIPT_URL, WebViewClient.ERROR_HOST_LOOKUP);
        started().handleReceivedError(SCRIPT_URL, null);
        started().handleHttpError(SCRIPT_URL, 404);
        // The failed report's code is matched by name: no_ads, server_error and bad_request map to
        // their enums, and anything else maps to UNKNOWN.
        url(started(), "lorlevik://failed?code=no_ads");
        url(started(), "lorlevik://failed?code=server_error");
        url(started(), "lorlevik://failed?code=bad_request");
        url(started(), "lorlevik://failed?code=odd");
        assertEquals(List.of("LOAD_FAILED", "destroyed", "UNKNOWN", "destroyed", "BAD_REQUEST", "destroyed",
                "NO_ADS", "destroyed", "SERVER_ERROR", "destroyed", "BAD_REQUEST", "destroyed",
                "UNKNOWN", "destroyed"), events);

        assertEquals(LorlevikErrorCode.BAD_REQUEST, AdWebViewHandler.toWebErrorCode(WebViewClient.ERROR_BAD_URL));
        assertEquals(LorlevikErrorCode.LOAD_FAILED, AdWebViewHandler.toWebErrorCode(WebViewClient.ERROR_IO));
        assertEquals(LorlevikErrorCode.CONNECTION_TIMEOUT, AdWebViewHandler.toWebErrorCode(WebViewClient.ERROR_TIMEOUT));
        assertEquals(LorlevikErrorCode.UNKNOWN, AdWebViewHandler.toWebErrorCode(WebViewClient.ERROR_FILE));
        // 399 maps to null, which is why the 304 ended nothing. 400 gives BAD_REQUEST and 503
        // gives SERVER_ERROR.
        assertNull(AdWebViewHandler.toHttpErrorCode(399));
        assertEquals(LorlevikErrorCode.BAD_REQUEST, AdWebViewHandler.toHttpErrorCode(400));
        assertEquals(LorlevikErrorCode.SERVER_ERROR, AdWebViewHandler.toHttpErrorCode(503));
    }

    @Test
    public void viewabilityIsSentOnlyOnceListenedAndFollowsExposureRules() {
        AdWebViewHandler handler = started();
        // Nothing is sent until the page subscribes to the viewability events.
        handler.updateViewability(1F, false, true, false);
        assertEquals(List.of(), scripts);

        url(handler, "mraid://addEventListener?event=viewableChange");
        url(handler, "mraid://addEventListener?event=exposureChange");
        // Drops the two subscription acknowledgements so only viewability scripts remain.
        scripts.clear();
        // Every update sends both calls, even when nothing changed. 0.5 is viewable and 0.49 is
        // not. Exposure is the ratio as a rounded percent capped at 100, so 0.666 gives 67 and 1.2
        // gives 100.
        handler.updateViewability(0.5F, false, true, false);
        handler.updateViewability(0.49F, false, true, false);
        handler.updateViewability(0.666F, false, true, false);
        handler.updateViewability(1.2F, false, true, false);
        // Setting the second flag, clearing the third or setting the fourth each forces false and
        // 0, whatever the ratio.
        handler.updateViewability(1F, true, true, false);
        handler.updateViewability(1F, false, false, false);
        handler.updateViewability(1F, false, true, true);
        assertEquals(List.of(
                "window.mraidbridge.setIsViewable(true);", "window.mraidbridge.setExposure(50);",
                "window.mraidbridge.setIsViewable(false);", "window.mraidbridge.setExposure(49);",
                "window.mraidbridge.setIsViewable(true);", "window.mraidbridge.setExposure(67);",
                "window.mraidbridge.setIsViewable(true);", "window.mraidbridge.setExposure(100);",
                "window.mraidbridge.setIsViewable(false);", "window.mraidbridge.setExposure(0);",
                "window.mraidbridge.setIsViewable(false);", "window.mraidbridge.setExposure(0);",
                "window.mraidbridge.setIsViewable(false);", "window.mraidbridge.setExposure(0);"), scripts);
    }

    @Test
    public void viewTreeChangedFromOutsideThrowsAndDestroys() {
        // A container that already holds a child makes start throw and leaves the handler
        // destroyed.
        FrameLayout dirty = new FrameLayout(activity);
        dirty.addView(new View(activity));
        AdWebViewHandler notStarted = create(dirty);
        assertThrows(IllegalStateException.class, notStarted::start);
        assertEquals(AdWebViewHandler.State.DESTROYED, notStarted.state);

        AdWebViewHandler handler = started();
        // A view added behind the handler's back is caught by verifyViewTree, which destroys the
        // handler. One child is left in the container afterwards.
        handler.container.addView(new View(activity));
        assertThrows(IllegalStateException.class, handler::verifyViewTree);
        assertEquals(AdWebViewHandler.State.DESTROYED, handler.state);
        assertEquals(1, handler.container.getChildCount());
        // Each of the two handlers reports "destroyed" once.
        assertEquals(List.of("destroyed", "destroyed"), events);
    }
}
