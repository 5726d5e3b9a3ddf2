package jp.lorlevik.fluctsdk;

import android.content.Context;

import androidx.annotation.NonNull;

import jp.lorlevik.fluctsdk.internal.http.RequestTaskFactory;
import jp.lorlevik.fluctsdk.internal.webview.bid.BidRequest;
import jp.lorlevik.fluctsdk.internal.webview.bid.Creative;
import jp.lorlevik.fluctsdk.internal.webview.template.CreativeTemplate;

/**
 * BidLift banner that bids for the unit first and shows the won creative; a lost or failed bid
 * ends the request with its error code.
 */
public class BidLiftBannerStarter extends BidLiftBannerOptimizer {

    /**
     * The same events as the optimizer's listener.
     */
    public interface Listener extends BidLiftBannerOptimizer.Listener {
    }

    /**
     * @param appId not needed to bid or to load the banner
     */
    public BidLiftBannerStarter(@NonNull String groupId, @NonNull String unitId, String appId, @NonNull Listener listener) {
        super(groupId, unitId, appId, listener);
    }

    /**
     * Bids for the unit at the given size in dp, then loads the won creative at that size.
     */
    @Override
    public void request(final int width, final int height, @NonNull final Context context) {
        // Each call makes a new BidRequest, and the banner loads only once the bid succeeds.
        new BidRequest(groupId, unitId, width, height, new RequestTaskFactory(), new BidRequest.Listener() {
            @Override
            public void onSucceeded(Creative creative) {
                // Loaded at the same width and height as the bid, so the creative is shown at the
                // size it was bid for.
                show(context, width, height, new CreativeTemplate(creative.getJson()));
            }

            @Override
            public void onFailed(LorlevikErrorCode errorCode) {
                // A failed bid never reaches show(), so no ad view is created and adView keeps its
                // previous value.
                listener.onFailedToLoad(errorCode);
            }
        }).request(context);
    }
}
