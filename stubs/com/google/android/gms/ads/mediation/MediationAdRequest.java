// Stand-in for the host ad SDK (com.google.android.gms.ads), which no reachable registry serves: only the members this project calls.
package com.google.android.gms.ads.mediation;

/** Request details handed to custom events. */
public interface MediationAdRequest {
    int taggedForChildDirectedTreatment();

    boolean isTesting();
}
