/*
 * Reports the kind of network the device is using, or null when there is none or it is of an
 * unlisted kind. From API 23 it inspects the active network's capabilities. On older versions it
 * falls back to the active NetworkInfo and its legacy type constant. NetworkType carries a label
 * string for each kind.
 */
package jp.lorlevik.fluctsdk.internal.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class NetworkMonitor {
    public final ConnectivityManager connectivityManager;

    /**
     * Returns null when there is no active network or no capabilities for it, when a pre-23
     * network is not connected, or when the transport kind is not listed.
     */
    @Nullable
    public NetworkType currentNetworkType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();
            if (network == null) {
                return null;
            }
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            if (networkCapabilities == null) {
                return null;
            }
            return typeOf(networkCapabilities);
        }

        // Fallback for SDK versions before 23.
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return null;
        }
        return typeOfNetworkType(network.getType());
    }

    /**
     * Transports are tested in a fixed order and the first match wins, so a network with both
     * Wi-Fi and cellular transports reports WIFI.
     */
    @Nullable
    @TargetApi(Build.VERSION_CODES.M)
    public final NetworkType typeOf(NetworkCapabilities capabilities) {
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return NetworkType.ETHERNET;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return NetworkType.WIFI;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return NetworkType.CELLULAR;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
            return NetworkType.BLUETOOTH;
        }
        return null;
    }

    /**
     * Maps legacy ConnectivityManager types; any other type, such as VPN, gives null.
     */
    @Nullable
    public NetworkType typeOfNetworkType(int networkType) {
        switch (networkType) {
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.ETHERNET;
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.CELLULAR;
            case ConnectivityManager.TYPE_BLUETOOTH:
                return NetworkType.BLUETOOTH;
            default:
                return null;
        }
    }

    /**
     * Fails fast when the context does not provide a ConnectivityManager, so later calls can use
     * the field without checks.
     */
    public NetworkMonitor(@NonNull Context context) {
        Object manager = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!(manager instanceof ConnectivityManager)) {
            throw new IllegalStateException("Cannot resolve ConnectivityManager.");
        }
        connectivityManager = (ConnectivityManager) manager;
    }

    /**
     * The cellular kind's label is MOBILE, not its constant name.
     */
    public enum NetworkType {
        ETHERNET("ETHERNET"),
        WIFI("WIFI"),
        CELLULAR("MOBILE"),
        BLUETOOTH("BLUETOOTH");

        public final String label;
        NetworkType(String label) {
            this.label = label;
        }

        /**
         * Null gives an empty string, so callers can use the result without a null check.
         */
        @NonNull
        public static String labelOf(NetworkType type) {
            if (type == null) {
                return "";
            }
            return type.label;
        }
    }
}
