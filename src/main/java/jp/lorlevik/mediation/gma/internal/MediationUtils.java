/*
 * Collects the conversions the adapters share and holds no state. These turn Lorlevik error codes
 * into Google Mobile Ads codes and contexts into activities. They also split the "groupId,unitId"
 * server parameter into ids, build Lorlevik settings and targeting from mediation extras and
 * request flags, and map content-rating strings to Lorlevik ratings. setMediationOption tags the
 * Lorlevik SDK with the mediation platform and version, and the adapters call it before building a
 * request.
 */
package jp.lorlevik.mediation.gma.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

import jp.lorlevik.fluctsdk.Lorlevik;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoSettings;
import jp.lorlevik.fluctsdk.LorlevikVideoInterstitialSettings;
import jp.lorlevik.fluctsdk.MaxAdContentRating;
import jp.lorlevik.fluctsdk.MediationOption;

/**
 * 複数箇所で使用するコンバーター等の変換ユーティリティクラス.
 */
public class MediationUtils {

    /**
     * Separates the group id from the unit id in the server parameter string.
     */
    public static final String SEPARATOR = ",";
    /**
     * Mediation extras keys under which callers may supply ready-made settings and targeting.
     */
    public static final String KEY_SETTINGS = "settings";
    public static final String KEY_TARGETING = "targeting";

    /**
     * Lorlevik SDKのerrorCodeをアダプタのerrorCode変換する.
     * @param errorCode Lorlevik SDKのERRORCOD
     * @return Google Mobile Ads SDKのerrorCode
     */
    public static int toAdapterErrorCode(@NonNull LorlevikErrorCode errorCode) {
        // Maps each Lorlevik error to one of four Google Mobile Ads codes; a constant left unlisted
        // throws instead of falling back to a code.
        switch (errorCode) {
            case CONNECTION_TIMEOUT:
            case NETWORK_ERROR:
            case NOT_CONNECTED_TO_INTERNET:
            case LOAD_FAILED:
                return AdRequest.ERROR_CODE_NETWORK_ERROR;
            case BAD_REQUEST:
            case ADVERTISING_ID_UNAVAILABLE:
            case WRONG_CONFIGURATION:
            case INVALID_APP:
            case NOT_CERTIFIED_ADNETWORK_BY_GOOGLE_PLAY:
            case UNSUPPORTED_OPERATION:
            case BROWSER_NOT_FOUND:
            case NOT_READY:
            case EXPIRED:
                return AdRequest.ERROR_CODE_INVALID_REQUEST;
            // Only an empty result maps to no fill.
            case NO_ADS:
                return AdRequest.ERROR_CODE_NO_FILL;
            case ILLEGAL_STATE:
            case UNKNOWN:
            case UNEXPECTED_WEBVIEW_RELEASE:
            case SERVER_ERROR:
            case WEBVIEW_CRASHED:
            case VIDEO_PLAY_FAILED:
                return AdRequest.ERROR_CODE_INTERNAL_ERROR;
            default:
                throw new UnsupportedOperationException("Unknown errorCode detected: " + errorCode.getCode());
        }
    }

    public static Activity toActivity(@Nullable Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        // A null context also ends here, since instanceof is false for null.
        throw new IllegalArgumentException("Passed context is not Activity.");
    }

    @Nullable
    public static LorlevikAdRequestTargeting.LorlevikGender toGender(int configurationGender) {
        // 0: 不明, 1: 男性, 2: 女性
        switch (configurationGender) {
            case 0:
                return LorlevikAdRequestTargeting.LorlevikGender.UNKNOWN;
            case 1:
                return LorlevikAdRequestTargeting.LorlevikGender.MALE;
            case 2:
                return LorlevikAdRequestTargeting.LorlevikGender.FEMALE;
            // Any value other than 0, 1 or 2 yields null.
            default:
                return null;
        }
    }

    @NonNull
    public static LorlevikAdRequestTargeting getTargeting(@Nullable Bundle mediationExtras) {
        LorlevikAdRequestTargeting targeting;
        // Anything under KEY_TARGETING that is not LorlevikAdRequestTargeting is ignored and a fresh
        // default object is used.
        if (mediationExtras != null && mediationExtras.getParcelable(KEY_TARGETING) instanceof LorlevikAdRequestTargeting) {
            mediationExtras.setClassLoader(LorlevikAdRequestTargeting.class.getClassLoader());
            targeting = mediationExtras.getParcelable(KEY_TARGETING);
        } else {
            targeting = new LorlevikAdRequestTargeting();
        }
        return targeting;
    }

