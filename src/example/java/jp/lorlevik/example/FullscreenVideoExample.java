/*
 * Acts as the host for the plain rewarded and interstitial adapters, with a local ad server
 * serving a network list that points at a VAST document, which in turn points at a media file on
 * the same server. Each test loads an ad and waits on the shared loaded flag, which both success
 * and failure set, then shows the ad. playAndClose then does the device's part: it builds the
 * video activity the SDK asked to start, advances the looper clock through a tap and the
 * four-second video, taps Close and returns the result to the host activity. The rewarded test
 * uses a FragmentActivity and the interstitial test a plain Activity, so both hosting paths run.
 */
package jp.lorlevik.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import jp.lorlevik.adserver.LocalAdServer;
import jp.lorlevik.fluctsdk.Lorlevik;
import jp.lorlevik.fluctsdk.fullscreenads.internal.LorlevikFullscreenVideoActivity;
import jp.lorlevik.mediation.gma.LorlevikMediationInterstitialAdAdapter;
import jp.lorlevik.mediation.gma.LorlevikMediationRewardedVideoAdAdapter;

/**
 * Plays the host ad SDK's part for the plain rewarded and interstitial adapters: the ad server (a
 * local stand-in) lists the Lorlevik video network, whose VAST points at a small media file; each
 * ad is loaded, shown, played to its end and closed, and every callback is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class FullscreenVideoExample {
    private LocalAdServer server;
    /**
     * The flag means that a load finished, not that it succeeded, because both callbacks set it.
     */
    private boolean loaded;

    @Before
    public void setUp() {
        server = LocalAdServer.start();
        // The base URL is read once, so the network list, the VAST tracking links and the media
        // file all point at the same server.
        String base = server.baseUrl();
        Lorlevik.setServerUrl(base);
        server.put("/video", "application/json", "{\"networks\":[{\"class\":"
                + "\"jp.lorlevik.fluctsdk.fullscreenads.internal.LorlevikRewardedVideoLorlevik\","
                + "\"params\":{\"vast_url\":\"" + base + "/vast.xml\"}}]}");
        // The VAST lists a four-second linear creative, tracking URLs for each quartile, a
        // progress event at one second, and an error URL whose [ERRORCODE] macro is left for the
        // player to fill.
        server.put("/vast.xml", "application/xml", "<VAST version=\"3.0\"><Ad id=\"1\"><InLine>"
                + "<AdSystem>Lorlevik</AdSystem><AdTitle>Example</AdTitle>"
                + "<Error>" + base + "/error?code=[ERRORCODE]</Error>"
                + "<Impression>" + base + "/impression</Impression>"
                + "<Creatives><Creative><Linear><Duration>00:00:04</Duration><TrackingEvents>"
                + "<Tracking event=\"start\">" + base + "/start</Tracking>"
                + "<Tracking event=\"firstQuartile\">" + base + "/firstQuartile</Tracking>"
                + "<Tracking event=\"midpoint\">" + base + "/midpoint</Tracking>"
                + "<Tracking event=\"thirdQuartile\">" + base + "/thirdQuartile</Tracking>"
                + "<Tracking event=\"complete\">" + base + "/complete</Tracking>"
                + "<Tracking event=\"progress\" offset=\"00:00:01.000\">" + base + "/progress-1s</Tracking>"
                + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough>https://lorlevik.example/landing</ClickThrough></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
                + base + "/video.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>");
        // 4000 bytes: the stand-in player plays it for 4 seconds.
        server.put("/video.mp4", 200, "video/mp4", new byte[4000]);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void rewarded() throws InterruptedException {
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LorlevikMediationRewardedVideoAdAdapter adapter = new LorlevikMediationRewardedVideoAdAdapter();
        Bundle serverParameters = new Bundle();
        // The two ids share their first part with the interstitial's parameter but differ in the
        // second, 1000150856 here against 1000150857.
        serverParameters.putString("parameter", "1000098585,1000150856");

        adapter.initialize(activity, new InitializationCompleteCallback() {
            @Override
            public void onInitializationSucceeded() {
                print("rewarded", "onInitializationSucceeded");
            }

            @Override
            public void onInitializationFailed(String error) {
                print("rewarded", "onInitializationFailed: " + error);
            }
        }, Collections.singletonList(new MediationConfiguration(AdFormat.REWARDED, serverParameters)));

        final MediationRewardedAdCallback showCallback = new MediationRewardedAdCallback() {
            @Override
            public void onAdOpened() {
                print("rewarded", "onAdOpened");
            }

            @Override
            public void onAdClosed() {
                print("rewarded", "onAdClosed");
            }

            @Override
            public void onAdFailedToShow(String error) {
                print("rewarded", "onAdFailedToShow: " + error);
            }

            @Override
            public void reportAdImpression() {
                print("rewarded", "reportAdImpression");
            }

            @Override
            public void reportAdClicked() {
                print("rewarded", "reportAdClicked");
            }

            @Override
            public void onVideoStart() {
                print("rewarded", "onVideoStart");
            }

            @Override
            public void onVideoComplete() {
                print("rewarded", "onVideoComplete");
            }

            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                print("rewarded", "onUserEarnedReward: " + rewardItem.getAmount());
            }
        };
        // Both callbacks set loaded, so waitForLoad ends on either outcome, and showAd runs after
        // a failure too.
        adapter.loadRewardedAd(
                new MediationRewardedAdConfiguration(activity, serverParameters, new Bundle(), true, 0, 0, null),
                new MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>() {
                    @Override
                    public MediationRewardedAdCallback onSuccess(MediationRewardedAd ad) {
                        print("rewarded", "onSuccess");
                        // The flag is a plain field written from the callback and read by the wait
                        // loop, both on the test thread.
                        loaded = true;
                        return showCallback;
                    }

                    @Override
                    public void onFailure(String error) {
                        print("rewarded", "onFailure: " + error);
                        loaded = true;
                    }
                });
        waitForLoad();

        // showAd only asks for the video activity to start, and playAndClose supplies the system's
        // and the user's part.
        adapter.showAd(activity);
        playAndClose(activity, "rewarded");

        print("rewarded", "showAd again, nothing loaded:");
        // The ad was used by the show above, so this call shows the adapter's behaviour with
        // nothing loaded.
        adapter.showAd(activity);
    }

    @Test
    public void interstitial() throws InterruptedException {
        // A plain Activity: the video is started through a platform fragment.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final LorlevikMediationInterstitialAdAdapter adapter = new LorlevikMediationInterstitialAdAdapter();
        adapter.requestInterstitialAd(activity, new CustomEventInterstitialListener() {
            @Override
            public void onAdLoaded() {
                print("interstitial", "onAdLoaded");
                loaded = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                print("interstitial", "onAdFailedToLoad(" + errorCode + ")");
                loaded = true;
            }

            @Override
            public void onAdOpened() {
                print("interstitial", "onAdOpened");
            }

            @Override
            public void onAdClosed() {
                print("interstitial", "onAdClosed");
            }

            @Override
            public void onAdClicked() {
                print("interstitial", "onAdClicked");
            }

            @Override
            public void onAdLeftApplication() {
                print("interstitial", "onAdLeftApplication");
            }
        }, "1000098585,1000150857", new MediationAdRequest() {
            @Override
            public int taggedForChildDirectedTreatment() {
                return 0;
            }

            @Override
            public boolean isTesting() {
                return true;
            }
        }, null);
        waitForLoad();

        // As in the rewarded test, showing only requests the activity, and playAndClose plays it.
        adapter.showInterstitial();
        playAndClose(activity, "interstitial");
    }

    /**
     * What the system and the user do on a device: starts the video activity the SDK asked for,
     * taps the video once, lets it play to the end, taps its close button and hands the result
     * back to the app's activity.
     */
    private void playAndClose(Activity activity, String tag) {
        // Idling first runs the SDK's posted start request, so the intent is there to read on the
        // next line.
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Building from the SDK's own intent gives the video activity the extras the SDK put in
        // it, and setup() brings it to the resumed state.
        LorlevikFullscreenVideoActivity video =
                Robolectric.buildActivity(LorlevikFullscreenVideoActivity.class, intent).setup().get();
        // idleFor moves the looper clock ahead one second and runs the tasks due by then,
        // including the one-second progress point.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The tap goes to the first child of the content view's first child, so the video layout
        // must keep that nesting.
        print(tag, "(tapping the video)");
        ((ViewGroup) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        // Four more seconds bring the clock to five seconds, past the four-second duration, so the
        // video has ended.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        ArrayList<View> close = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches visible text case-insensitively, and if nothing matches,
        // close.get(0) throws IndexOutOfBoundsException.
        video.getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
        print(tag, "(video ended, tapping the close button)");
        close.get(0).performClick();
        // Robolectric does not return results between activities on its own, so the video's result
        // code is delivered to the host activity here, with no data.
        shadowOf(activity).receiveResult(intent, shadowOf(video).getResultCode(), null);
        // Idling runs the tasks that delivering the result posts, so the close callbacks print
        // before the test moves on.
        shadowOf(getMainLooper()).idle();
    }

    private void waitForLoad() throws InterruptedException {
        // The reset lets each wait start from false even after an earlier load set the flag.
        loaded = false;
        // The loop ends on a load callback or after 5000 ms, and unlike BidLiftExample's waitUntil
        // it does not fail on a timeout.
        for (long end = System.currentTimeMillis() + 5000; !loaded && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void print(String tag, String message) {
        System.out.println("[" + tag + "] " + message);
    }
}
