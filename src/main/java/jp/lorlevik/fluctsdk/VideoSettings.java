package jp.lorlevik.fluctsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the rewarded and interstitial video settings share.
 */
abstract class VideoSettings implements Parcelable {
    private final boolean testMode;

    VideoSettings(boolean testMode) {
        this.testMode = testMode;
    }

    /**
     * In test mode the ad server answers with test ads.
     */
    public boolean isTestMode() {
        return testMode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One byte, 1 or 0. Each subclass CREATOR reads it back with readByte(), so both sides
        // must change together.
        dest.writeByte((byte) (testMode ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Holds no file descriptors.
        return 0;
    }
}
