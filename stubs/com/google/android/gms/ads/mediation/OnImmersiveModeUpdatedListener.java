// Stand-in for the host ad SDK (com.google.android.gms.ads), which no reachable registry serves: only the members this project calls.
package com.google.android.gms.ads.mediation;

/** Told when the host switches immersive mode on or off. */
public interface OnImmersiveModeUpdatedListener {
    void onImmersiveModeUpdated(boolean isImmersiveModeEnabled);
}
