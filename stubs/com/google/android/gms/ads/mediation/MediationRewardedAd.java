// Stand-in for the host ad SDK (com.google.android.gms.ads), which no reachable registry serves: only the members this project calls.
package com.google.android.gms.ads.mediation;

import android.content.Context;

/** A loaded rewarded ad the host can show. */
public interface MediationRewardedAd {
    void showAd(Context context);
}
