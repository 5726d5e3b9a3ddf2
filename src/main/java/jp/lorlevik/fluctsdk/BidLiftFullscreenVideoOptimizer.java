package jp.lorlevik.fluctsdk;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Base of the BidLift full-screen videos without a bid of their own: load() loads the unit's
 * full-screen video directly and show() plays it; its events reach the listener, failures with
 * the unit id.
 */
public abstract class BidLiftFullscreenVideoOptimizer {

    /**
     * The events the optimizer and the starter report alike, on the main thread. A failure
     * carries the unit id from the optimizer and the group id from the starter.
     */
    public interface Events {
        void onFailedToLoad(String id, LorlevikErrorCode errorCode);

        void onOpened();

        void onStarted();

        void onClicked();

        void onShouldReward();

        void onClosed();

        void onFailedToPlay(String id, LorlevikErrorCode errorCode);
    }

    public interface Listener extends Events {
        void onLoaded();
    }

    @NonNull
    private final Video video;

    BidLiftFullscreenVideoOptimizer(@NonNull String groupId, @NonNull String unitId, @NonNull final Listener listener, @NonNull VideoSettings settings) {
        // unitId is passed as failureId, so the optimizer's failures carry the unit id. The
        // starter passes the group id instead.
        this.video = new Video(groupId, unitId, unitId, settings.isTestMode(), listener) {
            @Override
            public void onLoaded() {
                // Video leaves onLoaded to subclasses because the optimizer's listener calls this
                // event onLoaded and the starter's calls it onLoad.
                listener.onLoaded();
            }
        };
    }

    public void load(@NonNull Activity activity, @NonNull LorlevikAdRequestTargeting targeting) {
        video.load(activity, targeting);
    }

    /**
     * Plays the loaded video over the given activity.
     */
    public void show(@NonNull Context context) {
        video.show(context);
    }

    /**
     * One unit's full-screen video, whose events it relays to the listener; failures carry
     * failureId. The load event is left to the optimizer and the starter, whose listeners name it
     * differently.
     */
    abstract static class Video implements FullscreenVideo.Listener {
        @NonNull
        private final String groupId;
        @NonNull
        private final String unitId;
        @NonNull
        private final String failureId;
        private final boolean testMode;
        @NonNull
        private final Events events;
        /**
         * Null until load().
         */
        @Nullable
        private FullscreenVideo video;

        /**
         * failureId is the id that both failure events carry. The optimizer passes the unit id and
         * the starter passes the group id.
         */
        Video(@NonNull String groupId, @NonNull String unitId, @NonNull String failureId, boolean testMode, @NonNull Events events) {
            this.groupId = groupId;
            this.unitId = unitId;
            this.failureId = failureId;
            this.testMode = testMode;
            this.events = events;
        }

        void load(@NonNull Activity activity, @NonNull LorlevikAdRequestTargeting targeting) {
            // Each load() makes a new FullscreenVideo bound to the given activity; show() then
            // uses only the newest one.
            video = new FullscreenVideo(groupId, unitId, activity, testMode, this);
            video.load(targeting);
        }

        /**
         * Before load() the play fails with NOT_READY; a context that is no activity cannot show
         * a full-screen ad and fails with UNSUPPORTED_OPERATION.
         */
        void show(@NonNull Context context) {
            // The load is checked before the context type, so a non-activity context before load()
            // reports NOT_READY.
            if (video == null) {
                // Goes through this object's own onFailedToPlay, so the listener gets failureId
                // like any other play failure.
                onFailedToPlay(LorlevikErrorCode.NOT_READY);
            } else if (!(context instanceof Activity)) {
                onFailedToPlay(LorlevikErrorCode.UNSUPPORTED_OPERATION);
            } else {
                // FullscreenVideo itself reports NOT_READY when its load has not finished or the
                // loaded ad was already shown.
                video.show((Activity) context);
            }
        }

        @Override
        public void onFailedToLoad(LorlevikErrorCode errorCode) {
            events.onFailedToLoad(failureId, errorCode);
        }

        @Override
        public void onOpened() {
            events.onOpened();
        }

        @Override
        public void onStarted() {
            events.onStarted();
        }

        @Override
        public void onClicked() {
            events.onClicked();
        }

        @Override
        public void onShouldReward() {
            events.onShouldReward();
        }

        @Override
        public void onClosed() {
            events.onClosed();
        }

        @Override
        public void onFailedToPlay(LorlevikErrorCode errorCode) {
            events.onFailedToPlay(failureId, errorCode);
        }
    }
}
