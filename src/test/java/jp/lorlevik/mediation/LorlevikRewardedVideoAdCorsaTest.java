/*
 * Exercises the VeltaNex rewarded video adapter at three levels: the full LorlevikRewardedVideo
 * flow against a local ad server, the adapter class on its own, and the shared manager driven
 * through a recording bridge. Every listener is a dynamic proxy from recorder that appends each
 * call to the shared log, so each test ends by comparing the exact sequence of calls. The @Before
 * step resets a static flag on VeltaNex by reflection, so each test starts with the SDK not
 * configured.
 */
package jp.lorlevik.mediation;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.veltanex.listener.VeltaNexAdListener;
import com.veltanex.listener.VeltaNexAdRewardListener;
import com.veltanex.listener.VeltaNexLoadListener;
import com.veltanex.sdk.VeltaNex;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.lorlevik.adserver.LocalAdServer;
import jp.lorlevik.fluctsdk.Lorlevik;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideo;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoCustomEvent;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoSettings;
import jp.lorlevik.fluctsdk.shared.AdnetworkStatus;
import jp.lorlevik.mediation.LorlevikRewardedVideoAdCorsaManager.IAdCorsaBridge;
import jp.lorlevik.mediation.LorlevikRewardedVideoAdCorsaManager.IListener;

@RunWith(RobolectricTestRunner.class)
public class LorlevikRewardedVideoAdCorsaTest {
    /**
     * Ordered record of every listener and bridge call, compared as a whole at the end of each
     * test.
     */
    private final List<String> log = new ArrayList<>();
    /**
     * Collects only the messages passed to logWarn; debug output is discarded.
     */
    private final List<String> warnings = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final LorlevikRewardedVideoAdCorsa.ILogger logger = new LorlevikRewardedVideoAdCorsa.ILogger() {
        @Override
        public void logWarn(String tag, String message) {
            warnings.add(message);
        }

        @Override
        public void logDebug(String tag, String message) {
        }
    };

    @Before
    public void forgetSdkInitialization() throws Exception {
        // The SDK stand-in keeps its state for the whole process: start each test uninitialized.
        Field configured = VeltaNex.class.getDeclaredField("sConfigured");
        configured.setAccessible(true);
        // Passing null as the target works because sConfigured is a static field.
        configured.set(null, false);
    }

