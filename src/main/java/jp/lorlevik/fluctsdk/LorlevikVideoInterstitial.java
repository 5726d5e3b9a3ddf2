/*
 * Public entry point for a video interstitial unit, built the same way as the rewarded video:
 * getInstance caches one object per group and unit, tied to one activity, and loadAd, isAdLoaded
 * and show delegate to a FullscreenVideo. Its videoListener forwards load, open, start, close and
 * play-failure events, with the unit's ids, to the current Listener. It drops clicks and reward
 * signals, for which this Listener has no methods.
 */
package jp.lorlevik.fluctsdk;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * A full-screen video interstitial of one unit: the rewarded video's flow without the reward.
 */
public class LorlevikVideoInterstitial {

    /**
     * Events of the interstitial, each naming its unit.
     */
    public interface Listener {
        void onLoaded(@NonNull String groupId, @NonNull String unitId);

        void onFailedToLoad(@NonNull String groupId, @NonNull String unitId, @NonNull LorlevikErrorCode errorCode);

        void onOpened(@NonNull String groupId, @NonNull String unitId);

        void onStarted(@NonNull String groupId, @NonNull String unitId);

        void onClosed(@NonNull String groupId, @NonNull String unitId);

        void onFailedToPlay(@NonNull String groupId, @NonNull String unitId, @NonNull LorlevikErrorCode errorCode);
    }

    /**
     * Keyed by "groupId,unitId" and kept apart from the rewarded video map, so the same ids can
     * have one instance of each kind.
     */
    private static final Map<String, LorlevikVideoInterstitial> instances = new HashMap<>();

    private final String groupId;
    private final String unitId;
    private final Activity activity;
    private final FullscreenVideo video;
    @Nullable
    private Listener listener;

    private LorlevikVideoInterstitial(String groupId, String unitId, Activity activity, LorlevikVideoInterstitialSettings settings) {
        this.groupId = groupId;
        this.unitId = unitId;
        this.activity = activity;
        // videoListener, a field initializer, is already assigned when the constructor body runs.
        this.video = new FullscreenVideo(groupId, unitId, activity, settings.isTestMode(), videoListener);
    }

    /**
     * One instance per unit and activity: the same unit with another activity replaces the
     * instance, and with it what it had loaded.
     */
    @NonNull
    public static synchronized LorlevikVideoInterstitial getInstance(@NonNull String groupId,
                                                                     @NonNull String unitId,
                                                                     @NonNull Activity activity,
                                                                     @NonNull LorlevikVideoInterstitialSettings settings) {
        String key = groupId + "," + unitId;
        LorlevikVideoInterstitial instance = instances.get(key);
        // Activities are compared by reference, so a recreated activity of the same class gets a
        // new instance.
        if (instance == null || instance.activity != activity) {
            instance = new LorlevikVideoInterstitial(groupId, unitId, activity, settings);
            instances.put(key, instance);
        }
        return instance;
    }

    /**
     * Events that come while the listener is null are lost; set it before calling loadAd.
     */
    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public void loadAd(@NonNull LorlevikAdRequestTargeting targeting) {
        // Results come back as onLoaded or onFailedToLoad through videoListener.
        video.load(targeting);
    }

    public boolean isAdLoaded() {
        return video.isLoaded();
    }

    /**
     * Nothing loaded gives onFailedToPlay with NOT_READY.
     */
    public void show() {
        // Shows on the activity held since getInstance.
        video.show(activity);
    }

    /**
     * Reads listener on each call, so a listener replaced during playback gets only the later
     * events.
     */
    private final FullscreenVideo.Listener videoListener = new FullscreenVideo.Listener() {
        @Override
        public void onLoaded() {
            if (listener != null) listener.onLoaded(groupId, unitId);
        }

        @Override
        public void onFailedToLoad(LorlevikErrorCode errorCode) {
            if (listener != null) listener.onFailedToLoad(groupId, unitId, errorCode);
        }

        @Override
        public void onOpened() {
            if (listener != null) listener.onOpened(groupId, unitId);
        }

        @Override
        public void onStarted() {
            if (listener != null) listener.onStarted(groupId, unitId);
        }

        // FullscreenVideo.Listener requires this method, but nothing is forwarded because Listener
        // declares no onClicked.
        @Override
        public void onClicked() {
            // The interstitial reports no clicks.
        }

        @Override
        public void onShouldReward() {
            // No reward for an interstitial.
        }

        @Override
        public void onClosed() {
            if (listener != null) listener.onClosed(groupId, unitId);
        }

        @Override
        public void onFailedToPlay(LorlevikErrorCode errorCode) {
            if (listener != null) listener.onFailedToPlay(groupId, unitId, errorCode);
        }
    };
}
