// Stand-in for the VeltaNex ad SDK, an ad service no reachable registry serves: only the members this project calls.
package com.veltanex.listener;

import com.veltanex.sdk.VeltaNex;

/**
 * Receives the outcome of {@link VeltaNex#load(String, VeltaNexLoadListener)}, on the main thread.
 */
public interface VeltaNexLoadListener {
    void onVeltaNexLoadSuccess(String zoneId);

    void onVeltaNexLoadFail(String zoneId, VeltaNex.VeltaNexError error);
}
