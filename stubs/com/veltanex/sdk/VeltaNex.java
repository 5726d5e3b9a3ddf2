// Stand-in for the VeltaNex ad SDK, an ad service no reachable registry serves: only the members this project calls.
package com.veltanex.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.veltanex.listener.VeltaNexAdListener;
import com.veltanex.listener.VeltaNexAdRewardListener;
import com.veltanex.listener.VeltaNexLoadListener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Static entry point of the SDK. State is process-wide: the zones given to initialize can be
 * loaded, and a loaded zone can be shown once. Every callback is posted to the main looper in the
 * order the events happen.
 */
public class VeltaNex {

    public enum VeltaNexError {
        NETWORK_ERROR,
        NO_AD,
        NO_READY,
        INVALID_AD_TYPE,
        VIDEO_PLAYER_ERROR
    }

    private static final String SDK_VERSION = "1.0.0";

    private static final Object sLock = new Object();
    private static boolean sConfigured;
    private static String sAppId;
    private static final Set<String> sZoneIds = new HashSet<>();
    private static final Set<String> sLoadedZoneIds = new HashSet<>();
    private static VeltaNexAdRewardListener sAdRewardListener;

    private VeltaNex() {
    }

    /**
     * Records the app ID and the zones that can be loaded, replacing those of an earlier call.
     * The activity and the client options are not used.
     */
    public static void initialize(Activity activity, String clientOptions, String appId, String... zoneIds) {
        synchronized (sLock) {
            sAppId = appId;
            sZoneIds.clear();
            sLoadedZoneIds.clear();
            if (zoneIds != null) {
                sZoneIds.addAll(Arrays.asList(zoneIds));
            }
            sConfigured = true;
        }
    }

    public static boolean isConfigured() {
        synchronized (sLock) {
            return sConfigured;
        }
    }

    /**
     * A zone given to initialize becomes loaded and success is reported; any other zone, or any
     * zone before initialize, fails with NO_AD.
     */
    public static void load(final String zoneId, final VeltaNexLoadListener listener) {
        final boolean success;
        synchronized (sLock) {
            success = sConfigured && sZoneIds.contains(zoneId);
            if (success) {
                sLoadedZoneIds.add(zoneId);
            }
        }
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    listener.onVeltaNexLoadSuccess(zoneId);
                } else {
                    listener.onVeltaNexLoadFail(zoneId, VeltaNexError.NO_AD);
                }
            }
        });
    }

    /**
     * Plays the reward video of a loaded zone: start, finish, reward, close. The zone has to be
     * loaded again before the next show. Returns false, with no callback, when the zone is not
     * loaded.
     */
    public static boolean showRewardVideo(final String zoneId, final VeltaNexAdListener listener) {
        final VeltaNexAdRewardListener rewardListener;
        synchronized (sLock) {
            if (!sLoadedZoneIds.remove(zoneId)) {
                return false;
            }
            rewardListener = sAdRewardListener;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVeltaNexVideoStart(zoneId);
                    listener.onVeltaNexVideoFinish(zoneId, true);
                }
                if (rewardListener != null) {
                    rewardListener.onVeltaNexAdReward(new VeltaNexAdReward(zoneId, true));
                }
                if (listener != null) {
                    listener.onVeltaNexVideoClose(zoneId);
                }
            }
        });
        return true;
    }

    /**
     * Sets the single reward listener of the process; a later call replaces it.
     */
    public static void setAdRewardListener(VeltaNexAdRewardListener listener) {
        synchronized (sLock) {
            sAdRewardListener = listener;
        }
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
