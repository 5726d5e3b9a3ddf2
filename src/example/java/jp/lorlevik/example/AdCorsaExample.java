/*
 * Drives the rewarded mediation adapter twice against a local ad server and prints each host
 * callback. setUp starts the server and points the SDK at its URL before each test. Each run
 * builds a fresh activity and adapter, initializes it with the comma-separated ids, starts a load
 * and then polls the main looper until a load callback sets the shared done flag. It shows the ad
 * only after a successful load. Between the two runs the served network list is replaced, so the
 * second load asks for zone z9 while the list of all zones still names only z1 and z2.
 */
package jp.lorlevik.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import jp.lorlevik.adserver.LocalAdServer;
import jp.lorlevik.fluctsdk.Lorlevik;
import jp.lorlevik.mediation.gma.LorlevikMediationRewardedVideoAdAdapter;

/**
 * Plays the host ad SDK's part for the rewarded adapter while the ad server (a local stand-in)
 * lists the AdCorsa network first: AdCorsa initializes the VeltaNex SDK (a stand-in) with all its
 * zones, loads the listed zone and plays it. Then once with a zone the SDK was not initialized
 * with: the load fails. Every callback is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AdCorsaExample {
    /**
     * The fully qualified class name goes into the JSON "class" field, so the served list names
     * this network.
     */
    private static final String ADCORSA = "jp.lorlevik.mediation.LorlevikRewardedVideoAdCorsa";

    private LocalAdServer server;
    private boolean done;

    @Before
    public void setUp() {
        // The server must be running before its base URL is handed to the SDK on the next line.
        server = LocalAdServer.start();
        Lorlevik.setServerUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        // Stopping after each test means that every test starts from a fresh server with its own
        // responses.
        server.stop();
    }

    @Test
    public void adCorsa() throws InterruptedException {
        // put replaces the /video response, so each run sees only the list registered just before
        // it.
        server.put("/video", "application/json", networks("z1"));
        run("g1,u1");

        // z9 is not among the zones the SDK was initialized with.
        server.put("/video", "application/json", networks("z9"));
        run("g1,u2");
    }

    /**
     * For "z1" this builds
     * {"networks":[{"class":"<ADCORSA>","params":{"app_id":"a1","zone_id":"z1","all_zone_ids_processed":"z1,z2"}}]};
     * zoneId is inserted without escaping, so it must not contain quotes or backslashes.
     */
    private static String networks(String zoneId) {
        return "{\"networks\":[{\"class\":\"" + ADCORSA + "\",\"params\":{\"app_id\":\"a1\",\"zone_id\":\""
                + zoneId + "\",\"all_zone_ids_processed\":\"z1,z2\"}}]}";
    }

    private void run(final String ids) throws InterruptedException {
        // The tag carries the ids, so the output of the two runs can be told apart, for example
        // "[adcorsa g1,u2] onFailure: ...".
        final String tag = "[adcorsa " + ids + "] ";
        // setup() takes the activity through create, start and resume, so the adapter gets a live
        // activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LorlevikMediationRewardedVideoAdAdapter adapter = new LorlevikMediationRewardedVideoAdAdapter();
        Bundle serverParameters = new Bundle();
        // The ids travel under the "parameter" key, and the same bundle is given to both
        // initialize and loadRewardedAd.
        serverParameters.putString("parameter", ids);

        adapter.initialize(activity, new InitializationCompleteCallback() {
            @Override
            public void onInitializationSucceeded() {
                System.out.println(tag + "onInitializationSucceeded");
            }

            @Override
            public void onInitializationFailed(String error) {
                System.out.println(tag + "onInitializationFailed: " + error);
            }
        }, Collections.singletonList(new MediationConfiguration(AdFormat.REWARDED, serverParameters)));

        // This callback reaches the adapter only as the return value of onSuccess, so after a
        // failed load it is never used.
        final MediationRewardedAdCallback showCallback = new MediationRewardedAdCallback() {
            @Override
            public void onAdOpened() {
                System.out.println(tag + "onAdOpened");
            }

            @Override
            public void onAdClosed() {
                System.out.println(tag + "onAdClosed");
            }

            @Override
            public void onAdFailedToShow(String error) {
                System.out.println(tag + "onAdFailedToShow: " + error);
            }

            @Override
            public void reportAdImpression() {
                System.out.println(tag + "reportAdImpression");
            }

            @Override
            public void reportAdClicked() {
                System.out.println(tag + "reportAdClicked");
            }

            @Override
            public void onVideoStart() {
                System.out.println(tag + "onVideoStart");
            }

            @Override
            public void onVideoComplete() {
                System.out.println(tag + "onVideoComplete");
            }

            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                System.out.println(tag + "onUserEarnedReward: " + rewardItem.getAmount());
            }
        };
        // done is a field shared by both runs; without this reset the second run's wait loop would
        // end at once.
        done = false;
        // A one-element array lets the anonymous callback record success, since it cannot assign a
        // local variable.
        final boolean[] loaded = new boolean[1];
        adapter.loadRewardedAd(
                new MediationRewardedAdConfiguration(activity, serverParameters, new Bundle(), true, 0, 0, null),
                new MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>() {
                    @Override
                    public MediationRewardedAdCallback onSuccess(MediationRewardedAd ad) {
                        System.out.println(tag + "onSuccess");
                        loaded[0] = true;
                        done = true;
                        return showCallback;
                    }

                    @Override
                    public void onFailure(String error) {
                        System.out.println(tag + "onFailure: " + error);
                        done = true;
                    }
                });
        // The network list comes over HTTP on a worker thread; its answer arrives on the main looper.
        for (long end = System.currentTimeMillis() + 5000; !done && System.currentTimeMillis() < end; ) {
            // idle() runs whatever the worker thread has posted to the main looper, and the short
            // sleep lets that thread progress; after 5000 ms the loop gives up without failing.
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // On a failure or a timeout loaded[0] stays false and nothing is shown.
        if (loaded[0]) {
            adapter.showAd(activity);
            // The SDK plays the video on the main looper: start, finish, reward, close.
            shadowOf(getMainLooper()).idle();
        }
    }
}
