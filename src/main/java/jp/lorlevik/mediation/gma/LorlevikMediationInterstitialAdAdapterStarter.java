/*
 * Serves mediation interstitials through a bid-lift video interstitial starter. A request sets the
 * mediation option and checks that the server parameter holds group, unit and app ids. It keeps
 * the context for later showing and builds a listener that maps video events onto the mediation
 * interstitial listener. The starter is then built with settings and targeting from the extras
 * bundle plus shared log-event helpers, and loaded. showInterstitial needs both the starter and
 * the stored context; onDestroy clears them, so a show after destroy throws.
 */
package jp.lorlevik.mediation.gma;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import jp.lorlevik.fluctsdk.BidLiftFullscreenVideoStarter;
import jp.lorlevik.fluctsdk.BidLiftVideoInterstitialStarter;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikVideoInterstitialSettings;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventDataProvider;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventRecorder;
import jp.lorlevik.mediation.gma.internal.MediationUtils;

public class LorlevikMediationInterstitialAdAdapterStarter implements CustomEventInterstitial {

    public static final String TAG = LorlevikMediationInterstitialAdAdapterStarter.class.getSimpleName();
    public BidLiftVideoInterstitialStarter starter;

    /**
     * Saved so showInterstitial can pass it to the starter; null before a valid request and after
     * destroy.
     */
    public Context context;

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener customEventInterstitialListener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle bundle) {
        // Set before validation, so a request rejected for bad ids has still applied the mediation
        // option.
        MediationUtils.setMediationOption();
        // A server parameter like "g,u,a" yields three ids and proceeds; "g,u" or "g,u," yields
        // two, because split drops trailing empty strings, and is rejected as an invalid request.
        String[] ids = serverParameter.split(",");
        if (ids.length != 3) {
            Log.w(TAG, "Invalid server parameter");
            customEventInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        String lorlevikGroupId = ids[0];
        String unitId = ids[1];
        String appId = ids[2];

        this.context = context;

        Activity activity = MediationUtils.toActivity(context);

        // Captures this call's mediation listener, so every event from this starter reaches that
        // listener and no other.
        BidLiftFullscreenVideoStarter.Listener listener = new BidLiftFullscreenVideoStarter.Listener() {
            @Override
            public void onLoad() {
                customEventInterstitialListener.onAdLoaded();
            }

            @Override
            public void onFailedToLoad(String unitId, LorlevikErrorCode error) {
                customEventInterstitialListener.onAdFailedToLoad(MediationUtils.toAdapterErrorCode(error));
            }

            @Override
            public void onOpened() {
                customEventInterstitialListener.onAdOpened();
            }

            @Override
            public void onStarted() {
                // do nothing
            }

            @Override
            public void onClicked() {
                customEventInterstitialListener.onAdClicked();
                // Clicks are reported as a click and then as leaving the app.
                customEventInterstitialListener.onAdLeftApplication();
            }

            @Override
            public void onClosed() {
                customEventInterstitialListener.onAdClosed();
            }

            @Override
            public void onShouldReward() {
                // do nothing
            }

            @Override
            public void onFailedToPlay(String unitId, LorlevikErrorCode error) {
                // Playback failures are surfaced as load failures with the mapped error code.
                customEventInterstitialListener.onAdFailedToLoad(MediationUtils.toAdapterErrorCode(error));
            }
        };

        LorlevikVideoInterstitialSettings settings = MediationUtils.buildInterstitialSettings(bundle);
        LorlevikAdRequestTargeting targeting = MediationUtils.getTargeting(bundle);
        // Settings and targeting are fixed in the constructor here, so load takes only the
        // activity; the log-event data provider and recorder are the shared instances obtained
        // from the activity's application context.
        starter = new BidLiftVideoInterstitialStarter(
                lorlevikGroupId, unitId, appId, listener,
                settings, targeting,
                LogEventDataProvider.getInstance(activity.getApplicationContext()),
                LogEventRecorder.getInstance(activity.getApplicationContext())
        );
        starter.load(activity);
    }

    @Override
    public void showInterstitial() {
        // Throws when no valid request was made or onDestroy already cleared the starter and
        // context.
        if (starter != null && context != null) {
            starter.show(context);
        } else {
            throw new IllegalStateException("Starter or context was destroyed");
        }
    }

    @Override
    public void onDestroy() {
        this.starter = null;
        this.context = null;
    }

    @Override
    public void onPause() {
        // do nothing
    }

    @Override
    public void onResume() {
        // do nothing
    }
}
