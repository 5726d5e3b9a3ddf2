package jp.lorlevik.fluctsdk;

import androidx.annotation.NonNull;

import jp.lorlevik.fluctsdk.shared.logevent.LogEventDataProvider;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventRecorder;

/**
 * BidLift rewarded video that bids for the unit first; see {@link BidLiftFullscreenVideoStarter}.
 */
public class BidLiftRewardedVideoStarter extends BidLiftFullscreenVideoStarter {

    /**
     * @param bidToken not needed to bid or to load the video
     */
    public BidLiftRewardedVideoStarter(@NonNull String groupId, @NonNull String unitId, String bidToken,
            @NonNull BidLiftFullscreenVideoStarter.Listener listener, @NonNull LorlevikRewardedVideoSettings settings,
            @NonNull LorlevikAdRequestTargeting targeting,
            @NonNull LogEventDataProvider dataProvider, @NonNull LogEventRecorder recorder) {
        // bidToken is not passed on. The bid is built from the group and unit ids alone, and the
        // settings give only test mode.
        super(groupId, unitId, listener, settings, targeting, dataProvider, recorder);
    }
}
