/*
 * Settings for a rewarded video unit, built through Builder and passed to
 * LorlevikRewardedVideo.getInstance, whose video reads isTestMode().
 */
package jp.lorlevik.fluctsdk;

import android.os.Parcel;

public class LorlevikRewardedVideoSettings extends VideoSettings {

    LorlevikRewardedVideoSettings(boolean testMode) {
        super(testMode);
    }

    public static final Creator<LorlevikRewardedVideoSettings> CREATOR = new Creator<LorlevikRewardedVideoSettings>() {
        @Override
        public LorlevikRewardedVideoSettings createFromParcel(Parcel in) {
            // Reads the single byte that VideoSettings.writeToParcel writes: any nonzero byte
            // means test mode.
            return new LorlevikRewardedVideoSettings(in.readByte() != 0);
        }

        @Override
        public LorlevikRewardedVideoSettings[] newArray(int size) {
            return new LorlevikRewardedVideoSettings[size];
        }
    };

    public static class Builder {
        /**
         * Stays false unless testMode(true) is called before build().
         */
        private boolean testMode;

        public Builder testMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public LorlevikRewardedVideoSettings build() {
            return new LorlevikRewardedVideoSettings(testMode);
        }
    }
}
