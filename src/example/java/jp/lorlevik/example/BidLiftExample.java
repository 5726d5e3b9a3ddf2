/*
 * Drives six adapters (a starter and an optimizer each for banner, interstitial and rewarded)
 * against a local ad server and prints every callback the host receives. setUp registers the bid
 * and network-list responses and builds one activity shared by all runs. Each run helper creates a
 * Host, a dynamic proxy that stands in for every host callback interface and records method names,
 * and hands it to the adapter. waitUntil then spins the main looper until the Host has recorded a
 * terminal callback. tearDown prints the server's request list and the recorded log events before
 * stopping the server.
 */
package jp.lorlevik.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.lorlevik.adserver.LocalAdServer;
import jp.lorlevik.fluctsdk.BidLiftBannerOptimizer;
import jp.lorlevik.fluctsdk.Lorlevik;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventRecorder;
import jp.lorlevik.mediation.gma.LorlevikMediationBannerAdAdapterOptimizer;
import jp.lorlevik.mediation.gma.LorlevikMediationBannerAdAdapterStarter;
import jp.lorlevik.mediation.gma.LorlevikMediationInterstitialAdAdapterOptimizer;
import jp.lorlevik.mediation.gma.LorlevikMediationInterstitialAdAdapterStarter;
import jp.lorlevik.mediation.gma.LorlevikMediationRewardedVideoAdAdapterOptimizer;
import jp.lorlevik.mediation.gma.LorlevikMediationRewardedVideoAdAdapterStarter;

/**
 * Plays the host ad SDK's part for the six BidLift adapters against a local ad server and prints
 * every callback the host receives. The server answers the bid with one priced ad for unit u1 and
 * lists the AdCorsa network (driven by the VeltaNex stand-in) as the unit's video.
 */
@RunWith(RobolectricTestRunner.class)
public class BidLiftExample {
    /**
     * Three comma-separated ids are passed unchanged to all six adapters; the bid response below
     * names unit u1.
     */
    private static final String SERVER_PARAMETER = "g1,u1,a1";

