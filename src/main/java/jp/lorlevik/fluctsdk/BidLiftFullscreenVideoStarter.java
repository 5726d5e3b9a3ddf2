package jp.lorlevik.fluctsdk;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import jp.lorlevik.fluctsdk.internal.http.RequestTaskFactory;
import jp.lorlevik.fluctsdk.internal.webview.bid.BidRequest;
import jp.lorlevik.fluctsdk.internal.webview.bid.Creative;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventDataProvider;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventRecorder;

/**
 * Base of the BidLift full-screen videos that bid for the unit first: a won bid loads the unit's
 * full-screen video, a lost or failed bid ends the load with its error code. Events reach the
 * listener, failures with the group id; the bid's outcome is recorded as a log event.
 */
public abstract class BidLiftFullscreenVideoStarter {

    public interface Listener extends BidLiftFullscreenVideoOptimizer.Events {
        void onLoad();
    }

    @NonNull
    private final String groupId;
    @NonNull
    private final String unitId;
    @NonNull
    private final LorlevikAdRequestTargeting targeting;
    @NonNull
    private final LogEventDataProvider dataProvider;
    @NonNull
    private final LogEventRecorder recorder;
    @NonNull
    private final BidLiftFullscreenVideoOptimizer.Video video;

    BidLiftFullscreenVideoStarter(@NonNull String groupId, @NonNull String unitId, @NonNull final Listener listener,
                                  @NonNull VideoSettings settings, @NonNull LorlevikAdRequestTargeting targeting,
                                  @NonNull LogEventDataProvider dataProvider, @NonNull LogEventRecorder recorder) {
        this.groupId = groupId;
        this.unitId = unitId;
        this.targeting = targeting;
        this.dataProvider = dataProvider;
        this.recorder = recorder;
        // groupId is passed as failureId, so this class's failures carry the group id, unlike the
        // optimizer's.
        this.video = new BidLiftFullscreenVideoOptimizer.Video(groupId, unitId, groupId, settings.isTestMode(), listener) {
            @Override
            public void onLoaded() {
                listener.onLoad();
            }
        };
    }

    /**
     * Bids for the unit; a full-screen video has no slot size, so the bid asks for 0 x 0.
     */
    public void load(@NonNull final Activity activity) {
        new BidRequest(groupId, unitId, 0, 0, new RequestTaskFactory(), new BidRequest.Listener() {
            @Override
            public void onSucceeded(Creative creative) {
                // Recorded before the video loads, so a bid counts as won even if the video then
                // fails to load.
                recorder.record("bid_won", dataProvider);
                // Uses the targeting given at construction, since load() takes only the activity.
                video.load(activity, targeting);
            }

            @Override
            public void onFailed(LorlevikErrorCode errorCode) {
                // Recorded before the failure is reported, so the log event comes ahead of the
                // listener call.
                recorder.record("bid_lost", dataProvider);
                // Reported like a failed video load: with the group id.
                video.onFailedToLoad(errorCode);
            }
        }).request(activity);
    }

    /**
     * Plays the loaded video over the given activity.
     */
    public void show(@NonNull Context context) {
        // Until a won bid has loaded the video, this fails with NOT_READY.
        video.show(context);
    }
}
