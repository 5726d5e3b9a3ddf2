/*
 * Implements the mediation interstitial custom event by creating a bridge per request and passing
 * load, show, destroy, pause and resume on to it.
 */
package jp.lorlevik.mediation.gma;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import jp.lorlevik.mediation.gma.internal.LorlevikInterstitialAdapter;

/**
 * Interstitial custom event that hands all work to a LorlevikInterstitialAdapter bridge.
 */
public class LorlevikMediationInterstitialAdAdapter implements CustomEventInterstitial {

    /**
     * Set by requestInterstitialAd and cleared by onDestroy; show, pause and resume call it
     * without a null check, so they expect a request to have been made and destroy not yet to have
     * run.
     */
    public LorlevikInterstitialAdapter mBridge;

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener customEventInterstitialListener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle bundle) {
        this.mBridge = new LorlevikInterstitialAdapter(context, customEventInterstitialListener, serverParameter, mediationAdRequest, bundle);
        this.mBridge.loadAd();
    }

    @Override
    public void showInterstitial() {
        this.mBridge.show();
    }

    @Override
    public void onDestroy() {
        this.mBridge.onDestroy();
        // After destroy a new request is needed, which creates a fresh bridge.
        this.mBridge = null;
    }

    @Override
    public void onPause() {
        this.mBridge.onPause();
    }

    @Override
    public void onResume() {
        this.mBridge.onResume();
    }
}
