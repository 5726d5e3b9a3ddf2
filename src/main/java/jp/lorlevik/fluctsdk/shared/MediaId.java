package jp.lorlevik.fluctsdk.shared;

import androidx.annotation.NonNull;

/**
 * A group id and a unit id: what the ad server knows an ad space by.
 */
public class MediaId {
    @NonNull
    public final String groupId;
    @NonNull
    public final String unitId;

    /**
     * The annotations are not checked at runtime; a null passes through to the requests built from
     * this.
     */
    public MediaId(@NonNull String groupId, @NonNull String unitId) {
        this.groupId = groupId;
        this.unitId = unitId;
    }
}
