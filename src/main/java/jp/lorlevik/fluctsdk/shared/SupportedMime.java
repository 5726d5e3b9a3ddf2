package jp.lorlevik.fluctsdk.shared;

/**
 * Video types the full-screen player can play.
 */
public enum SupportedMime {
    MP4("video/mp4"),
    THREE_GPP("video/3gpp");

    public final String value;

    SupportedMime(String value) {
        this.value = value;
    }

    /**
     * Case-insensitive, so "VIDEO/MP4" matches; a null type matches nothing and gives false.
     */
    public static boolean isSupported(String mimeType) {
        for (SupportedMime mime : values()) {
            if (mime.value.equalsIgnoreCase(mimeType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The types joined by commas, as the delivery parameters send them.
     */
    public static String getDlvParam() {
        // Declaration order sets the order, so this gives "video/mp4,video/3gpp", with no comma
        // before the first or after the last.
        StringBuilder builder = new StringBuilder();
        for (SupportedMime mime : values()) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(mime.value);
        }
        return builder.toString();
    }
}
