/*
 * Holds SDK-wide settings in static fields: the mediation option, and the ad server URL, which
 * starts at a built-in default. Setters overwrite the fields and getters read them, without
 * synchronization.
 */
package jp.lorlevik.fluctsdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * SDK-wide settings.
 */
public final class Lorlevik {
    private static final String VERSION = "8.9.0";
    private static final String DEFAULT_SERVER_URL = "https://ads.example";

    @Nullable
    private static MediationOption mediationOption;
    @NonNull
    private static String serverUrl = DEFAULT_SERVER_URL;

    private Lorlevik() {
    }

    @NonNull
    public static String getVersion() {
        return VERSION;
    }

    public static void setMediationOption(@Nullable MediationOption option) {
        // Null clears the option.
        mediationOption = option;
    }

    @Nullable
    public static MediationOption getMediationOption() {
        return mediationOption;
    }

    /**
     * The ad server that bids, network lists and videos are asked from, without a trailing slash.
     */
    public static void setServerUrl(@NonNull String url) {
        // Replaces the default for all later reads through getServerUrl().
        serverUrl = url;
    }

    @NonNull
    public static String getServerUrl() {
        return serverUrl;
    }
}
