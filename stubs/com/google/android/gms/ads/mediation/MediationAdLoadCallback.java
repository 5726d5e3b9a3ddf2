// Stand-in for the host ad SDK (com.google.android.gms.ads), which no reachable registry serves: only the members this project calls.
package com.google.android.gms.ads.mediation;

/**
 * Told by an adapter how an ad load ended.
 *
 * @param <A> the loaded ad type
 * @param <C> the callback the host hands back for the loaded ad's later events
 */
public interface MediationAdLoadCallback<A, C> {
    C onSuccess(A ad);

    void onFailure(String error);
}
