package jp.lorlevik.fluctsdk.shared.vast.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One {@code <MediaFile>} of a VAST Linear creative.
 */
public class VastMediaFile {
    @NonNull
    public final String uri;
    /**
     * MIME type, e.g. "video/mp4".
     */
    @Nullable
    public final String type;
    /**
     * "progressive" or "streaming".
     */
    @Nullable
    public final String delivery;

    /**
     * VastAd passes a trimmed, non-empty URI. Type and delivery are the raw attributes, or null
     * when absent.
     */
    public VastMediaFile(@NonNull String uri, @Nullable String type, @Nullable String delivery) {
        this.uri = uri;
        this.type = type;
        this.delivery = delivery;
    }
}
