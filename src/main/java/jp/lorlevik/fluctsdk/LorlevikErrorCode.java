/*
 * Lists the failures the SDK can report, pairing each constant with an explicit number and a
 * readable label; LorlevikAdView, for one, reports WEBVIEW_CRASHED or UNEXPECTED_WEBVIEW_RELEASE
 * when its renderer goes away.
 */
package jp.lorlevik.fluctsdk;

import androidx.annotation.NonNull;

/**
 * Error codes the SDK reports to its listeners; each has a stable numeric code and a label.
 */
public enum LorlevikErrorCode {
    UNKNOWN(0, "Unknown error"),
    NOT_CONNECTED_TO_INTERNET(1, "Not connected to the internet"),
    NETWORK_ERROR(2, "Network error"),
    CONNECTION_TIMEOUT(3, "Connection timed out"),
    LOAD_FAILED(4, "Load failed"),
    SERVER_ERROR(5, "Server error"),
    NO_ADS(6, "No ads"),
    BAD_REQUEST(7, "Bad request"),
    ADVERTISING_ID_UNAVAILABLE(8, "Advertising id unavailable"),
    WRONG_CONFIGURATION(9, "Wrong configuration"),
    INVALID_APP(10, "Invalid app"),
    NOT_CERTIFIED_ADNETWORK_BY_GOOGLE_PLAY(11, "Ad network not certified for child-directed requests"),
    UNSUPPORTED_OPERATION(12, "Unsupported operation"),
    BROWSER_NOT_FOUND(13, "Browser not found"),
    NOT_READY(14, "Not ready"),
    EXPIRED(15, "Expired"),
    ILLEGAL_STATE(16, "Illegal state"),
    UNEXPECTED_WEBVIEW_RELEASE(17, "WebView released unexpectedly"),
    WEBVIEW_CRASHED(18, "WebView crashed"),
    VIDEO_PLAY_FAILED(19, "Video play failed");

    /**
     * Stored apart from ordinal(), so getCode() keeps a constant's number even if constants are
     * reordered or new ones are inserted.
     */
    private final int code;
    @NonNull
    public final String label;

    LorlevikErrorCode(int code, @NonNull String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Returns the explicit number, e.g. 18 for WEBVIEW_CRASHED.
     */
    public int getCode() {
        return code;
    }
}