    @NonNull
    public static LorlevikAdRequestTargeting buildTargeting(@NonNull MediationRewardedAdConfiguration adConfiguration) {
        // ストアの広告取得ターゲッティング設定 設定されていれば設定を上書きする
        LorlevikAdRequestTargeting targeting = getTargeting(adConfiguration.getMediationExtras());
        // Both flags are always set from the request, overriding whatever the targeting from the
        // extras held.
        targeting.setIsChildDirectedTreatmentRequired(isChildDirected(adConfiguration));
        targeting.setIsUnderAgeOfConsent(isUnderAgeOfConsent(adConfiguration));

        // Checked first because a switch on a null String in toMaxAdContentRating would throw
        // NullPointerException.
        if (adConfiguration.getMaxAdContentRating() != null) {
            targeting.setMaxAdContentRating(MediationUtils.toMaxAdContentRating(adConfiguration.getMaxAdContentRating()));
        }

        return targeting;
    }

    public static void setMediationOption() {
        // MobileAds.getVersionString gives the running Google Mobile Ads SDK version that is
        // reported with the platform.
        MediationOption option = new MediationOption(
                MediationOption.MediationPlatform.GOOGLE_MOBILE_ADS,
                MobileAds.getVersionString());
        Lorlevik.setMediationOption(option);
    }

    @NonNull
    public static String[] parseIds(@NonNull String parameter) {
        // Example: "g1,u1" gives g1 and u1. ",u1" fails on the group id, while "g1" or "g1," fails
        // on the unit id because split drops trailing empty strings. Extra parts are kept, so
        // "g1,u1,x" passes with three entries.
        String[] splitted = parameter.split(SEPARATOR);
        if (splitted.length < 1 || splitted[0].isEmpty()) throw new IllegalArgumentException("GroupId is not contained.");
        if (splitted.length < 2 || splitted[1].isEmpty()) throw new IllegalArgumentException("UnitId is not contained.");
        return splitted;
    }

    @NonNull
    public static LorlevikRewardedVideoSettings buildRewardedSettings(@NonNull MediationRewardedAdConfiguration configuration) {
        Bundle settingsAndTargeting = configuration.getMediationExtras();
        // The class loader must be set before getParcelable so the settings parcelable can be
        // unmarshalled.
        settingsAndTargeting.setClassLoader(LorlevikRewardedVideoSettings.class.getClassLoader());
        // Settings from the extras take priority; otherwise defaults are built, with test mode
        // following the request's test flag.
        return settingsAndTargeting.getParcelable(KEY_SETTINGS) instanceof LorlevikRewardedVideoSettings ?
                settingsAndTargeting.getParcelable(KEY_SETTINGS) :
                new LorlevikRewardedVideoSettings.Builder().testMode(configuration.isTestRequest()).build();
    }

    @NonNull
    public static LorlevikVideoInterstitialSettings buildInterstitialSettings(@Nullable Bundle settingsAndTargeting) {
        // A null bundle, or a value of another type under the key, falls back to default settings
        // with no test-mode flag set.
        if (settingsAndTargeting != null) {
            settingsAndTargeting.setClassLoader(LorlevikVideoInterstitialSettings.class.getClassLoader());
            if (settingsAndTargeting.getParcelable(KEY_SETTINGS) instanceof LorlevikVideoInterstitialSettings) {
                return settingsAndTargeting.getParcelable(KEY_SETTINGS);
            }
        }
        return new LorlevikVideoInterstitialSettings.Builder().build();
    }

    @Nullable
    public static MaxAdContentRating toMaxAdContentRating(String rating) {
        // Matching is exact and case-sensitive, so any other string, such as "pg", returns null.
        switch (rating) {
            case "G":
            case "PG":
                return MaxAdContentRating.LESS_THAN_THIRTEEN;
            case "T":
                return MaxAdContentRating.LESS_THAN_FIFTEEN;
            case "MA":
                return MaxAdContentRating.FOR_EVERYONE;
            default:
                return null;
        }
    }

    @NonNull
    public static boolean isChildDirected(@NonNull MediationRewardedAdConfiguration configuration) {
        // Only the tag value 1 counts as child-directed; any other value gives false.
        return configuration.taggedForChildDirectedTreatment() == 1;
    }

    @NonNull
    public static boolean isUnderAgeOfConsent(@NonNull MediationRewardedAdConfiguration configuration) {
        // Only the tag value 1 counts as under the age of consent; any other value gives false.
        return configuration.taggedForUnderAgeTreatment() == 1;
    }
}
