/*
 * Implements the mediation rewarded adapter by passing initialization, loading and showing to a
 * rewarded-video loader bridge that is given this adapter. It reports that loader's version info
 * as both the adapter and the SDK version.
 */
package jp.lorlevik.mediation.gma;

import android.content.Context;

import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;

import java.util.List;

import jp.lorlevik.mediation.gma.internal.LorlevikRewardedVideoLoader;

/**
 * Rewarded adapter that hands all work to a LorlevikRewardedVideoLoader bridge.
 */
public class LorlevikMediationRewardedVideoAdAdapter extends Adapter implements MediationRewardedAd {

    /**
     * Created in initialize, or lazily on the first load when initialize did not run on this
     * instance; showAd expects it to exist.
     */
    public LorlevikRewardedVideoLoader mBridge;

    @Override
    public VersionInfo getVersionInfo() {
        return LorlevikRewardedVideoLoader.getVersionInfo();
    }

    @Override
    public VersionInfo getSDKVersionInfo() {
        return LorlevikRewardedVideoLoader.getVersionInfo();
    }

    @Override
    public void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback, List<MediationConfiguration> mediationConfigurations) {
        // Each initialize replaces the bridge, so later loads go through the one created here.
        mBridge = new LorlevikRewardedVideoLoader(this);
        mBridge.initialize(context, initializationCompleteCallback, mediationConfigurations);
    }

    @Override
    public void loadRewardedAd(MediationRewardedAdConfiguration mediationRewardedAdConfiguration, MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        if (mBridge == null) {
            // A load without a prior initialize on this instance still gets a bridge, built the
            // same way.
            mBridge = new LorlevikRewardedVideoLoader(this);
        }
        mBridge.loadAd(mediationRewardedAdConfiguration, mediationAdLoadCallback);
    }

    @Override
    public void showAd(Context context) {
        // The context supplied by mediation is not used; the bridge shows the ad it loaded.
        mBridge.show();
    }
}
