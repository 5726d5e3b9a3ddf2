/*
 * Maps MRAID command names to constants and decides which of them MraidCommand.parse may build.
 */
package jp.lorlevik.fluctsdk.internal.mraid;

public enum MraidCommandType {
    OPEN("open"),
    PLAY_VIDEO("playVideo"),
    ADD_EVENT_LISTENER("addEventListener"),
    ;

    public final String value;

    MraidCommandType(String value) {
        this.value = value;
    }

    /**
     * Matches by a case-insensitive linear scan, so "PLAYVIDEO" returns PLAY_VIDEO; null or
     * unmatched names return null.
     */
    public static MraidCommandType fromName(String value) {
        if (value == null) {
            return null;
        }
        for (MraidCommandType type : MraidCommandType.values()) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }

    public static boolean isSupported(MraidCommandType type) {
        if (type == null) {
            return false;
        }
        boolean isSupported;
        // Each of the three current constants is accepted. The default branch rejects any constant
        // added later until it is listed here.
        switch (type) {
            case OPEN:
            case ADD_EVENT_LISTENER:
            case PLAY_VIDEO:
                isSupported = true;
                break;
            default:
                isSupported = false;
                break;
        }
        return isSupported;
    }
}
