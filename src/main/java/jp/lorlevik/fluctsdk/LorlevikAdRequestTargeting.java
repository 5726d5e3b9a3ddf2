/*
 * Carries an ad request's child-directed settings and moves them through a Parcel. The setters
 * write to the single ChildDirectedConfigs object that getChildDirectedConfigs returns, so a
 * change made through either is visible through both.
 */
package jp.lorlevik.fluctsdk;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Targeting of one ad request; an app can hand it in through the mediation extras, so it is
 * Parcelable.
 */
public class LorlevikAdRequestTargeting implements Parcelable {
    public enum LorlevikGender {
        UNKNOWN,
        MALE,
        FEMALE
    }

    @NonNull
    private final ChildDirectedConfigs childDirectedConfigs = new ChildDirectedConfigs();

    public LorlevikAdRequestTargeting() {
    }

    /**
     * Reads in the order writeToParcel writes: two flag bytes, then the rating as an int.
     */
    protected LorlevikAdRequestTargeting(Parcel in) {
        childDirectedConfigs.isChildDirectedTreatmentRequired = in.readByte() != 0;
        childDirectedConfigs.isUnderAgeOfConsent = in.readByte() != 0;
        int rating = in.readInt();
        // -1 stands for no rating; any other value is an ordinal, for example 1 gives values()[1],
        // so reordering MaxAdContentRating's constants changes what a parceled value maps to.
        childDirectedConfigs.maxAdContentRating = rating < 0 ? null : MaxAdContentRating.values()[rating];
    }

    @NonNull
    public ChildDirectedConfigs getChildDirectedConfigs() {
        return childDirectedConfigs;
    }

    public void setIsChildDirectedTreatmentRequired(boolean required) {
        childDirectedConfigs.isChildDirectedTreatmentRequired = required;
    }

    public void setIsUnderAgeOfConsent(boolean underAge) {
        childDirectedConfigs.isUnderAgeOfConsent = underAge;
    }

    public void setMaxAdContentRating(@Nullable MaxAdContentRating rating) {
        childDirectedConfigs.maxAdContentRating = rating;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (childDirectedConfigs.isChildDirectedTreatmentRequired ? 1 : 0));
        dest.writeByte((byte) (childDirectedConfigs.isUnderAgeOfConsent ? 1 : 0));
        MaxAdContentRating rating = childDirectedConfigs.maxAdContentRating;
        // Null is written as -1 because an ordinal is never negative.
        dest.writeInt(rating == null ? -1 : rating.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Parcel recreate targeting objects through the Parcel constructor.
     */
    public static final Creator<LorlevikAdRequestTargeting> CREATOR = new Creator<LorlevikAdRequestTargeting>() {
        @Override
        public LorlevikAdRequestTargeting createFromParcel(Parcel in) {
            return new LorlevikAdRequestTargeting(in);
        }

        @Override
        public LorlevikAdRequestTargeting[] newArray(int size) {
            return new LorlevikAdRequestTargeting[size];
        }
    };
}
