/*
 * Process-wide registry that maps a group and unit id pair to one Subscriber for fullscreen video
 * events. Publishers register with subscribe. The fragment delegate later finds the subscriber
 * through getSubscriber using the same pair.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import android.app.Activity;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class LorlevikRewardedVideoLorlevikEventBus {
    public interface Subscriber {
        void onOpened();

        void onClosed(@NonNull Activity fromActivity);

        void onFailedToPlay(@NonNull String description);

        void onStarted();

        void onClicked();

        void onShouldReward();
    }

    private final Map<String, Subscriber> subscribers = new HashMap<>();

    private static final Object LOCK = new Object();
    private static LorlevikRewardedVideoLorlevikEventBus instance = null;

    /**
     * LorlevikEventBusのinstantiateの窓口
     * @return instance of LorlevikRewardedVideoLorlevikEventBus
     */
    @NonNull
    public static LorlevikRewardedVideoLorlevikEventBus getInstance() {
        // Creation is guarded by LOCK, so concurrent first calls share one instance.
        synchronized (LOCK) {
            if (instance == null) {
                instance = new LorlevikRewardedVideoLorlevikEventBus();
            }
            return instance;
        }
    }

    LorlevikRewardedVideoLorlevikEventBus() {
    }

    public void subscribe(@NonNull String groupId, @NonNull String unitId, @NonNull Subscriber subscriber) {
        // A later subscribe for the same pair replaces the earlier subscriber.
        subscribers.put(generateKey(groupId, unitId), subscriber);
    }

    Subscriber getSubscriber(@NonNull String groupId, @NonNull String unitId) {
        // Returns null when nothing is subscribed for the pair. The delegate then refuses to
        // launch the activity.
        return subscribers.get(generateKey(groupId, unitId));
    }

    @NonNull
    private String generateKey(@NonNull String groupId, @NonNull String unitId) {
        // For example, "g1" and "u2" give "g1_u2".
        return groupId + "_" + unitId;
    }
}