    private LocalAdServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = LocalAdServer.start();
        Lorlevik.setServerUrl(server.baseUrl());
        // The bid answer has one ad, for unit u1 at price 120, under adStatus 200.
        server.put("/bid", "application/json",
                "{\"adStatus\":200,\"ads\":[{\"unit_id\":\"u1\",\"price\":120}]}");
        server.put("/video", "application/json",
                "{\"networks\":[{\"class\":\"jp.lorlevik.mediation.LorlevikRewardedVideoAdCorsa\","
                        + "\"params\":{\"app_id\":\"a1\",\"zone_id\":\"z1\",\"all_zone_ids_processed\":\"z1,z2\"}}]}");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The requests and events are printed before stop() so the whole test's traffic is still
        // there to read.
        System.out.println("[server] requests " + server.requests());
        System.out.println("[log] events " + LogEventRecorder.getInstance(activity).getEvents());
        server.stop();
    }

    @Test
    public void banners() {
        LorlevikMediationBannerAdAdapterStarter starter = new LorlevikMediationBannerAdAdapterStarter();
        // The lambda reads starter.starter each time it is called, so the wait sees the field once
        // the adapter fills it during the request rather than its value now.
        runBanner("[banner starter]", starter, () -> starter.starter);
        LorlevikMediationBannerAdAdapterOptimizer optimizer = new LorlevikMediationBannerAdAdapterOptimizer();
        runBanner("[banner optimizer]", optimizer, () -> optimizer.optimizer);
    }

    @Test
    public void interstitials() {
        runInterstitial("[interstitial starter]", new LorlevikMediationInterstitialAdAdapterStarter());
        runInterstitial("[interstitial optimizer]", new LorlevikMediationInterstitialAdAdapterOptimizer());
    }

    @Test
    public void rewardedVideos() {
        runRewarded("[rewarded starter]", new LorlevikMediationRewardedVideoAdAdapterStarter());
        runRewarded("[rewarded optimizer]", new LorlevikMediationRewardedVideoAdAdapterOptimizer());
    }

    /**
     * A common getter lets runBanner read the optimizer field of two otherwise unrelated adapter
     * classes.
     */
    interface BannerSource {
        BidLiftBannerOptimizer get();
    }

    /**
     * Requests a banner, then plays the ad page, which cannot run its script here: it reports
     * success and a tap on the ad.
     */
    private void runBanner(String tag, CustomEventBanner adapter, BannerSource banner) {
        Host host = new Host(tag);
        adapter.requestBannerAd(activity, host.as(CustomEventBannerListener.class), SERVER_PARAMETER, AdSize.BANNER, null, null);
        // The wait ends on a reported failure or once the banner has a view; if neither happens
        // within 5000 ms it throws AssertionError.
        waitUntil(() -> host.received("onAdFailedToLoad") || banner.get().adView != null);
        // Checked again because the wait can also end on a failure, in which case there is no page
        // to drive.
        if (banner.get().adView != null) {
            WebView page = banner.get().adView.handler.webView;
            // The first URL is the page's success report, and the second is a tap on the ad.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "lorlevik://succeeded");
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://advertiser.example/");
        }
        // onDestroy runs whether or not the banner loaded.
        adapter.onDestroy();
        System.out.println(tag + " destroyed");
    }

    private void runInterstitial(String tag, CustomEventInterstitial adapter) {
        Host host = new Host(tag);
        adapter.requestInterstitialAd(activity, host.as(CustomEventInterstitialListener.class), SERVER_PARAMETER, null, null);
        waitUntil(() -> host.received("onAdLoaded") || host.received("onAdFailedToLoad"));
        if (host.received("onAdLoaded")) {
            adapter.showInterstitial();
            // After showing, the run waits for the close or a late failure before destroying.
            waitUntil(() -> host.received("onAdClosed") || host.received("onAdFailedToLoad"));
        }
        adapter.onDestroy();
    }

    /**
     * The raw MediationAdLoadCallback class makes the generic cast unchecked.
     */
    @SuppressWarnings("unchecked")
    private <A extends Adapter & MediationRewardedAd> void runRewarded(String tag, A adapter) {
        Host host = new Host(tag);
        Bundle serverParameters = new Bundle();
        serverParameters.putString("parameter", SERVER_PARAMETER);
        MediationRewardedAdConfiguration configuration = new MediationRewardedAdConfiguration(
                activity, serverParameters, new Bundle(), true, 0, 0, null);
        // Host.invoke returns the proxy itself from onSuccess, so the shown ad's callbacks are
        // recorded by the same Host, which the wait below relies on.
        adapter.loadRewardedAd(configuration, host.as(MediationAdLoadCallback.class));
        waitUntil(() -> host.received("onSuccess") || host.received("onFailure"));
        if (host.received("onSuccess")) {
            adapter.showAd(activity);
            waitUntil(() -> host.received("onAdClosed") || host.received("onAdFailedToShow"));
        }
    }

    /**
     * Runs the main looper until the condition holds; the ad server answers on other threads.
     */
    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        // The condition is tested before any idling, so a condition that already holds returns
        // without running the looper.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle() runs the tasks that server threads posted to the main looper, and the 10 ms
            // sleep gives those threads time.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is turned into AssertionError, so the test fails instead of going
                // on with the condition unmet.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The host's side of every adapter kind (its banner and interstitial listeners, its rewarded
     * load callback and the callback of the shown rewarded ad): prints each callback with its
     * arguments and keeps their names. A rewarded load hands back the host itself as the shown
     * ad's callback.
     */
    static final class Host implements InvocationHandler {
        /**
         * All four entries are interfaces, as Proxy requires, and one proxy implements them all,
         * so a single Host can be cast to any of them.
         */
        private static final Class<?>[] CALLBACKS = {CustomEventBannerListener.class,
                CustomEventInterstitialListener.class, MediationAdLoadCallback.class, MediationRewardedAdCallback.class};

        private final String tag;
        /**
         * Names are kept in call order with duplicates, and received only checks whether a name is
         * present.
         */
        private final List<String> names = new ArrayList<>();
        /**
         * The proxy is built in a field initializer before the constructor sets tag, which is fine
         * because invoke reads tag only when a callback arrives.
         */
        private final Object proxy = Proxy.newProxyInstance(Host.class.getClassLoader(), CALLBACKS, this);

        Host(String tag) {
            this.tag = tag;
        }

        <T> T as(Class<T> callback) {
            // The cast succeeds only for the four CALLBACKS interfaces and throws
            // ClassCastException for any other class.
            return callback.cast(proxy);
        }

        boolean received(String name) {
            return names.contains(name);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            StringBuilder line = new StringBuilder(tag).append(' ').append(method.getName());
            // args is null for methods without parameters, so an empty array is used in its place.
            for (Object arg : args == null ? new Object[0] : args) {
                // For example onAdFailedToLoad(3) under "[banner starter]" prints "[banner
                // starter] onAdFailedToLoad 3", while a RewardItem prints as amount=N and other
                // objects as their simple class name.
                line.append(' ').append(arg instanceof RewardItem ? "amount=" + ((RewardItem) arg).getAmount()
                        : arg instanceof String || arg instanceof Number ? arg : arg.getClass().getSimpleName());
            }
            System.out.println(line);
            names.add(method.getName());
            // The proxy returned from onSuccess is used by the caller as its
            // MediationRewardedAdCallback; null suits every void callback.
            return method.getName().equals("onSuccess") ? proxy : null;
        }
    }
}
