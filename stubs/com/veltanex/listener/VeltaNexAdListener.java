// Stand-in for the VeltaNex ad SDK, an ad service no reachable registry serves: only the members this project calls.
package com.veltanex.listener;

import com.veltanex.sdk.VeltaNex;

/**
 * Receives playback events of a reward video, on the main thread. Every event names its zone.
 */
public interface VeltaNexAdListener {
    void onVeltaNexVideoStart(String zoneId);

    void onVeltaNexVideoPause(String zoneId);

    void onVeltaNexVideoResume(String zoneId);

    void onVeltaNexVideoFinish(String zoneId, boolean isReward);

    void onVeltaNexVideoClose(String zoneId);

    void onVeltaNexVideoSkip(String zoneId);

    void onVeltaNexVideoClick(String zoneId);

    void onVeltaNexVideoPlayError(String zoneId, VeltaNex.VeltaNexError error);
}
