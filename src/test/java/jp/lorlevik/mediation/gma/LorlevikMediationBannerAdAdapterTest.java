/*
 * Drives LorlevikMediationBannerAdAdapter through the calls the host ad SDK makes, then plays the
 * web page's side by calling the WebViewClient the adapter installed on its WebView. The listener
 * turns each host callback into a string in events, so both tests compare an ordered event list.
 * The WebView is reached through the adapter's bridge as the first child of its ad view.
 */
package jp.lorlevik.mediation.gma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.lorlevik.fluctsdk.LorlevikAdView;

/**
 * The plain banner job as the host SDK runs it: request, the page's report, a tap, destroy.
 */
@RunWith(RobolectricTestRunner.class)
public class LorlevikMediationBannerAdAdapterTest {
    private final List<String> events = new ArrayList<>();
    /**
     * The view handed to onAdLoaded, checked to be the adapter's own ad view.
     */
    private View loadedView;
    private Activity activity;

    private final CustomEventBannerListener listener = new CustomEventBannerListener() {
        @Override
        public void onAdLoaded(View view) {
            loadedView = view;
            events.add("loaded");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            events.add("failed:" + errorCode);
        }

        @Override
        public void onAdClicked() {
            events.add("clicked");
        }

        @Override
        public void onAdLeftApplication() {
            events.add("left");
        }
    };

    /**
     * Minimal request for the adapter, with only these two members implemented.
     */
    private final MediationAdRequest adRequest = new MediationAdRequest() {
        @Override
        public int taggedForChildDirectedTreatment() {
            return 0;
        }

        @Override
        public boolean isTesting() {
            return true;
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private LorlevikMediationBannerAdAdapter request(String serverParameter) {
        LorlevikMediationBannerAdAdapter adapter = new LorlevikMediationBannerAdAdapter();
        // The server parameter is the group id and the unit id separated by a comma; the size is a
        // 320x50 banner.
        adapter.requestBannerAd(activity, listener, serverParameter, new AdSize(320, 50), adRequest, null);
        return adapter;
    }

    private static WebView webViewOf(LorlevikMediationBannerAdAdapter adapter) {
        // This works only while the adapter holds its ad view, since after onDestroy the bridge's
        // adView is null.
        return (WebView) adapter.mBridge.adView.getChildAt(0);
    }

    @Test
    public void bannerLoadsOpensTappedUrlAndUnloads() {
        LorlevikMediationBannerAdAdapter adapter = request("g1,u1");
        LorlevikAdView adView = adapter.mBridge.adView;
        WebView webView = webViewOf(adapter);
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        // The page is loaded as data with a base URL, and its HTML carries the group id, a partner
        // tag starting with gma: and the window.mraidbridge script.
        assertTrue(html.contains("\"g1\"") && html.contains("\"partner\":\"gma:") && html.contains("window.mraidbridge"));
        WebViewClient client = shadowOf(webView).getWebViewClient();

        client.shouldOverrideUrlLoading(webView, "lorlevik://succeeded");
        assertEquals(List.of("loaded"), events);
        assertSame(adView, loadedView);

        // Any other URL counts as a tap: the adapter starts an ACTION_VIEW intent for it and
        // reports clicked, then left.
        client.shouldOverrideUrlLoading(webView, "https://lp.example/a");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://lp.example/a", intent.getDataString());
        assertEquals(List.of("loaded", "clicked", "left"), events);

        adapter.onDestroy();
        // Destroy empties the ad view and clears the bridge's reference to it.
        assertEquals(0, adView.getChildCount());
        assertNull(adapter.mBridge.adView);
    }

    @Test
    public void failuresReachHostAsItsErrorCodes() {
        WebView page = webViewOf(request("g1,u1"));
        // Each failure uses a fresh adapter, but all share the listener, so events collects the
        // three codes in order.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "lorlevik://failed?code=no_ads");
        WebView script = webViewOf(request("g1,u1"));
        // A load error on a script resource maps to the host's network error.
        shadowOf(script).getWebViewClient().onReceivedError(script, WebViewClient.ERROR_TIMEOUT, "timeout", "https://cdn.adscript.example/p.js");
        WebView crashed = webViewOf(request("g1,u1"));
        shadowOf(crashed).getWebViewClient().onRenderProcessGone(crashed, new RenderProcessGoneDetail() {
            @Override
            public boolean didCrash() {
                return true;
            }

            @Override
            public int rendererPriorityAtExit() {
                return 0;
            }
        });
        // NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
        assertEquals(List.of("failed:3", "failed:2", "failed:0"), events);

        // An empty group or unit id on either side of the comma is rejected at once with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> request(",u1"));
        assertThrows(IllegalArgumentException.class, () -> request("g1,"));
    }
}
