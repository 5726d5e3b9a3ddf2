/*
 * Tests FullscreenVideo's waterfall against a local ad server that serves the network list as
 * JSON. FakeNetwork acts as an ad network: the config names it by class, and its "result"
 * parameter decides whether it loads or which error it reports. Its static log records each load
 * and show. setUp points Lorlevik at the server and builds a video whose listener turns every
 * callback into a string in events, so each test compares whole sequences of callbacks and network
 * calls.
 */
package jp.lorlevik.fluctsdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.lorlevik.adserver.LocalAdServer;
import jp.lorlevik.fluctsdk.shared.AdnetworkStatus;

@RunWith(RobolectricTestRunner.class)
public class FullscreenVideoTest {
    /** Loads when its "result" parameter is "load", else fails with the code it names. */
    public static class FakeNetwork extends LorlevikRewardedVideoCustomEvent {
        /**
         * Static so the test can read what the instances built from the server config did; setUp
         * clears it so one test's entries never reach the next.
         */
        static final List<String> log = new ArrayList<>();

        public FakeNetwork(Map<String, String> p, Activity a, Boolean cd, Boolean geo, Listener l, LorlevikAdRequestTargeting t) {
            super(p, cd, geo, l, t);
        }

        @Override public String getName() { return "Fake"; }
        @Override public String getSdkVersion() { return "1"; }
        @Override public AdnetworkStatus loadStatus() { return mAdnetworkStatus; }

        @Override
        public void load(Map<String, String> extras, Activity activity) {
            String result = extras.get("result");
            log.add("load " + result + " " + extras.get(KEY_UNIT_ID));
            // Any other result must be the name of a LorlevikErrorCode constant, since valueOf
            // throws on an unknown name.
            if (result.equals("load")) {
                mAdnetworkStatus = AdnetworkStatus.LOADED;
                mListener.onLoaded(this);
            } else {
                mListener.onFailedToLoad(this, LorlevikErrorCode.valueOf(result), null);
            }
        }

        @Override
        public void show(Activity activity) {
            log.add("show");
            // Showing reports a reward at once, so "reward" follows the show directly.
            mListener.onShouledReward(this);
        }
    }

    /**
     * Callers append the result and then close the JSON, so FAKE + "load\"}}" yields
     * {"class":"<FakeNetwork's name>","params":{"result":"load"}}.
     */
    private static final String FAKE = "{\"class\":\"" + FakeNetwork.class.getName() + "\",\"params\":{\"result\":\"";
    private final List<String> events = new ArrayList<>();
    private LocalAdServer server;
    private FullscreenVideo video;

    @Before
    public void setUp() {
        server = LocalAdServer.start();
        Lorlevik.setServerUrl(server.baseUrl());
        FakeNetwork.log.clear();
        // The true flag shows up as test=1 in the request URL checked below.
        video = new FullscreenVideo("g", "u", Robolectric.buildActivity(Activity.class).get(), true,
                new FullscreenVideo.Listener() {
                    public void onLoaded() { events.add("loaded"); }
                    public void onFailedToLoad(LorlevikErrorCode c) { events.add("failedToLoad " + c); }
                    public void onOpened() { events.add("opened"); }
                    public void onStarted() { events.add("started"); }
                    public void onClicked() { events.add("clicked"); }
                    public void onShouldReward() { events.add("reward"); }
                    public void onClosed() { events.add("closed"); }
                    public void onFailedToPlay(LorlevikErrorCode c) { events.add("failedToPlay " + c); }
                });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void waterfallLoadsInOrderUntilOneLoadsAndShowsIt() throws Exception {
        // A class that does not exist comes first, then a fake failing with NO_ADS, then two that
        // load. The waterfall must skip the first, try the second, stop at the third and never
        // load the fourth.
        server.put("/video", "application/json", "{\"networks\":[{\"class\":\"no.Such\"}," + FAKE + "NO_ADS\"}},"
                + FAKE + "load\"}}," + FAKE + "load\"}}]}");
        LorlevikAdRequestTargeting targeting = new LorlevikAdRequestTargeting();
        targeting.setIsChildDirectedTreatmentRequired(true);
        targeting.setMaxAdContentRating(MaxAdContentRating.FOR_EVERYONE);
        // Showing before any load reports NOT_READY without touching a network.
        video.show(null);
        load(targeting);
        assertTrue(video.isLoaded());
        video.show(null);
        // A successful show uses up the loaded ad, so the next show again reports NOT_READY.
        assertFalse(video.isLoaded());
        video.show(null);

        assertEquals(Arrays.asList("load NO_ADS u", "load load u", "show"), FakeNetwork.log);
        assertEquals(Arrays.asList("failedToPlay NOT_READY", "loaded", "reward", "failedToPlay NOT_READY"), events);
        // The targeting lands in the query: child_directed=1 from the flag, under_age=0 since it
        // was never set, and max_rating as the enum name.
        assertEquals("/video?g=g&u=u&test=1&child_directed=1&under_age=0&max_rating=FOR_EVERYONE",
                server.requests().get(0));
    }

    @Test
    public void loadFailuresEndInOneErrorEach() throws Exception {
        // When every network fails, the error reported is the last network's. Here the missing
        // class gives WRONG_CONFIGURATION, while the reversed list below ends in LOAD_FAILED.
        server.put("/video", "application/json", "{\"networks\":[" + FAKE + "LOAD_FAILED\"}},{\"class\":\"no.Such\"}]}");
        load(new LorlevikAdRequestTargeting());
        server.put("/video", "application/json", "{\"networks\":[{\"class\":\"no.Such\"}," + FAKE + "LOAD_FAILED\"}}]}");
        load(new LorlevikAdRequestTargeting());
        // An empty 204 reply and an empty network list both end in NO_ADS. Truncated JSON and an
        // HTTP 500 both end in SERVER_ERROR.
        server.put("/video", 204, null, null);
        load(new LorlevikAdRequestTargeting());
        server.put("/video", "application/json", "{\"networks\":[]}");
        load(new LorlevikAdRequestTargeting());
        server.put("/video", "application/json", "{\"networks\":");
        load(new LorlevikAdRequestTargeting());
        server.put("/video", 500, null, null);
        load(new LorlevikAdRequestTargeting());

        assertEquals(Arrays.asList("failedToLoad WRONG_CONFIGURATION", "failedToLoad LOAD_FAILED",
                "failedToLoad NO_ADS", "failedToLoad NO_ADS", "failedToLoad SERVER_ERROR",
                "failedToLoad SERVER_ERROR"), events);
    }

    /**
     * Waits up to five seconds for a new callback. It idles the Robolectric main looper so posted
     * callbacks run, and sleeps so work off the main thread can progress. On timeout it returns
     * quietly, and the final assertEquals shows what is missing.
     */
    private void load(LorlevikAdRequestTargeting targeting) throws InterruptedException {
        int before = events.size();
        video.load(targeting);
        for (long end = System.currentTimeMillis() + 5000; events.size() == before && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
