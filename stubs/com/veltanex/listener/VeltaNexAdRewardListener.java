// Stand-in for the VeltaNex ad SDK, an ad service no reachable registry serves: only the members this project calls.
package com.veltanex.listener;

import com.veltanex.sdk.VeltaNexAdReward;

/**
 * Process-wide receiver of rewards, set once through VeltaNex.setAdRewardListener.
 */
public interface VeltaNexAdRewardListener {
    void onVeltaNexAdReward(VeltaNexAdReward reward);
}
