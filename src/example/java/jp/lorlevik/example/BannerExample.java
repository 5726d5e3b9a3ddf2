package jp.lorlevik.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.lorlevik.mediation.gma.LorlevikMediationBannerAdAdapter;

/**
 * Plays the host ad SDK's part for the plain banner adapter and prints every callback the host
 * receives. The ad script's reports are delivered through the WebView's client, as the page would.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerExample {

    /**
     * One listener serves both requests, and onAdLoaded prints only the simple class name of the
     * view it gets.
     */
    private final CustomEventBannerListener listener = new CustomEventBannerListener() {
        @Override
        public void onAdLoaded(View view) {
            System.out.println("[banner] onAdLoaded " + view.getClass().getSimpleName());
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            System.out.println("[banner] onAdFailedToLoad " + errorCode);
        }

        @Override
        public void onAdClicked() {
            System.out.println("[banner] onAdClicked");
        }

        @Override
        public void onAdLeftApplication() {
            System.out.println("[banner] onAdLeftApplication");
        }
    };

    /**
     * The request reports fixed values, 0 for child-directed treatment and true for testing.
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

    @Test
    public void banner() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LorlevikMediationBannerAdAdapter adapter = new LorlevikMediationBannerAdAdapter();

        System.out.println("[host] requestBannerAd g1,u1 320x50");
        adapter.requestBannerAd(activity, listener, "g1,u1", new AdSize(320, 50), adRequest, null);
        // The banner view is read straight from the adapter's bridge, and its first child must be
        // the WebView or the cast below fails.
        ViewGroup adView = adapter.mBridge.adView;
        WebView webView = (WebView) adView.getChildAt(0);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        System.out.println("[page] lorlevik://succeeded");
        // Passing the URL to shouldOverrideUrlLoading is how the page's navigation to it would
        // reach the adapter.
        client.shouldOverrideUrlLoading(webView, "lorlevik://succeeded");

        System.out.println("[page] tap https://lp.example/landing");
        client.shouldOverrideUrlLoading(webView, "https://lp.example/landing");
        // The next line needs a started intent here; getNextStartedActivity returns null if the
        // tap opened nothing.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        System.out.println("[system] started " + opened.getAction() + " " + opened.getDataString());

        System.out.println("[host] onDestroy");
        adapter.onDestroy();
        // adView was captured before onDestroy, so its child count can still be read afterward.
        System.out.println("[host] banner view children after destroy: " + adView.getChildCount());

        System.out.println("[host] requestBannerAd ,u1 320x50");
        try {
            // ",u1" leaves the first id empty; only IllegalArgumentException is caught, so any
            // other exception fails the test.
            new LorlevikMediationBannerAdAdapter().requestBannerAd(activity, listener, ",u1", new AdSize(320, 50), adRequest, null);
        } catch (IllegalArgumentException e) {
            System.out.println("[banner] request refused: " + e);
        }
    }
}
