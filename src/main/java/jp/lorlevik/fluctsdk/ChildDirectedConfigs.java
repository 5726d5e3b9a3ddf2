package jp.lorlevik.fluctsdk;

import androidx.annotation.Nullable;

/**
 * The child-directed, under-age and content-rating tags of one ad request.
 */
public class ChildDirectedConfigs {
    public boolean isChildDirectedTreatmentRequired;
    public boolean isUnderAgeOfConsent;
    @Nullable
    public MaxAdContentRating maxAdContentRating;

    public static boolean isChildDirectedTreatmentRequired(@Nullable ChildDirectedConfigs configs) {
        // A null configs counts as not child-directed, so callers need no null check.
        return configs != null && configs.isChildDirectedTreatmentRequired;
    }
}
