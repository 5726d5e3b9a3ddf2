/*
 * Runs the GMA rewarded and interstitial adapters end to end against a LocalAdServer. The server
 * hands out a network list pointing at a VAST document and a small media file. Each callback is a
 * proxy from record that logs its method name to events, and waitFor polls the main looper until
 * an expected event arrives. playAndClose acts as the user: it opens the video activity the
 * adapter requested, taps the video, lets it finish, taps Close and returns the result to the host
 * activity. The server's request log then confirms the tracking hits and the ids sent.
 */
package jp.lorlevik.mediation.gma;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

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
import java.util.List;

import jp.lorlevik.adserver.LocalAdServer;
import jp.lorlevik.fluctsdk.Lorlevik;
import jp.lorlevik.fluctsdk.fullscreenads.internal.LorlevikFullscreenVideoActivity;

@RunWith(RobolectricTestRunner.class)
public class LorlevikMediationVideoAdapterTest {
    /**
     * Names of every callback method invoked, in call order, across all proxies.
     */
    private final List<String> events = new ArrayList<>();
    private LocalAdServer server;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        server = LocalAdServer.start();
        String base = server.baseUrl();
        Lorlevik.setServerUrl(base);
        // The single network entry names the SDK's own VAST video class, with vast_url pointing
        // back at this server.
        server.put("/video", "application/json", "{\"networks\":[{\"class\":"
                + "\"jp.lorlevik.fluctsdk.fullscreenads.internal.LorlevikRewardedVideoLorlevik\","
                + "\"params\":{\"vast_url\":\"" + base + "/vast\"}}]}");
        // A two-second linear with one impression URL, one complete tracker and one progressive
        // mp4 file, all on the local server.
        server.put("/vast", "application/xml", "<VAST version=\"3.0\"><Ad><InLine><Impression>" + base
                + "/imp</Impression><Creatives><Creative><Linear><Duration>00:00:02</Duration>"
                + "<TrackingEvents><Tracking event=\"complete\">" + base + "/complete</Tracking></TrackingEvents>"
                + "<VideoClicks><ClickThrough>http://c</ClickThrough></VideoClicks><MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\">" + base
                + "/v.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>");
        // 2000 zero bytes are served as the media file.
        server.put("/v.mp4", 200, "video/mp4", new byte[2000]);
        // playAndClose reads the activity started for result from this FragmentActivity.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void rewardedPlaysToRewardAndClose() throws Exception {
        LorlevikMediationRewardedVideoAdAdapter adapter = new LorlevikMediationRewardedVideoAdAdapter();
        Bundle params = new Bundle();
        params.putString("parameter", "g1,u1");
        // The configuration's parameter holds the group and unit ids, and initialize reports
        // success for it.
        adapter.initialize(activity, record(InitializationCompleteCallback.class, null),
                Arrays.asList(new MediationConfiguration(AdFormat.REWARDED, params)));
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity, params, new Bundle(), false, 0, 0, null),
                record(MediationAdLoadCallback.class, record(MediationRewardedAdCallback.class, null)));
        waitFor("onSuccess");
        adapter.showAd(activity);
        playAndClose();
        // A second show after the ad has closed fails with onAdFailedToShow instead of playing
        // again.
        adapter.showAd(activity);

        assertEquals(Arrays.asList("onInitializationSucceeded", "onSuccess", "onAdOpened", "onVideoStart",
                "reportAdImpression", "reportAdClicked", "onVideoComplete", "onUserEarnedReward", "onAdClosed",
                "onAdFailedToShow"), events);
        // Playback hit both the impression URL and the complete tracking URL on the server.
        assertTrue(server.requests().containsAll(Arrays.asList("/imp", "/complete")));
    }

    @Test
    public void rewardedFailsBadIdsAndContextsThroughItsCallbacksAndLoadsTheRequestedUnit() throws Exception {
        LorlevikMediationRewardedVideoAdAdapter adapter = new LorlevikMediationRewardedVideoAdAdapter();
        // The adapter reports the same version info for itself and for the SDK.
        assertEquals(adapter.getVersionInfo().toString(), adapter.getSDKVersionInfo().toString());
        // Without a parameter in the configuration, initialize fails.
        adapter.initialize(activity, record(InitializationCompleteCallback.class, null),
                Arrays.asList(new MediationConfiguration(AdFormat.REWARDED, new Bundle())));
        Bundle malformed = new Bundle();
        malformed.putString("parameter", "g3");
        // A parameter without a comma fails the load through onFailure on a fresh adapter.
        new LorlevikMediationRewardedVideoAdAdapter().loadRewardedAd(new MediationRewardedAdConfiguration(activity,
                malformed, new Bundle(), false, 0, 0, null), record(MediationAdLoadCallback.class, null));
        Bundle params = new Bundle();
        params.putString("parameter", "g1,u1");
        adapter.initialize(activity, record(InitializationCompleteCallback.class, null),
                Arrays.asList(new MediationConfiguration(AdFormat.REWARDED, params)));
        // An application context in place of an activity also fails the load with onFailure.
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity.getApplicationContext(), params,
                new Bundle(), false, 0, 0, null), record(MediationAdLoadCallback.class, null));
        // Another unit than the one from initialize loads its own ids.
        Bundle other = new Bundle();
        other.putString("parameter", "g3,u3");
        // Only this load succeeds, and the first server request carries its ids g3 and u3, not
        // those given to initialize.
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity, other, new Bundle(), false, 0, 0, null),
                record(MediationAdLoadCallback.class, record(MediationRewardedAdCallback.class, null)));
        waitFor("onSuccess");

        assertEquals(Arrays.asList("onInitializationFailed", "onFailure", "onInitializationSucceeded", "onFailure",
                "onSuccess"), events);
        assertTrue(server.requests().get(0).startsWith("/video?g=g3&u=u3"));
    }

    @Test
    public void interstitialPlaysToClose() throws Exception {
        LorlevikMediationInterstitialAdAdapter adapter = new LorlevikMediationInterstitialAdAdapter();
        // For the interstitial, the group and unit ids come as a plain server parameter string.
        adapter.requestInterstitialAd(activity, record(CustomEventInterstitialListener.class, null), "g2,u2",
                new MediationAdRequest() {
                    @Override
                    public int taggedForChildDirectedTreatment() {
                        return 0;
                    }

                    @Override
                    public boolean isTesting() {
                        return true;
                    }
                }, null);
        waitFor("onAdLoaded");
        adapter.showInterstitial();
        playAndClose();

        assertEquals(Arrays.asList("onAdLoaded", "onAdOpened", "onAdClosed"), events);
        // A request in test mode adds test=1 to the video query.
        assertTrue(server.requests().get(0).startsWith("/video?g=g2&u=u2&test=1"));
    }

    /**
     * The fragment starts the video activity; the video is tapped, plays to the end and its close
     * button is tapped.
     */
    private void playAndClose() {
        // Runs the show step's queued tasks, which start the video activity for a result.
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        LorlevikFullscreenVideoActivity video =
                Robolectric.buildActivity(LorlevikFullscreenVideoActivity.class, intent).setup().get();
        // One second lets playback begin before the tap.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ViewGroup) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        // Two more seconds cover the two-second duration given in the VAST, so the video
        // completes.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        ArrayList<View> close = new ArrayList<>();
        // The Close button is found by its text anywhere in the window.
        video.getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        assertTrue(video.isFinishing());
        // Robolectric does not deliver activity results by itself, so the video's result code is
        // passed back to the host activity here.
        shadowOf(activity).receiveResult(intent, shadowOf(video).getResultCode(), null);
        shadowOf(getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private <T> T record(Class<T> type, Object returned) {
        // Each call logs only its method name and returns the given object, which lets a load
        // callback hand back a rewarded callback.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            events.add(method.getName());
            return returned;
        });
    }

    private void waitFor(String event) throws InterruptedException {
        // Polls every 10 ms for up to five seconds and runs the main looper each round, because
        // server replies arrive asynchronously.
        for (long end = System.currentTimeMillis() + 5000; !events.contains(event) && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The event list is the failure message, showing which events did arrive.
        assertTrue(events.toString(), events.contains(event));
    }
}
