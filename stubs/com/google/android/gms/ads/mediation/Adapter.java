// Stand-in for the host ad SDK (com.google.android.gms.ads), which no reachable registry serves: only the members this project calls.
package com.google.android.gms.ads.mediation;

import android.content.Context;

import java.util.List;

/** Base class of a mediation adapter; formats an adapter does not support fail by default. */
public abstract class Adapter {

    public abstract VersionInfo getVersionInfo();

    public abstract VersionInfo getSDKVersionInfo();

    public abstract void initialize(Context context,
                                    InitializationCompleteCallback initializationCompleteCallback,
                                    List<MediationConfiguration> mediationConfigurations);

    public void loadRewardedAd(MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
                               MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        callback.onFailure(getClass().getSimpleName() + " does not support rewarded ads.");
    }
}
