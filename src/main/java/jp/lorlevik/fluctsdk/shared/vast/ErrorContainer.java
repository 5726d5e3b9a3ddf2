package jp.lorlevik.fluctsdk.shared.vast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A VAST error: the code reported through the VAST error URLs, and a description for the app.
 */
public class ErrorContainer {
    /**
     * vastCode is the number that gets reported; the constant names are only for code.
     */
    public enum Code {
        /**
         * 400: the Linear creative could not be played.
         */
        VAST_ERROR_GENERAL_LINEAR_ERROR(400),
        /**
         * 405: the media file was found but could not be displayed.
         */
        VAST_ERROR_MEDIA_FILE_DISPLAY_ERROR(405);

        public final int vastCode;

        Code(int vastCode) {
            this.vastCode = vastCode;
        }
    }

    @NonNull
    public final Code code;
    @Nullable
    public final String description;

    /**
     * The code must not be null; the description may be.
     */
    public ErrorContainer(@NonNull Code code, @Nullable String description) {
        this.code = code;
        this.description = description;
    }
}
