// Stand-in for the host ad SDK (com.google.android.gms.ads), which no reachable registry serves: only the members this project calls.
package com.google.android.gms.ads;

/** Entry point of the host SDK; only its version string is used. */
public final class MobileAds {
    private static final String VERSION = "0.0.0";

    private MobileAds() {
    }

    public static String getVersionString() {
        // A fixed value here; the real SDK reports its own version.
        return VERSION;
    }
}
