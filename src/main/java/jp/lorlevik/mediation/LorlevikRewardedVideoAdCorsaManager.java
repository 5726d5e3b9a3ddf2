/*
 * Holds one shared VeltaNex connection for all AdCorsa adapters. load records the adapter's
 * listener under its zone ID, initializes the SDK through IAdCorsaBridge while it reports itself
 * unconfigured, and starts a load with loadListener. The SDK reports load results, playback events
 * and rewards by zone ID through three listener objects, each of which looks up mListeners and
 * forwards to that zone's IListener. The reward listener is installed once per manager in the
 * constructor, while adListener is passed on every show. A manager built with newInstance(logger,
 * bridge) routes the same way without calling VeltaNex directly.
 */
package jp.lorlevik.mediation;

import android.app.Activity;

import com.veltanex.listener.VeltaNexAdListener;
import com.veltanex.listener.VeltaNexAdRewardListener;
import com.veltanex.listener.VeltaNexLoadListener;
import com.veltanex.sdk.VeltaNex;
import com.veltanex.sdk.VeltaNexAdReward;

import java.util.HashMap;
import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikInternalLog;

/**
 * Single process-wide router between the static VeltaNex SDK and per-zone adapter listeners.
 * Only one listener is kept per zone ID; a newer load for the same zone replaces the earlier one.
 */
class LorlevikRewardedVideoAdCorsaManager {
    static final String CLIENT_OPTIONS = "";
    static final String TAG = "LorlevikRewardedVideoAdCorsaManager";

    /**
     * Built when the class is initialized, with the default logger and a bridge to the real SDK,
     * so the constructor installs the reward listener on VeltaNex at that point.
     */
    private static final LorlevikRewardedVideoAdCorsaManager sInstance = newInstance();

    private final IAdCorsaBridge mBridge;
    private final LorlevikRewardedVideoAdCorsa.ILogger mLogger;
    /**
     * Keyed by zone ID; load adds entries, and nothing in this class removes them.
     */
    private final Map<String, IListener> mListeners;

    private LorlevikRewardedVideoAdCorsaManager(LorlevikRewardedVideoAdCorsa.ILogger logger, IAdCorsaBridge bridge) {
        mLogger = logger;
        mBridge = bridge;
        mListeners = new HashMap<>();

        // Each manager that is constructed installs its own reward listener through its bridge.
        mBridge.setAdRewardListener(mGlobalAdRewardListener);
    }

    static LorlevikRewardedVideoAdCorsaManager getInstance() {
        return sInstance;
    }

    /**
     * Builds a manager separate from the singleton, for example with a bridge that records calls
     * instead of reaching VeltaNex.
     */
    static LorlevikRewardedVideoAdCorsaManager newInstance(LorlevikRewardedVideoAdCorsa.ILogger logger, IAdCorsaBridge bridge) {
        return new LorlevikRewardedVideoAdCorsaManager(logger, bridge);
    }

    // 既定のロガーとVeltaNexを直接呼ぶブリッジでシングルトン用のインスタンスを生成する
    private static LorlevikRewardedVideoAdCorsaManager newInstance() {
        final LorlevikRewardedVideoAdCorsa.ILogger logger = new LorlevikRewardedVideoAdCorsa.ILogger() {
            @Override
            public void logWarn(String tag, String message) {
                LorlevikInternalLog.w(tag, message);
            }

            @Override
            public void logDebug(String tag, String message) {
                LorlevikInternalLog.d(tag, message);
            }
        };
        // Each method forwards its arguments unchanged to the static VeltaNex method of the same
        // name.
        final IAdCorsaBridge bridge = new IAdCorsaBridge() {
            @Override
            public boolean showRewardVideo(String zoneId, VeltaNexAdListener listener) {
                return VeltaNex.showRewardVideo(zoneId, listener);
            }

            @Override
            public void initialize(Activity activity, String encodedClientOptions, String appSid, String... defaultZoneIds) {
                VeltaNex.initialize(activity, encodedClientOptions, appSid, defaultZoneIds);
            }

            @Override
            public void load(String zoneId, VeltaNexLoadListener listener) {
                VeltaNex.load(zoneId, listener);
            }

            @Override
            public void setAdRewardListener(VeltaNexAdRewardListener listener) {
                VeltaNex.setAdRewardListener(listener);
            }

            @Override
            public boolean isConfigured() {
                return VeltaNex.isConfigured();
            }
        };
        return newInstance(logger, bridge);
    }

