package jp.lorlevik.fluctsdk;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * BidLift video interstitial that loads the unit directly, without a bid of its own; see
 * {@link BidLiftFullscreenVideoOptimizer}.
 */
public class BidLiftVideoInterstitialOptimizer extends BidLiftFullscreenVideoOptimizer {

    /**
     * @param appId   not needed to load the video
     * @param context not needed: loading takes the activity given to load()
     */
    public BidLiftVideoInterstitialOptimizer(@NonNull String groupId, @NonNull String unitId, String appId,
            @NonNull BidLiftFullscreenVideoOptimizer.Listener listener, @NonNull LorlevikVideoInterstitialSettings settings,
            Context context) {
        // The base reads only test mode from the settings. appId and context are not passed on, so
        // the base never uses them.
        super(groupId, unitId, listener, settings);
    }
}
