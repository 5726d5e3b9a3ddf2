// Stand-in for the VeltaNex ad SDK, an ad service no reachable registry serves: only the members this project calls.
package com.veltanex.sdk;

/**
 * Result of a played reward video: the zone it was played for and whether the reward is granted.
 */
public class VeltaNexAdReward {
    private final String zoneId;
    private final boolean success;

    VeltaNexAdReward(String zoneId, boolean success) {
        this.zoneId = zoneId;
        this.success = success;
    }

    public String getZoneId() {
        return zoneId;
    }

    public boolean success() {
        return success;
    }
}
