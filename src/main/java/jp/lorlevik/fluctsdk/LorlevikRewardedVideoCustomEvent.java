package jp.lorlevik.fluctsdk;

import android.app.Activity;

import java.util.Map;

import jp.lorlevik.fluctsdk.shared.AdnetworkStatus;

/**
 * Base of one ad network's rewarded video. The SDK creates a subclass by the class name the ad
 * server lists, through a public constructor
 * {@code (Map<String, String>, Activity, Boolean, Boolean, Listener, LorlevikAdRequestTargeting)},
 * then calls {@link #load} and, once loaded, {@link #show}. To the parameters the ad server gave,
 * the SDK adds the unit's ids under {@link #KEY_GROUP_ID} and {@link #KEY_UNIT_ID}.
 */
public abstract class LorlevikRewardedVideoCustomEvent {
    /**
     * The SDK adds these keys to the server parameters, so subclasses can read the unit's ids from
     * the same map.
     */
    public static final String KEY_GROUP_ID = "group_id";
    public static final String KEY_UNIT_ID = "unit_id";

    /**
     * Events of one custom event, each naming the custom event it came from.
     */
    public interface Listener {
        void onLoaded(LorlevikRewardedVideoCustomEvent customEvent);

        /**
         * errorCode is the SDK's own code. adnetworkError is passed along as plain text.
         */
        void onFailedToLoad(LorlevikRewardedVideoCustomEvent customEvent, LorlevikErrorCode errorCode, String adnetworkError);

        void onOpened(LorlevikRewardedVideoCustomEvent customEvent);

        void onStarted(LorlevikRewardedVideoCustomEvent customEvent);

        void onShouledReward(LorlevikRewardedVideoCustomEvent customEvent);

        void onClosed(LorlevikRewardedVideoCustomEvent customEvent);

        void onClicked(LorlevikRewardedVideoCustomEvent customEvent);

        void onFailedToPlay(LorlevikRewardedVideoCustomEvent customEvent, LorlevikErrorCode errorCode, String adnetworkError);
    }

    protected final Listener mListener;
    protected final LorlevikAdRequestTargeting mTargeting;
    /**
     * Starts as NOT_LOADED. The base class never changes it, so a subclass that tracks status must
     * update it itself.
     */
    protected AdnetworkStatus mAdnetworkStatus = AdnetworkStatus.NOT_LOADED;

    /**
     * Subclasses read what they need from the server parameters themselves.
     *
     * @param serverParameter        parameters the ad server gave for this network
     * @param childDirectedTreatment whether the request is child-directed
     * @param shouldSendGeolocation  whether the network may be sent the location
     */
    protected LorlevikRewardedVideoCustomEvent(Map<String, String> serverParameter,
                                               Boolean childDirectedTreatment,
                                               Boolean shouldSendGeolocation,
                                               Listener listener,
                                               LorlevikAdRequestTargeting targeting) {
        // Only the listener and targeting are kept. Subclasses must use the other three arguments
        // inside their own constructor.
        mListener = listener;
        mTargeting = targeting;
    }

    public abstract String getName();

    public abstract String getSdkVersion();

    /**
     * extras is the server parameter map with the unit's ids added.
     */
    public abstract void load(Map<String, String> extras, Activity activity);

    public abstract AdnetworkStatus loadStatus();

    /**
     * Called only once the custom event reports it has loaded.
     */
    public abstract void show(Activity activity);
}
