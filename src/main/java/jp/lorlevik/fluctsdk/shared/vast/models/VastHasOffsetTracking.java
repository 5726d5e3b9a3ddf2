package jp.lorlevik.fluctsdk.shared.vast.models;

import androidx.annotation.NonNull;

/**
 * A tracking URL that fires once playback reaches an offset.
 */
public class VastHasOffsetTracking {
    /**
     * Milliseconds from the start of the video.
     */
    @NonNull
    public final Double offset;
    @NonNull
    public final String uri;

    /**
     * Percent offsets arrive here already turned into milliseconds against the Linear's Duration.
     */
    public VastHasOffsetTracking(@NonNull Double offset, @NonNull String uri) {
        this.offset = offset;
        this.uri = uri;
    }
}
