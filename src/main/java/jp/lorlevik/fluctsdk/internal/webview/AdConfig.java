/*
 * Holds the values an ad page is given and turns them into one JSON object through toString. Every
 * field is final and set in the constructor. All except isDos are strings, so even sizes and
 * storage reach the page as JSON strings, not numbers. Each toString call builds a new JSONObject,
 * so the result always matches the fields.
 */
package jp.lorlevik.fluctsdk.internal.webview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The delivery parameters ("DlvParams") of one ad page: device, app and SDK values that the page's
 * ad script receives as its dlvParams object.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class AdConfig {
    public final String platform;
    @Nullable
    public final String partner;
    /**
     * Written as a JSON boolean; it is the only value that is not a string.
     */
    public final boolean isDos;
    /**
     * The app's package name.
     */
    public final String appId;
    public final String sdkVersion;
    public final String osVersion;
    public final String appVersion;
    public final String deviceModel;
    public final String networkType;
    /**
     * Passed as one string; any list format inside it is left to the caller.
     */
    public final String supportedMimes;
    public final String mraidVersions;
    public final String availableStorage;
    @Nullable
    public final String screenWidth;
    @Nullable
    public final String screenHeight;
    /**
     * Together with mcc, nullable like partner and the screen size, and then left out of the JSON.
     */
    @Nullable
    public final String mnc;
    @Nullable
    public final String mcc;

    public AdConfig(String platform,
                    @Nullable String partner,
                    boolean isDos,
                    String appId,
                    String sdkVersion,
                    String osVersion,
                    String appVersion,
                    String deviceModel,
                    String networkType,
                    String supportedMimes,
                    String mraidVersions,
                    String availableStorage,
                    @Nullable String screenWidth,
                    @Nullable String screenHeight,
                    @Nullable String mnc,
                    @Nullable String mcc) {
        this.platform = platform;
        this.partner = partner;
        this.isDos = isDos;
        this.appId = appId;
        this.sdkVersion = sdkVersion;
        this.osVersion = osVersion;
        this.appVersion = appVersion;
        this.deviceModel = deviceModel;
        this.networkType = networkType;
        this.supportedMimes = supportedMimes;
        this.mraidVersions = mraidVersions;
        this.availableStorage = availableStorage;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.mnc = mnc;
        this.mcc = mcc;
    }

    /**
     * The JSON object the page's dlvParams takes; null values are left out.
     */
    @NonNull
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // put with a null value removes the key, so absent values never reach the page.
            json.put("platform", platform);
            json.put("partner", partner);
            json.put("isDos", isDos);
            json.put("appId", appId);
            json.put("sdkVersion", sdkVersion);
            json.put("osVersion", osVersion);
            json.put("appVersion", appVersion);
            json.put("deviceModel", deviceModel);
            json.put("networkType", networkType);
            json.put("supportedMimes", supportedMimes);
            json.put("mraidVersions", mraidVersions);
            json.put("availableStorage", availableStorage);
            json.put("screenWidth", screenWidth);
            json.put("screenHeight", screenHeight);
            json.put("mnc", mnc);
            json.put("mcc", mcc);
        } catch (JSONException e) {
            // With fixed non-null keys and no double values, put has nothing here that would throw
            // JSONException, so it is rethrown unchecked rather than declared.
            throw new IllegalStateException(e);
        }
        // Compact text with strings escaped by JSONObject, so quotes inside a value such as the
        // device model do not break the object.
        return json.toString();
    }
}
