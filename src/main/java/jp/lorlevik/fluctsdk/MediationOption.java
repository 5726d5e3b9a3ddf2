/*
 * Describes the mediation layer as a platform label and a version; toString joins them into the
 * partner string that LorlevikAdView.loadAd passes to its request parameters.
 */
package jp.lorlevik.fluctsdk;

import androidx.annotation.NonNull;

/**
 * Names the mediation platform, and its version, that loads the SDK's ads.
 */
public class MediationOption {
    public enum MediationPlatform {
        GOOGLE_MOBILE_ADS("gma");

        public final String label;

        MediationPlatform(String label) {
            this.label = label;
        }
    }

    @NonNull
    public final MediationPlatform platform;
    @NonNull
    public final String version;

    public MediationOption(@NonNull MediationPlatform platform, @NonNull String version) {
        this.platform = platform;
        this.version = version;
    }

    @Override
    public String toString() {
        // GOOGLE_MOBILE_ADS with version "7" gives "gma:7".
        return platform.label + ":" + version;
    }
}
