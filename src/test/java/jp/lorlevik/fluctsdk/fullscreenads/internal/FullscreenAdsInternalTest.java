/*
 * Exercises the full-screen video internals: the VAST progress tracker, the fragment delegate that
 * launches the player activity, the network's load and show paths, and the player activity itself.
 * record builds a dynamic proxy for a listener interface that writes each call into events, so
 * every test asserts one ordered list of callbacks. A local ad server supplies VAST documents and
 * logs requested paths. waitFor pumps the main looper until a condition holds or five seconds
 * pass.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.lorlevik.adserver.LocalAdServer;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoCustomEvent;
import jp.lorlevik.fluctsdk.shared.AdvertisingInfo;
import jp.lorlevik.fluctsdk.shared.PKV;
import jp.lorlevik.fluctsdk.shared.fragment.FragmentWrapper;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;

@RunWith(RobolectricTestRunner.class)
public class FullscreenAdsInternalTest {
    private final List<String> events = new ArrayList<>();
    private LocalAdServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = LocalAdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void progressTrackerFiresEachEventOnceInOrder() {
        // A one-element array lets the lambda below read a position the test moves by hand.
        final long[] position = {0};
        // The last argument is the duration: at position 300 only the first quartile has passed,
        // and at 1000 all of them have.
        VastProgressTracker tracker = new VastProgressTracker(record(VastProgressTracker.Listener.class),
                () -> position[0], new HandlerDispatcher(new Handler(getMainLooper())), 1000);
        tracker.addCustomProgress(600, "b");
        tracker.addCustomProgress(300, "a");
        // This offset lies beyond the duration, so it never fires, not even after completion.
        tracker.addCustomProgress(2000, "late");
        tracker.start();
        shadowOf(getMainLooper()).idle();
        position[0] = 300;
        // Advancing the clock lets the next scheduled check read the new position. At 300 it
        // reports the first quartile and then offset "a".
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        position[0] = 1000;
        // One check at 1000 reports the midpoint, the third quartile, offset "b" and completion
        // together, with fixed quartiles ahead of custom offsets. The extra second afterwards
        // shows that nothing repeats.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(Arrays.asList("videoViewStarted", "videoViewReachedFirstQuartile",
                "videoViewReachedProgressOffset [a]", "videoViewReachedMidpoint", "videoViewReachedThirdQuartile",
                "videoViewReachedProgressOffset [b]", "videoViewReachedComplete"), events);
    }

    @Test
    public void delegateStartsTheActivityOnceAndReportsOnlyAnOkResultAsClose() {
        // A stub fragment that hands out the test activity and records the request code instead of
        // starting anything.
        FragmentWrapper<?> self = new FragmentWrapper<Object>(new Object()) {
            public Activity getActivity() { return activity; }
            public Context getContext() { return activity; }
            public void startActivityForResult(Intent intent, int requestCode) { events.add("start " + requestCode); }
        };
        LorlevikRewardedVideoLorlevikEventBus.Subscriber subscriber = record(LorlevikRewardedVideoLorlevikEventBus.Subscriber.class);
        FullscreenVideoFragmentDelegate delegate = new FullscreenVideoFragmentDelegate(self, null, "g", "u", subscriber);
        assertTrue(delegate.onResumeTryStartingActivity());
        // The activity starts only once. The started flag survives onSaveInstanceState, so a
        // delegate rebuilt from that state does not start it again.
        assertFalse(delegate.onResumeTryStartingActivity());
        Bundle state = new Bundle();
        delegate.onSaveInstanceState(state);
        assertFalse(new FullscreenVideoFragmentDelegate(self, state, "g", "u", subscriber).onResumeTryStartingActivity());
        // Without a subscriber the delegate never starts the activity.
        assertFalse(new FullscreenVideoFragmentDelegate(self, null, "g", "u", null).onResumeTryStartingActivity());
        // A cancelled result and a result for another request code are both ignored. Only
        // RESULT_OK for the code used at start reports onClosed.
        delegate.onActivityResult(23724, Activity.RESULT_CANCELED, null);
        delegate.onActivityResult(1, Activity.RESULT_OK, null);
        delegate.onActivityResult(23724, Activity.RESULT_OK, null);

        assertEquals(Arrays.asList("start 23724", "onOpened", "onClosed"), events);
    }

    @Test
    public void networkLoadFailsOnMissingVastOrMediaFileAndShowNeedsALoad() throws Exception {
        String base = server.baseUrl();
        // The VAST names an MP4 the server does not serve. The first pass fails because the VAST
        // itself is missing, and the second because its media file cannot be fetched.
        server.put("/vast", "application/xml", "<VAST><Ad><InLine><Creatives><Creative><Linear><MediaFiles>"
                + "<MediaFile type=\"video/mp4\">" + base + "/gone.mp4</MediaFile></MediaFiles></Linear></Creative>"
                + "</Creatives></InLine></Ad></VAST>");
        for (String vastUrl : Arrays.asList(base + "/missing", base + "/vast")) {
            Map<String, String> params = new HashMap<>();
            params.put("vast_url", vastUrl);
            params.put(LorlevikRewardedVideoCustomEvent.KEY_GROUP_ID, "g");
            params.put(LorlevikRewardedVideoCustomEvent.KEY_UNIT_ID, "u");
            LorlevikRewardedVideoLorlevik network = new LorlevikRewardedVideoLorlevik(params, activity, false, false,
                    record(LorlevikRewardedVideoCustomEvent.Listener.class), null);
            // Calling show before load reports VIDEO_PLAY_FAILED on each pass.
            network.show(activity);
            network.load(params, activity);
            waitFor(() -> events.contains("onFailedToLoad LOAD_FAILED"));
            // Removing the load failure leaves only the play failures for the final check.
            events.remove("onFailedToLoad LOAD_FAILED");
        }
        assertEquals(Arrays.asList("onFailedToPlay VIDEO_PLAY_FAILED", "onFailedToPlay VIDEO_PLAY_FAILED"), events);
        // Proves that the load got as far as requesting the media file.
        assertTrue(server.requests().contains("/gone.mp4"));
    }

    @Test
    public void activityReportsPlayerFailureAndClosesOkOrLeavesWithoutAsset() throws Exception {
        VastAd vastAd = VastAd.parse("<VAST><Ad><InLine><Error>" + server.baseUrl() + "/err/[ERRORCODE]</Error>"
                + "<Creatives><Creative><Linear/></Creative></Creatives></InLine></Ad></VAST>");
        FullscreenVideoAssetHolder holder = FullscreenVideoAssetHolder.getInstance();
        holder.put("g", "x", vastAd, "file:///no/such.mp4", new LorlevikAdRequestTargeting(),
                new AdvertisingInfo(null, true), null, new PKV(Collections.emptyMap()), false);
        holder.put("g", "y", vastAd, "file:///no/such.mp4", new LorlevikAdRequestTargeting(),
                new AdvertisingInfo(null, true), null, new PKV(Collections.emptyMap()), false);
        // Taking y back at once leaves its activity with no asset.
        assertTrue(holder.getAndDelete("g", "y") != null);
        LorlevikRewardedVideoLorlevikEventBus.getInstance().subscribe("g", "x", record(LorlevikRewardedVideoLorlevikEventBus.Subscriber.class));
        LorlevikRewardedVideoLorlevikEventBus.getInstance().subscribe("g", "y", record(LorlevikRewardedVideoLorlevikEventBus.Subscriber.class));

        Activity failed = Robolectric.buildActivity(LorlevikFullscreenVideoActivity.class,
                LorlevikFullscreenVideoActivity.createIntent(activity, "g", "x")).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("onFailedToPlay"), events);
        failed.onBackPressed();
        // Leaving after a playback failure still ends with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(failed).getResultCode());
        // The VAST Error URL is called with its [ERRORCODE] macro replaced by 405.
        waitFor(() -> server.requests().contains("/err/405"));
        // Opening the activity took x's asset out of the holder.
        assertNull(holder.getAndDelete("g", "x"));

        Activity empty = Robolectric.buildActivity(LorlevikFullscreenVideoActivity.class,
                LorlevikFullscreenVideoActivity.createIntent(activity, "g", "y")).setup().get();
        // With no asset, the activity finishes during setup with RESULT_CANCELED and reports
        // onFailedToPlay to the y subscriber.
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
        assertEquals(Arrays.asList("onFailedToPlay", "onFailedToPlay"), events);
    }

    /** Records each call's name, its enum or list argument, into events. */
    @SuppressWarnings("unchecked")
    private <T> T record(Class<T> type) {
        // Each call is recorded as the method name plus any enum or List argument, e.g.
        // "videoViewReachedProgressOffset [a]". Other arguments are dropped. The handler returns
        // null, so it fits only methods returning void or an object type, because a primitive
        // return would fail on unboxing.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            String event = method.getName();
            for (Object arg : args == null ? new Object[0] : args) {
                event += arg instanceof Enum || arg instanceof List ? " " + arg : "";
            }
            events.add(event);
            return null;
        });
    }

    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Uses the recorded events as the failure message, so a timeout shows what did arrive.
        assertTrue(events.toString(), done.getAsBoolean());
    }
}