    private IListener getListenerIfExists(String zoneId) {
        // A zone mapped to null and a zone with no entry both come back as null.
        return (mListeners.containsKey(zoneId)) ? mListeners.get(zoneId) : null;
    }

    void load(String appSid, String zoneId, String[] allZoneIds, Activity activity, IListener listener) {
        // The listener is stored before the SDK is called, so a load result reported for this zone
        // can find it.
        mListeners.put(zoneId, listener);
        // Initialization passes every known zone ID but runs only while the SDK reports itself
        // unconfigured. A later load with another app ID or zone list skips it.
        if (!mBridge.isConfigured()) {
            mBridge.initialize(activity, CLIENT_OPTIONS, appSid, allZoneIds);
        }
        // All loads share loadListener, and the zone ID in its callbacks selects the adapter.
        mBridge.load(zoneId, loadListener);
    }

    final VeltaNexLoadListener loadListener = new VeltaNexLoadListener() {
        @Override
        public void onVeltaNexLoadSuccess(String zoneId) {
            // Forwards to the listener most recently registered for this zone.
            mListeners.get(zoneId).onLoaded();
        }

        @Override
        public void onVeltaNexLoadFail(String zoneId, VeltaNex.VeltaNexError veltaNexError) {
            mListeners.get(zoneId).onLoadFailed(veltaNexError);
        }
    };

    final VeltaNexAdRewardListener mGlobalAdRewardListener = new VeltaNexAdRewardListener() {
        @Override
        public void onVeltaNexAdReward(VeltaNexAdReward reward) {
            // A null reward carries no zone to route, so it is logged and dropped.
            if (reward == null) {
                mLogger.logWarn(TAG, "zoneId is null. Do nothing.");
                return;
            }
            IListener listener = getListenerIfExists(reward.getZoneId());
            // A reward for a zone with no registered listener is ignored.
            if (listener != null) {
                listener.onReward(reward.success());
            }
        }
    };

    /**
     * Passed on every show; each callback forwards to the zone's current listener, and the
     * isReward flag of finish becomes the argument of onFinish.
     */
    final VeltaNexAdListener adListener = new VeltaNexAdListener() {
        @Override
        public void onVeltaNexVideoStart(String zoneId) {
            mListeners.get(zoneId).onStart();
        }

        @Override
        public void onVeltaNexVideoPause(String zoneId) {
            mListeners.get(zoneId).onPause();
        }

        @Override
        public void onVeltaNexVideoResume(String zoneId) {
            mListeners.get(zoneId).onResume();
        }

        @Override
        public void onVeltaNexVideoFinish(String zoneId, boolean isReward) {
            mListeners.get(zoneId).onFinish(isReward);
        }

        @Override
        public void onVeltaNexVideoClose(String zoneId) {
            mListeners.get(zoneId).onClose();
        }

        @Override
        public void onVeltaNexVideoSkip(String zoneId) {
            mListeners.get(zoneId).onSkip();
        }

        @Override
        public void onVeltaNexVideoClick(String zoneId) {
            mListeners.get(zoneId).onClick();
        }

        @Override
        public void onVeltaNexVideoPlayError(String zoneId, VeltaNex.VeltaNexError veltaNexError) {
            mListeners.get(zoneId).onPlayFailed(veltaNexError);
        }

    };

    boolean show(String zoneId) {
        // Returns the SDK's result unchanged, and the adapter treats false as a failure to show.
        return mBridge.showRewardVideo(zoneId, adListener);
    }

    /**
     * Receives the events routed to one zone. onReward comes from the global reward listener, the
     * load methods from loadListener, and the rest from adListener.
     */
    interface IListener {
        void onLoaded();
        void onLoadFailed(VeltaNex.VeltaNexError error);
        void onStart();
        void onFinish(boolean isReward);
        void onPause();
        void onResume();
        void onClose();
        void onSkip();
        void onClick();
        void onReward(boolean success);
        void onPlayFailed(VeltaNex.VeltaNexError error);
    }

    /**
     * Wraps the static VeltaNex calls so another implementation can be passed to newInstance.
     */
    interface IAdCorsaBridge {
        void setAdRewardListener(VeltaNexAdRewardListener listener);
        void initialize(Activity activity, String encodedClientOptions, String appSid, String... defaultZoneIds);
        void load(String zoneId, VeltaNexLoadListener listener);
        boolean isConfigured();
        boolean showRewardVideo(String zoneId, VeltaNexAdListener listener);
    }
}
