/*
 * Settings for a video interstitial unit, built through Builder because the constructor is
 * package-private, and passed to LorlevikVideoInterstitial.getInstance, whose video reads
 * isTestMode().
 */
package jp.lorlevik.fluctsdk;

import android.os.Parcel;

public class LorlevikVideoInterstitialSettings extends VideoSettings {

    LorlevikVideoInterstitialSettings(boolean testMode) {
        super(testMode);
    }

    public static final Creator<LorlevikVideoInterstitialSettings> CREATOR = new Creator<LorlevikVideoInterstitialSettings>() {
        @Override
        public LorlevikVideoInterstitialSettings createFromParcel(Parcel in) {
            // Mirrors VideoSettings.writeToParcel, which writes 1 or 0: any nonzero byte restores
            // test mode.
            return new LorlevikVideoInterstitialSettings(in.readByte() != 0);
        }

        @Override
        public LorlevikVideoInterstitialSettings[] newArray(int size) {
            return new LorlevikVideoInterstitialSettings[size];
        }
    };

    public static class Builder {
        /**
         * Defaults to false when testMode is never called.
         */
        private boolean testMode;

        public Builder testMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public LorlevikVideoInterstitialSettings build() {
            return new LorlevikVideoInterstitialSettings(testMode);
        }
    }
}
