/*
 * Robolectric tests that run the BidLift banner, interstitial and rewarded adapters, each in
 * starter and optimizer form, against a local ad server. The host is a single dynamic proxy
 * implementing four listener interfaces, and it writes each callback name into events. Tests wait
 * on that list through await and idle, which pump the main looper until an entry appears or 5 s
 * pass. The tests also count server requests: a starter's first request is the /bid call, and each
 * optimizer makes one request fewer than its starter.
 */
package jp.lorlevik.fluctsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.lorlevik.adserver.LocalAdServer;
import jp.lorlevik.fluctsdk.shared.AdnetworkStatus;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventRecorder;
import jp.lorlevik.mediation.gma.LorlevikMediationBannerAdAdapterOptimizer;
import jp.lorlevik.mediation.gma.LorlevikMediationBannerAdAdapterStarter;
import jp.lorlevik.mediation.gma.LorlevikMediationInterstitialAdAdapterOptimizer;
import jp.lorlevik.mediation.gma.LorlevikMediationInterstitialAdAdapterStarter;
import jp.lorlevik.mediation.gma.LorlevikMediationRewardedVideoAdAdapterOptimizer;
import jp.lorlevik.mediation.gma.LorlevikMediationRewardedVideoAdAdapterStarter;

/**
 * Each BidLift job through its adapter, the host played by a proxy that records the callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class BidLiftTest {
    /**
     * Host callbacks, in order, for loading and then showing an interstitial.
     */
    private static final String INTERSTITIAL = "[onAdLoaded, onAdOpened, onAdClicked, onAdLeftApplication, onAdClosed]";
    /**
     * The starter's rewarded trace, in which onVideoStart comes before reportAdImpression.
     */
    private static final String REWARDED = "[onSuccess, onAdOpened, onVideoStart, reportAdImpression, reportAdClicked, onVideoComplete, onUserEarnedReward, onAdClosed]";
    /**
     * The optimizer's adapter reports the impression before the start.
     */
    private static final String REWARDED_OPTIMIZER = "[onSuccess, onAdOpened, reportAdImpression, onVideoStart, reportAdClicked, onVideoComplete, onUserEarnedReward, onAdClosed]";

    /**
     * A network that loads at once and, on show, opens, starts, is clicked, rewards and closes.
     */
    public static class InstantVideo extends LorlevikRewardedVideoCustomEvent {
        public InstantVideo(Map<String, String> params, Activity activity, Boolean childDirected, Boolean geo, Listener listener, LorlevikAdRequestTargeting targeting) {
            super(params, childDirected, geo, listener, targeting);
        }

        public String getName() {
            return "Instant";
        }

        public String getSdkVersion() {
            return "1";
        }

        /**
         * Marks itself LOADED before telling the listener, so a loadStatus check made inside the
         * onLoaded callback already sees LOADED.
         */
        public void load(Map<String, String> extras, Activity activity) {
            mAdnetworkStatus = AdnetworkStatus.LOADED;
            mListener.onLoaded(this);
        }

        public AdnetworkStatus loadStatus() {
            return mAdnetworkStatus;
        }

        /**
         * Fires opened, started, clicked, reward and closed in that order, all synchronously
         * within show.
         */
        public void show(Activity activity) {
            mListener.onOpened(this);
            mListener.onStarted(this);
            mListener.onClicked(this);
            mListener.onShouledReward(this);
            mListener.onClosed(this);
        }
    }

    private final List<String> events = new ArrayList<>();
    /**
     * One proxy stands in for every host callback type, so a single events list records the
     * banner, interstitial and rewarded hosts alike.
     */
    private final Object host = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{
            CustomEventBannerListener.class, CustomEventInterstitialListener.class,
            MediationAdLoadCallback.class, MediationRewardedAdCallback.class}, (proxy, method, args) -> {
        // Only a leading Integer or String argument is recorded, e.g. error code 3 as
        // "onAdFailedToLoad:3"; any other call leaves just the method name.
        boolean plain = args != null && (args[0] instanceof Integer || args[0] instanceof String);
        events.add(method.getName() + (plain ? ":" + args[0] : ""));
        // onSuccess returns the proxy itself, so the adapter's show callbacks also come back to
        // it. Every other method returns null, which suits void methods.
        return method.getName().equals("onSuccess") ? proxy : null;
    });
    private LocalAdServer server;
    private Activity activity;

    @Before
    public void setUp() {
        // Each test gets a fresh server, and the SDK is pointed at it before any adapter runs.
        server = LocalAdServer.start();
        Lorlevik.setServerUrl(server.baseUrl());
        // A won bid for unit u1 with tag "won"; the banner starter's page must contain that tag.
        server.put("/bid", "application/json", "{\"adStatus\":200,\"ads\":[{\"unit_id\":\"u1\",\"price\":120,\"tag\":\"won\"}]}");
        // Lists InstantVideo, by its class name, as the only network.
        server.put("/video", "application/json", "{\"networks\":[{\"class\":\"" + InstantVideo.class.getName() + "\"}]}");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bannerStarterShowsTheWonCreative() {
        LorlevikMediationBannerAdAdapterStarter adapter = new LorlevikMediationBannerAdAdapterStarter();
        // The server parameter "g1,u1,a1" supplies the group and unit in the bid URL, and
        // AdSize.BANNER gives w=320&h=50.
        adapter.requestBannerAd(activity, (CustomEventBannerListener) host, "g1,u1,a1", AdSize.BANNER, null, null);
        WebView webView = loadedPage(adapter.starter, "\"tag\":\"won\"");
        assertEquals("[onAdLoaded, onAdClicked, onAdLeftApplication]", events.toString());
        assertEquals("[/bid?g=g1&u=u1&w=320&h=50]", server.requests().toString());
        adapter.onDestroy();
        // Destroying the adapter detaches the creative's WebView from its parent.
        assertNull(webView.getParent());
    }

    @Test
    public void bannerOptimizerShowsTheGroupPage() {
        LorlevikMediationBannerAdAdapterOptimizer adapter = new LorlevikMediationBannerAdAdapterOptimizer();
        adapter.requestBannerAd(activity, (CustomEventBannerListener) host, "g1,u1,a1", AdSize.BANNER, null, null);
        loadedPage(adapter.optimizer, "loadByGroupAndDisplay(");
        assertEquals("[onAdLoaded, onAdClicked, onAdLeftApplication]", events.toString());
        // The optimizer banner makes no server request at all.
        assertEquals("[]", server.requests().toString());
    }

    @Test
    public void interstitialStarterBidsThenPlaysTheUnitsVideo() {
        assertEquals(INTERSTITIAL, playInterstitial(new LorlevikMediationInterstitialAdAdapterStarter()));
        // Full-screen ads bid with a size of 0 by 0.
        assertEquals("/bid?g=g1&u=u1&w=0&h=0", server.requests().get(0));
        assertEquals(2, server.requests().size());
    }

    @Test
    public void interstitialOptimizerPlaysTheUnitsVideo() {
        assertEquals(INTERSTITIAL, playInterstitial(new LorlevikMediationInterstitialAdAdapterOptimizer()));
        assertEquals(1, server.requests().size());
    }

    @Test
    public void rewardedStarterBidsThenPlaysTheUnitsVideo() {
        assertEquals(REWARDED, playRewarded(new LorlevikMediationRewardedVideoAdAdapterStarter()));
        assertEquals("/bid?g=g1&u=u1&w=0&h=0", server.requests().get(0));
        assertEquals(2, server.requests().size());
    }

    @Test
    public void rewardedOptimizerPlaysTheUnitsVideo() {
        assertEquals(REWARDED_OPTIMIZER, playRewarded(new LorlevikMediationRewardedVideoAdAdapterOptimizer()));
        assertEquals(1, server.requests().size());
    }

    /**
     * A lost bid and a failed bid end the load with the host's code, the rewarded one with the
     * group id; nothing is loaded and the outcome is logged.
     */
    @Test
    public void aBidThatIsNotWonEndsTheLoad() {
        // A 204 adStatus is a lost bid: the banner fails with code 3 and reports nothing else.
        server.put("/bid", "application/json", "{\"adStatus\":204}");
        new LorlevikMediationBannerAdAdapterStarter().requestBannerAd(activity, (CustomEventBannerListener) host, "g1,u1,a1", AdSize.BANNER, null, null);
        await("onAdFailedToLoad:3");
        // An HTTP 500 with no body fails the rewarded load, with the group id g1 as its message.
        server.put("/bid", 500, "text/plain", null);
        new LorlevikMediationRewardedVideoAdAdapterStarter().loadRewardedAd(rewarded(), castHost());
        await("onFailure:g1");
        assertEquals("[onAdFailedToLoad:3, onFailure:g1]", events.toString());
        // Each load sends one bid request and nothing after it, since neither bid was won.
        assertEquals(2, server.requests().size());
        List<String> log = LogEventRecorder.getInstance(activity).getEvents();
        // The newest recorded event is named bid_lost, followed by the app's package name in the
        // recorder's format.
        assertTrue(log.get(log.size() - 1).startsWith("bid_lost app=" + activity.getPackageName()));
    }

    /**
     * Loads through the adapter, shows, and returns the host's callbacks.
     */
    private String playInterstitial(CustomEventInterstitial adapter) {
        adapter.requestInterstitialAd(activity, (CustomEventInterstitialListener) host, "g1,u1,a1", null, null);
        await("onAdLoaded");
        adapter.showInterstitial();
        return events.toString();
    }

    private <A extends Adapter & MediationRewardedAd> String playRewarded(A adapter) {
        adapter.loadRewardedAd(rewarded(), castHost());
        await("onSuccess");
        adapter.showAd(activity);
        return events.toString();
    }

    private MediationRewardedAdConfiguration rewarded() {
        Bundle server = new Bundle();
        server.putString("parameter", "g1,u1,t1");
        return new MediationRewardedAdConfiguration(activity, server, new Bundle(), false, 0, 0, null);
    }

    @SuppressWarnings("unchecked")
    private <A, C> MediationAdLoadCallback<A, C> castHost() {
        // The proxy implements the raw MediationAdLoadCallback, so this unchecked cast only sets
        // the type arguments the call site needs.
        return (MediationAdLoadCallback<A, C>) host;
    }

    /**
     * Waits for the banner's page, checks it holds the text, then plays the page: success, a tap.
     */
    private WebView loadedPage(BidLiftBannerOptimizer banner, String pageText) {
        // Polls until the adapter's banner has created its view, failing after 5 s.
        long end = System.currentTimeMillis() + 5000;
        while (banner.adView == null) {
            idle(end, "a banner");
        }
        WebView webView = banner.adView.handler.webView;
        // The page is loaded as data with a base URL, and its HTML must contain pageText.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains(pageText));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "lorlevik://succeeded");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://advertiser.example/");
        return webView;
    }

    private void await(String event) {
        long end = System.currentTimeMillis() + 5000;
        // Each pass runs the main looper's pending tasks, so callbacks posted there reach events.
        while (!events.contains(event)) {
            idle(end, event + " in " + events);
        }
    }

    private static void idle(long end, String awaited) {
        shadowOf(Looper.getMainLooper()).idle();
        // Checked after idling, so one last idle always runs. The message names what was awaited,
        // e.g. "no onSuccess in []".
        assertTrue("no " + awaited, System.currentTimeMillis() < end);
        try {
            // Pauses 10 ms between passes rather than spinning.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
