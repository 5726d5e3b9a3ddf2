/*
 * Implements the mediation banner custom event by creating one bridge object per request and
 * passing load, unload, pause and resume on to it, so the class holds no other state.
 */
package jp.lorlevik.mediation.gma;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import jp.lorlevik.mediation.gma.internal.LorlevikBannerAdapter;

/**
 * Banner custom event that hands all work to a LorlevikBannerAdapter bridge created per request.
 */
public class LorlevikMediationBannerAdAdapter implements CustomEventBanner {
    /**
     * Replaced on each requestBannerAd call, so lifecycle calls reach only the bridge of the
     * latest request; it stays null until the first request.
     */
    public LorlevikBannerAdapter mBridge;

    @Override
    public void requestBannerAd(final Context context, final CustomEventBannerListener listener, final String serverParameter, final AdSize size, final MediationAdRequest adRequest, final Bundle extras) {
        this.mBridge = new LorlevikBannerAdapter(context, listener, serverParameter, size, adRequest, extras);
        this.mBridge.load();
    }

    @Override
    public void onDestroy() {
        // Lifecycle calls that arrive before any request find no bridge and are ignored.
        if (mBridge != null) {
            mBridge.unload();
        }
    }

    @Override
    public void onPause() {
        if (mBridge != null) {
            mBridge.onPause();
        }
    }

    @Override
    public void onResume() {
        if (mBridge != null) {
            mBridge.onResume();
        }
    }
}
