package jp.lorlevik.fluctsdk.shared;

import androidx.annotation.Nullable;

/**
 * The device's advertising id as far as it is known, and whether the user limits ad tracking.
 */
public class AdvertisingInfo {
    @Nullable
    public final String advertisingId;
    public final boolean isLimitAdTrackingEnabled;

    /**
     * A null id means the id is not known; the flag is still taken as given.
     */
    public AdvertisingInfo(@Nullable String advertisingId, boolean isLimitAdTrackingEnabled) {
        this.advertisingId = advertisingId;
        this.isLimitAdTrackingEnabled = isLimitAdTrackingEnabled;
    }
}
