package jp.lorlevik.fluctsdk;

import androidx.annotation.NonNull;

import jp.lorlevik.fluctsdk.shared.logevent.LogEventDataProvider;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventRecorder;

/**
 * BidLift video interstitial that bids for the unit first; see {@link BidLiftFullscreenVideoStarter}.
 */
public class BidLiftVideoInterstitialStarter extends BidLiftFullscreenVideoStarter {

    /**
     * @param appId not needed to bid or to load the video
     */
    public BidLiftVideoInterstitialStarter(@NonNull String groupId, @NonNull String unitId, String appId,
            @NonNull BidLiftFullscreenVideoStarter.Listener listener, @NonNull LorlevikVideoInterstitialSettings settings,
            @NonNull LorlevikAdRequestTargeting targeting,
            @NonNull LogEventDataProvider dataProvider, @NonNull LogEventRecorder recorder) {
        // appId is not passed on. The bid is built from the group and unit ids alone, and the
        // settings give only test mode.
        super(groupId, unitId, listener, settings, targeting, dataProvider, recorder);
    }
}
