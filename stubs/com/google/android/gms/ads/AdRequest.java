// Stand-in for the host ad SDK (com.google.android.gms.ads), which no reachable registry serves: only the members this project calls.
package com.google.android.gms.ads;

/** Holds the load error codes reported to custom event listeners. */
public final class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }
}
