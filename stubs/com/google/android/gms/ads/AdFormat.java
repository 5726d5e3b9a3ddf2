// Stand-in for the host ad SDK (com.google.android.gms.ads), which no reachable registry serves: only the members this project calls.
package com.google.android.gms.ads;

/** Ad formats a mediation configuration can be for. */
public enum AdFormat {
    BANNER,
    INTERSTITIAL,
    REWARDED
}