    @Test
    public void rewardedVideoFallsThroughToAZoneThatLoadsAndPlaysIt() throws Exception {
        LocalAdServer server = LocalAdServer.start();
        try {
            // z9 is not among the zones the SDK is initialized with: its load fails, z1's loads
            JSONArray networks = new JSONArray();
            // Each network entry names the adapter class and its params. The params always list
            // z1,z2 as the processed zones, so z9 is never among them.
            for (String zoneId : new String[] {"z9", "z1"}) {
                networks.put(new JSONObject().put("class", LorlevikRewardedVideoAdCorsa.class.getName())
                        .put("params", new JSONObject(params(zoneId))));
            }
            server.put("/video", "application/json", new JSONObject().put("networks", networks).toString());
            // Points the SDK at the local server, so the /video request below returns this network
            // list.
            Lorlevik.setServerUrl(server.baseUrl());
            LorlevikRewardedVideo video = LorlevikRewardedVideo.getInstance("g1", "u1", activity,
                    new LorlevikRewardedVideoSettings.Builder().build());
            // Skipping two arguments leaves only the callback names in the log, as the expected
            // list shows.
            video.setListener(recorder(LorlevikRewardedVideo.Listener.class, "", 2));
            video.loadAd(new LorlevikAdRequestTargeting());
            // Loading completes asynchronously, so the loop drains the main looper and sleeps in
            // turn until the first callback arrives or five seconds pass.
            for (long end = System.currentTimeMillis() + 5000; log.isEmpty() && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // The log is the assertion message, so a timeout shows which callbacks did arrive.
            assertTrue(log.toString(), video.isAdLoaded());
            video.show();
            // Running the queued main-thread tasks delivers the whole play sequence; onClicked
            // comes from the tap that recorder makes when onStarted is called.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(asList("onLoaded", "onOpened", "onStarted", "onClicked", "onShouldReward", "onClosed"), log);
            // The first request to the server is the network lookup, which carries the group and
            // unit ids as g and u.
            assertTrue(server.requests().get(0).startsWith("/video?g=g1&u=u1"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void loadsOnceRefusesChildDirectedRequestsAndShowsOnlyWhenLoaded() {
        // Skipping one argument keeps everything after the first, as the expected strings show.
        LorlevikRewardedVideoCustomEvent.Listener listener = recorder(LorlevikRewardedVideoCustomEvent.Listener.class, "", 1);
        LorlevikAdRequestTargeting child = new LorlevikAdRequestTargeting();
        child.setIsChildDirectedTreatmentRequired(true);
        // With child-directed targeting the load is refused before the SDK is configured, and the
        // failure is reported as NOT_CERTIFIED_ADNETWORK_BY_GOOGLE_PLAY.
        LorlevikRewardedVideoAdCorsa refused = new LorlevikRewardedVideoAdCorsa(params("z1"), true, false, listener, child, logger);
        refused.load(null, activity);
        assertFalse(VeltaNex.isConfigured());
        assertEquals(AdnetworkStatus.NOT_DISPLAYABLE, refused.loadStatus());

        LorlevikAdRequestTargeting targeting = new LorlevikAdRequestTargeting();
        // Showing an adapter that never loaded reports PRELOAD_NOT_COMPLETED as a play failure
        // instead of playing.
        new LorlevikRewardedVideoAdCorsa(params("z1"), false, false, listener, targeting, logger).show(activity);
        LorlevikRewardedVideoAdCorsa adCorsa = new LorlevikRewardedVideoAdCorsa(params("z1"), false, false, listener, targeting, logger);
        adCorsa.load(null, activity);
        // The repeated load adds no callback: only one onLoaded appears in the log.
        adCorsa.load(null, activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AdnetworkStatus.LOADED, adCorsa.loadStatus());
        // A reward that the SDK reports as failed is not granted when the ad closes.
        adCorsa.mManagerListener.onReward(false);
        adCorsa.mManagerListener.onClose();
        assertEquals(asList("onFailedToLoad NOT_CERTIFIED_ADNETWORK_BY_GOOGLE_PLAY null",
                "onFailedToPlay VIDEO_PLAY_FAILED PRELOAD_NOT_COMPLETED", "onLoaded", "onClosed"), log);
        assertEquals(1, warnings.size());
    }

    @Test
    public void managerInitializesOnceAndRoutesEventsByZone() {
        // Single-slot arrays capture the listeners the manager hands to the bridge, so the test
        // can fire SDK events by hand.
        VeltaNexLoadListener[] loadListener = new VeltaNexLoadListener[1];
        VeltaNexAdListener[] adListener = new VeltaNexAdListener[1];
        // The bridge writes into the same log as the listeners, so the manager's calls to the SDK
        // and its callbacks interleave in one sequence.
        LorlevikRewardedVideoAdCorsaManager manager = LorlevikRewardedVideoAdCorsaManager.newInstance(logger, new IAdCorsaBridge() {
            @Override
            public void setAdRewardListener(VeltaNexAdRewardListener listener) {
                log.add("setAdRewardListener");
            }

            @Override
            public void initialize(Activity activity, String options, String appSid, String... zoneIds) {
                log.add("initialize " + appSid + " " + Arrays.toString(zoneIds));
            }

            @Override
            public void load(String zoneId, VeltaNexLoadListener listener) {
                log.add("load " + zoneId);
                loadListener[0] = listener;
            }

            @Override
            public boolean isConfigured() {
                // The configured state follows whether initialize was logged, which lets the
                // manager see the SDK as initialized on the second load.
                return log.stream().anyMatch(call -> call.startsWith("initialize"));
            }

            @Override
            public boolean showRewardVideo(String zoneId, VeltaNexAdListener listener) {
                log.add("show " + zoneId);
                adListener[0] = listener;
                return true;
            }
        });
        // The prefixes tell the listeners apart, and skip 0 logs every argument. The first load
        // initializes with its zone list; the second, which lists only z3, does not initialize
        // again.
        manager.load("a1", "z1", new String[] {"z1", "z2"}, activity, recorder(IListener.class, "z1 ", 0));
        manager.load("a1", "z2", new String[] {"z3"}, activity, recorder(IListener.class, "z2 ", 0));
        // Both loads share one load listener, and the manager routes each event to the listener
        // registered for the zone the event names.
        loadListener[0].onVeltaNexLoadSuccess("z2");
        loadListener[0].onVeltaNexLoadFail("z1", VeltaNex.VeltaNexError.NO_AD);
        assertTrue(manager.show("z2"));
        // The close on z2 reaches the z2 listener registered by its load.
        adListener[0].onVeltaNexVideoClose("z2");
        // a newer load of a zone takes its events
        manager.load("a1", "z1", new String[] {"z1"}, activity, recorder(IListener.class, "z1' ", 0));
        adListener[0].onVeltaNexVideoClick("z1");
        // The initialize call lists only the first load's zones; z3 from the second load is never
        // initialized.
        assertEquals(asList("setAdRewardListener", "initialize a1 [z1, z2]", "load z1", "load z2", "z2 onLoaded",
                "z1 onLoadFailed NO_AD", "show z2", "z2 onClose", "load z1", "z1' onClick"), log);
    }

    /**
     * Every adapter gets the same app id and processed zone list; only the zone to load differs.
     */
    private static Map<String, String> params(String zoneId) {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", "a1");
        params.put("zone_id", zoneId);
        params.put("all_zone_ids_processed", "z1,z2");
        return params;
    }

    /**
     * Records each call as its name and the arguments after the first skip ones. The SDK stand-in
     * never reports a tap, so one is made on the playing zone when a rewarded video starts.
     */
    private <T> T recorder(Class<T> type, String prefix, int skip) {
        // Each proxy writes to this test's log, so all recorders in one test share one sequence.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // Object methods such as toString and equals run on the test instance instead of being
            // logged, so printing or comparing a proxy adds nothing to the log.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            StringBuilder call = new StringBuilder(prefix + method.getName());
            // args is null for methods without parameters, which the loop condition covers.
            for (int i = skip; args != null && i < args.length; i++) {
                call.append(' ').append(args[i]);
            }
            log.add(call.toString());
            if (type == LorlevikRewardedVideo.Listener.class && method.getName().equals("onStarted")) {
                // This click reaches the manager's ad listener and from there the rewarded video
                // listener as onClicked, between onStarted and onShouldReward.
                LorlevikRewardedVideoAdCorsaManager.getInstance().adListener.onVeltaNexVideoClick("z1");
            }
            return null;
        }));
    }
}
