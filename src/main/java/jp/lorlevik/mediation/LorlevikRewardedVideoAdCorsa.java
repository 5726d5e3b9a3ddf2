/*
 * Adapts the VeltaNex rewarded-video SDK to the LorlevikRewardedVideoCustomEvent contract and
 * tracks its own load state in mAdnetworkStatus. The constructor reads the app ID, the zone ID and
 * a comma-joined list of all zone IDs from the server parameters. load passes these to the shared
 * LorlevikRewardedVideoAdCorsaManager together with mManagerListener, and show asks the manager to
 * play the zone. The manager calls back into mManagerListener for this zone, which moves the
 * status to LOADED or NOT_DISPLAYABLE and forwards playback events to the mediation listener. load
 * has to come first, because show fails at once unless the status is LOADED.
 */
package jp.lorlevik.mediation;

import android.app.Activity;

import com.veltanex.sdk.VeltaNex;

import java.util.Map;

import jp.lorlevik.fluctsdk.ChildDirectedConfigs;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoCustomEvent;
import jp.lorlevik.fluctsdk.shared.AdnetworkStatus;

/**
 * Lorlevikのリワード対応アドネットワークとしてAdCorsaのサポートを行うクラスです。
 *
 */
public class LorlevikRewardedVideoAdCorsa extends LorlevikRewardedVideoCustomEvent {
    static final String TAG = "LorlevikRewardedVideoAdCorsa";
    private static final String NAME = "AdCorsa";

    /**
     * AdCorsa初期化時に渡す全ゾーンIDを区切り文字で連結して保持するサーバーパラメータのキー
     */
    private static final String KEY_ALL_ZONE_IDS_PROCESSED = "all_zone_ids_processed";
    /**
     * Splitting on this comma turns "z1,z2,z3" into three zone IDs, and a value with no comma
     * gives a one-element array.
     */
    private static final String DELIMITER_ALL_ZONE_IDS_PROCESSED = ",";

    /**
     * Both are taken unchanged from the server parameters, and mZoneId is also the key under which
     * the manager stores this adapter's listener.
     */
    private final String mZoneId, mAppId;
    private final String[] mAllZoneIds;
    private final ILogger mLogger;

    /**
     * @param serverParameter サーバーから指定されたパラメータ
     * @param activity 未使用
     * @param childDirectedTreatment COPPAの対象フラグ
     * @param shouldSendGeolocation 位置情報送信フラグ
     * @param listener このクラスからのイベントを受け取るリスナ
     * @param targeting 諸々の属性値
     */
    public LorlevikRewardedVideoAdCorsa(Map<String, String> serverParameter,
                                     Activity activity,
                                     Boolean childDirectedTreatment,
                                     Boolean shouldSendGeolocation,
                                     Listener listener,
                                     LorlevikAdRequestTargeting targeting) {
        // Delegates with a logger that writes through LorlevikInternalLog; the activity argument is
        // dropped.
        this(serverParameter, childDirectedTreatment, shouldSendGeolocation, listener, targeting,
                new ILogger() {
                    @Override
                    public void logWarn(String tag, String message) {
                        LorlevikInternalLog.w(tag, message);
                    }

                    @Override
                    public void logDebug(String tag, String message) {
                        LorlevikInternalLog.d(tag, message);
                    }
                });
    }

