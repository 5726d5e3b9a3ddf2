/*
 * Builds one-line JavaScript calls on window.mraidbridge, one method per bridge function.
 * Arguments are concatenated into the source text: numbers in Java's default string form, strings
 * between single quotes as given, and booleans as true or false literals. Only the screen-size
 * script uses the DimensionConverter, which turns pixel sizes into the values passed through
 * pxToDp.
 */
package jp.lorlevik.fluctsdk.internal.mraid;

import androidx.annotation.NonNull;

import jp.lorlevik.fluctsdk.internal.viewability.ScreenSize;
import jp.lorlevik.fluctsdk.internal.webview.DimensionConverter;

public class MraidScriptBuilder {
    @NonNull
    public final DimensionConverter host;

    public MraidScriptBuilder(@NonNull DimensionConverter host) {
        this.host = host;
    }

    @NonNull
    public String setCurrentPositionScript(float x, float y) {
        // The first two bridge arguments are fixed at 0,0 and x,y follow; floats print in Java
        // form, so (12.5f, 40f) gives "window.mraidbridge.setCurrentPosition(0,0,12.5,40.0);".
        return "window.mraidbridge.setCurrentPosition(0,0," + x + "," + y + ");";
    }

    @NonNull
    public String setDefaultPositionScript(float x, float y) {
        return "window.mraidbridge.setDefaultPosition(0,0," + x + "," + y + ");";
    }

    @NonNull
    public String setMaxSizeScript(float w, float h) {
        return "window.mraidbridge.setMaxSize(" + w + ", " + h + ");";
    }

    @NonNull
    public String setEnvScript(String version, String sdk, String sdkVersion,
                        boolean isMraidEnabled, boolean isViewabilityEnabled) {
        // With version "a", sdk "b", sdkVersion "c", MRAID on and viewability off, this yields
        // "window.mraidbridge.setEnv('a','b','c',true,false);".
        return "window.mraidbridge.setEnv(" +
                "'" + version + "'" + "," +
                "'" + sdk + "'" + "," +
                "'" + sdkVersion + "'" + "," +
                (isMraidEnabled ? "true" : "false") + "," +
                (isViewabilityEnabled ? "true" : "false") +
                ");";
    }

    @NonNull
    public String setStateScript(String state) {
        return "window.mraidbridge.setState('" + state + "');";
    }

    @NonNull
    public String nativeCallCompleteScript(String command) {
        return "window.mraidbridge.nativeCallComplete('" + command + "');";
    }

    @NonNull
    public String setScreenSizeScript(@NonNull ScreenSize screenSize) {
        return "window.mraidbridge.setScreenSize(" + host.pxToDp(screenSize.width) +
                "," + host.pxToDp(screenSize.height) +
                ");";
    }

    @NonNull
    public String setExposureScript(int viewabilityRatio) {
        // Accepts 0 through 100 inclusive: 50 gives "window.mraidbridge.setExposure(50);", while
        // -1 or 101 throws IllegalArgumentException.
        if (viewabilityRatio < 0 || 100 < viewabilityRatio) {
            throw new IllegalArgumentException("Invalid viewability value detected.");
        }
        return "window.mraidbridge.setExposure(" + viewabilityRatio + ");";
    }

    @NonNull
    public String setIsViewableScript(boolean isViewable) {
        return "window.mraidbridge.setIsViewable(" + (isViewable ? "true" : "false") + ");";
    }

    @NonNull
    public String notifyReadyEventScript() {
        return "window.mraidbridge.notifyReadyEvent();";
    }
}
