// Stand-in for the host ad SDK (com.google.android.gms.ads), which no reachable registry serves: only the members this project calls.
package com.google.android.gms.ads.mediation.customevent;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;

/** A banner custom event the host asks for one banner at a time. */
public interface CustomEventBanner {
    void requestBannerAd(Context context,
                         CustomEventBannerListener listener,
                         String serverParameter,
                         AdSize size,
                         MediationAdRequest mediationAdRequest,
                         Bundle customEventExtras);

    void onDestroy();

    void onPause();

    void onResume();
}
