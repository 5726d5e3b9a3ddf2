/*
 * Turns Android connectivity broadcasts into a NetworkType and passes it to one listener, but only
 * when the connected flag flips. onReceive reads the active network through getNetworkInfo and
 * sorts it into WIFI, MOBILE, NONE or ERROR. It then compares the result with the remembered
 * connected flag. isWifiConnected and isMobileConnected reuse the same lookup for one-off checks.
 * Register the receiver with CONNECTIVITY_FILTER and set the listener before broadcasts arrive.
 */
package com.veltanex.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ads.util.AppUtils;
import com.veltanex.logger.SugarDebugLogger;

/**
 * A {@link BroadcastReceiver} which notifies changes in network connectivity.
 */

public class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * An IntentFilter to register this class as a broadcast receiver
     */
    public static final IntentFilter CONNECTIVITY_FILTER = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

    /**
     * Set through setListener. While it is null, state changes are still tracked but nobody is
     * told.
     */
    public NetworkStateListener listener;

    public enum NetworkType {
        NONE,
        WIFI,
        MOBILE,
        ERROR
    }

    public interface NetworkStateListener {
        /**
         * Called when the connected state changes
         *
         * @param networkType type of the current network
         */
        void onNetworkStateChanged(NetworkType networkType);
    }

    /**
     * Last reported state. It starts false, so a first broadcast that reports no network triggers
     * no callback.
     */
    private boolean connected;

    public ConnectivityReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean newConnected = false;
        NetworkType type = NetworkType.NONE;

        try {
            NetworkInfo networkInfo = getNetworkInfo(context);
            // Wi-Fi is tested first. Any other connected network type, not only TYPE_MOBILE, falls
            // into the MOBILE branch below.
            if (null != networkInfo && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) && networkInfo.isConnected()) {
                newConnected = true;
                type = NetworkType.WIFI;
            } else if (null != networkInfo && networkInfo.isConnected()) {
                type = NetworkType.MOBILE;
                newConnected = true;
            } else if (networkInfo == null) {
                newConnected = false;
            } else if (!networkInfo.isConnected()) {
                newConnected = false;
            }

        } catch (Exception ex) {
            // An exception that escapes sets ERROR but leaves newConnected false, so it is
            // reported only when the previous state was connected.
            type = NetworkType.ERROR;
        }

        // Only a flip is reported. For example, moving from WIFI to MOBILE keeps connected true,
        // so the switch is not passed on.
        if (connected != newConnected) {
            connected = newConnected;

            if (listener != null) {
                listener.onNetworkStateChanged(type);
            }
        }
    }

    /**
     * Any exception from the lookup is logged and turned into a null result, which every caller
     * here treats as not connected.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        NetworkInfo networkInfo = null;
        try {
            networkInfo = AppUtils.getActiveNetworkInfo(context);
        } catch (Exception e) {
            SugarDebugLogger.d(e.getMessage());
        }
        return networkInfo;
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public void setListener(NetworkStateListener listener) {
        this.listener = listener;
    }
}
