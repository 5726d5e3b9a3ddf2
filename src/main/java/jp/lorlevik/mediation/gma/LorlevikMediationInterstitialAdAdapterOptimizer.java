/*
 * Serves mediation interstitials through a bid-lift video interstitial optimizer. A request sets
 * the mediation option and splits the server parameter into group, unit and app ids. It then
 * builds a listener that maps the optimizer's video events onto the mediation interstitial
 * listener and starts a load with settings and targeting read from the extras bundle. The
 * optimizer and the request context are kept in fields because showInterstitial needs both later;
 * onDestroy clears them, after which show throws.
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

import jp.lorlevik.fluctsdk.BidLiftFullscreenVideoOptimizer;
import jp.lorlevik.fluctsdk.BidLiftVideoInterstitialOptimizer;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikVideoInterstitialSettings;
import jp.lorlevik.mediation.gma.internal.MediationUtils;

public class LorlevikMediationInterstitialAdAdapterOptimizer implements CustomEventInterstitial {

    public static final String TAG = LorlevikMediationInterstitialAdAdapterOptimizer.class.getSimpleName();
    public BidLiftVideoInterstitialOptimizer optimizer;

    /**
     * Kept from the request so showInterstitial can hand it to the optimizer; null before a valid
     * request and after destroy.
     */
    public Context context;

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener customEventInterstitialListener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle bundle) {
        // Runs before the id check, so even a request with a bad server parameter sets the
        // mediation option.
        MediationUtils.setMediationOption();
        // Three comma-separated ids are required; "g,u,a" passes, while "g,u" or "g,u," fails as
        // an invalid request, since split drops the trailing empty part.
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

        // Made per request and capturing that call's mediation listener, so this optimizer's
        // events go only to that listener.
        BidLiftFullscreenVideoOptimizer.Listener listener = new BidLiftFullscreenVideoOptimizer.Listener() {
            @Override
            public void onLoaded() {
                customEventInterstitialListener.onAdLoaded();
            }

            @Override
            public void onOpened() {
                customEventInterstitialListener.onAdOpened();
            }

            @Override
            public void onClosed() {
                customEventInterstitialListener.onAdClosed();
            }

            @Override
            public void onStarted() {
                // do nothing
            }

            @Override
            public void onClicked() {
                customEventInterstitialListener.onAdClicked();
                // A click is reported as a click followed by leaving the app.
                customEventInterstitialListener.onAdLeftApplication();
            }

            @Override
            public void onFailedToLoad(String unitId, LorlevikErrorCode error) {
                customEventInterstitialListener.onAdFailedToLoad(MediationUtils.toAdapterErrorCode(error));
            }

            @Override
            public void onShouldReward() {
                // do nothing
            }

            @Override
            public void onFailedToPlay(String unitId, LorlevikErrorCode error) {
                // A playback failure is reported through onAdFailedToLoad with the mapped error
                // code.
                customEventInterstitialListener.onAdFailedToLoad(MediationUtils.toAdapterErrorCode(error));
            }
        };

        LorlevikVideoInterstitialSettings settings = MediationUtils.buildInterstitialSettings(bundle);
        LorlevikAdRequestTargeting targeting = MediationUtils.getTargeting(bundle);
        // The optimizer is given the request context, while load receives the activity derived
        // from it together with the targeting.
        optimizer = new BidLiftVideoInterstitialOptimizer(lorlevikGroupId, unitId, appId, listener, settings, context);
        optimizer.load(activity, targeting);
    }

    @Override
    public void showInterstitial() {
        // Called before a valid request or after onDestroy, this throws rather than showing
        // nothing.
        if (optimizer != null && context != null) {
            optimizer.show(context);
        } else {
            throw new IllegalStateException("Optimizer or context was destroyed");
        }
    }

    @Override
    public void onDestroy() {
        this.optimizer = null;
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