    /**
     * ロガーを指定できるコンストラクタ.
     *
     * @param logger 利用するロガー
     */
    LorlevikRewardedVideoAdCorsa(Map<String, String> serverParameter,
                                     Boolean childDirectedTreatment,
                                     Boolean shouldSendGeolocation,
                                     LorlevikRewardedVideoCustomEvent.Listener listener,
                                     LorlevikAdRequestTargeting targeting,
                                     ILogger logger) {
        super(
                serverParameter, childDirectedTreatment, shouldSendGeolocation, listener, targeting);
        mLogger = logger;
        // The status starts at NOT_LOADED, so only the first load call reaches the manager.
        mAdnetworkStatus = AdnetworkStatus.NOT_LOADED;

        mAppId = serverParameter.get("app_id");
        mZoneId = serverParameter.get("zone_id");

        final String param = serverParameter.get(KEY_ALL_ZONE_IDS_PROCESSED);
        // String.split drops trailing empty strings, so "z1,z2," becomes {"z1", "z2"}.
        mAllZoneIds = param.split(DELIMITER_ALL_ZONE_IDS_PROCESSED);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getSdkVersion() {
        // Reports the version of the linked VeltaNex SDK, not a version of this adapter.
        return VeltaNex.getSdkVersion();
    }

    @Override
    public void load(Map<String, String> extras, Activity activity) {

        // Child-directed targeting ends the load before any SDK call. The failure is reported
        // synchronously with a null adnetwork error, and null targeting skips this check.
        if (mTargeting != null && ChildDirectedConfigs.isChildDirectedTreatmentRequired(mTargeting.getChildDirectedConfigs())) {
            mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            mListener.onFailedToLoad(this, LorlevikErrorCode.NOT_CERTIFIED_ADNETWORK_BY_GOOGLE_PLAY, null);
            return;
        }

        // Only NOT_LOADED goes on to the manager. LOADING, LOADED or NOT_DISPLAYABLE leave the
        // status as it is and only log a warning.
        if (loadStatus() == AdnetworkStatus.NOT_LOADED) {
            // LOADING is set before the manager call because onLoaded promotes to LOADED only from
            // LOADING, so a success reported during the call still counts.
            mAdnetworkStatus = AdnetworkStatus.LOADING;
            mgr().load(mAppId, mZoneId, mAllZoneIds, activity, mManagerListener);
        } else {
            // すでにloadが呼ばれている
            mLogger.logWarn(TAG, "`LorlevikRewardedVideoAdCorsa#load` was already fired. Do nothing.");
        }
    }

    /**
     * Every call returns the same process-wide manager, so all AdCorsa adapters share one SDK
     * initialization and one listener map.
     */
    private LorlevikRewardedVideoAdCorsaManager mgr() {
        return LorlevikRewardedVideoAdCorsaManager.getInstance();
    }

    @Override
    public AdnetworkStatus loadStatus() {
        return mAdnetworkStatus;
    }

    @Override
    public void show(Activity activity) {
        // Calling show while still LOADING, or before any load, also counts as not loaded: the
        // adapter becomes NOT_DISPLAYABLE and reports PRELOAD_NOT_COMPLETED.
        if (loadStatus() != AdnetworkStatus.LOADED) {
            mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            // ロード完了前に呼ばれた場合は表示しない
            mListener.onFailedToPlay(LorlevikRewardedVideoAdCorsa.this, LorlevikErrorCode.VIDEO_PLAY_FAILED, AdCorsaErrorExt.PRELOAD_NOT_COMPLETED.adnetworkError);
            return;
        }
        // The manager returns the SDK's boolean, and false is reported as CANT_SHOW. On true the
        // status stays LOADED and playback events arrive through mManagerListener.
        if (!mgr().show(mZoneId)) {
            mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            mListener.onFailedToPlay(LorlevikRewardedVideoAdCorsa.this, LorlevikErrorCode.VIDEO_PLAY_FAILED, AdCorsaErrorExt.CANT_SHOW.adnetworkError);
        }
    }

    /**
     * load registers this object with the manager under mZoneId, and the manager sends this zone's
     * SDK callbacks here.
     */
    final LorlevikRewardedVideoAdCorsaManager.IListener mManagerListener =
            new LorlevikRewardedVideoAdCorsaManager.IListener() {
                // Holds the latest onReward result so that onClose can decide whether to report
                // the reward. It is not cleared after close.
                private boolean rewarded;

                @Override
                public void onLoaded() {
                    // A success that arrives outside LOADING, for example after a failure already
                    // set NOT_DISPLAYABLE, is only logged. This way onLoaded reaches the mediation
                    // listener once per LOADING phase.
                    if (mAdnetworkStatus == AdnetworkStatus.LOADING) {
                        mAdnetworkStatus = AdnetworkStatus.LOADED;
                        mListener.onLoaded(LorlevikRewardedVideoAdCorsa.this);
                    } else {
                        mLogger.logDebug(TAG, "Availability changes notified. But status is NOT loading. Do nothing.");
                    }
                }

                @Override
                public void onLoadFailed(VeltaNex.VeltaNexError error) {
                    // Sets NOT_DISPLAYABLE whatever the current status, and the SDK error is
                    // converted to its name or null.
                    mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
                    mListener.onFailedToLoad(LorlevikRewardedVideoAdCorsa.this, LorlevikErrorCode.LOAD_FAILED, convertVeltaNexErrorToString(error));
                }

                @Override
                public void onStart() {
                    // Opened and started are both reported from the single start event, in this
                    // order.
                    mListener.onOpened(LorlevikRewardedVideoAdCorsa.this);
                    mListener.onStarted(LorlevikRewardedVideoAdCorsa.this);
                }

                @Override
                public void onFinish(boolean finished) {
                    // NOP
                }

                @Override
                public void onPause() {
                    // NOP
                }

                @Override
                public void onResume() {
                    // NOP
                }

                @Override
                public void onClose() {
                    // 閉じた時点でリワード付与を通知する (only when the SDK reported the reward as earned)
                    if (rewarded) {
                        mListener.onShouledReward(LorlevikRewardedVideoAdCorsa.this);
                    }
                    // onClosed follows the optional reward report, so the mediation listener sees
                    // the reward before the close.
                    mListener.onClosed(LorlevikRewardedVideoAdCorsa.this);
                }

                @Override
                public void onSkip() {
                    // NOP
                }

                @Override
                public void onClick() {
                    mListener.onClicked(LorlevikRewardedVideoAdCorsa.this);
                }

                @Override
                public void onPlayFailed(VeltaNex.VeltaNexError error) {
                    // Unlike a load failure, a play failure leaves mAdnetworkStatus unchanged.
                    mListener.onFailedToPlay(LorlevikRewardedVideoAdCorsa.this, LorlevikErrorCode.VIDEO_PLAY_FAILED, convertVeltaNexErrorToString(error));
                }

                @Override
                public void onReward(boolean success) {
                    // A later onReward(false) overwrites an earlier true, so only the last report
                    // before close decides.
                    rewarded = success;
                }
            };

    /**
     * Maps the SDK error constant to the same name as a string, for example NO_AD becomes "NO_AD".
     * Null or any constant not listed yields null.
     */
    private static String convertVeltaNexErrorToString(VeltaNex.VeltaNexError error) {
        if (error == null) {
            return null;
        }
        switch (error) {

            case NETWORK_ERROR:
                return "NETWORK_ERROR";
            case NO_AD:
                return "NO_AD";
            case NO_READY:
                return "NO_READY";
            case INVALID_AD_TYPE:
                return "INVALID_AD_TYPE";
            case VIDEO_PLAYER_ERROR:
                return "VIDEO_PLAYER_ERROR";
            default:
                return null;
        }
    }

    /**
     * Lets the package-private constructor and the manager take a substitute logger instead of
     * LorlevikInternalLog.
     */
    interface ILogger {
        void logWarn(String tag, String message);
        void logDebug(String tag, String message);
    }
}
