/*
 * Maps the error codes a page reports as strings onto SDK error codes: fromValue finds the type
 * whose value matches exactly, and toLorlevikErrorCode converts that type.
 */
package jp.lorlevik.fluctsdk.internal.webview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import jp.lorlevik.fluctsdk.LorlevikErrorCode;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public enum AdErrorType {
    SERVER_ERROR("server_error"),
    NO_ADS("no_ads"),
    BAD_REQUEST("bad_request");

    public final String value;

    AdErrorType(String value) {
        this.value = value;
    }

    /**
     * The match is exact and case-sensitive, so null or an unknown string gives null.
     */
    @Nullable
    public static AdErrorType fromValue(String value) {
        for (AdErrorType item : values()) {
            if (item.value.equals(value)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Null maps to UNKNOWN, so a failure with an unrecognised code still reports an error.
     */
    @NonNull
    public static LorlevikErrorCode toLorlevikErrorCode(AdErrorType errorType) {
        if (errorType != null) {
            switch (errorType) {
                case SERVER_ERROR:
                    return LorlevikErrorCode.SERVER_ERROR;
                case NO_ADS:
                    return LorlevikErrorCode.NO_ADS;
                case BAD_REQUEST:
                    return LorlevikErrorCode.BAD_REQUEST;
                default:
                    // Do nothing
            }
        }

        return LorlevikErrorCode.UNKNOWN;
    }
}
