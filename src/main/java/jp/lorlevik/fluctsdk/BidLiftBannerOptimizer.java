package jp.lorlevik.fluctsdk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.lorlevik.fluctsdk.internal.webview.template.HtmlTemplate;

/**
 * BidLift banner without a bid of its own: it loads the group's ad page for the unit directly.
 */
public class BidLiftBannerOptimizer {

    /**
     * Told what happens to the banner, on the main thread.
     */
    public interface Listener {
        void onLoaded(LorlevikAdView adView);

        void onFailedToLoad(LorlevikErrorCode errorCode);

        void onLeftApplication();
    }

    @NonNull
    final String groupId;
    @NonNull
    final String unitId;
    @NonNull
    final Listener listener;
    /**
     * The banner being loaded or shown; null before a request and after unloadAd().
     */
    @Nullable
    public LorlevikAdView adView;

    /**
     * @param appId not needed to load the banner
     */
    public BidLiftBannerOptimizer(@NonNull String groupId, @NonNull String unitId, String appId, @NonNull Listener listener) {
        this.groupId = groupId;
        this.unitId = unitId;
        this.listener = listener;
    }

    /**
     * Loads the group's ad page at the given size in dp.
     */
    public void request(int width, int height, @NonNull Context context) {
        // The optimizer never bids. The starter overrides this to bid first and passes the won
        // creative as the template.
        show(context, width, height, null);
    }

    /**
     * Releases the banner; does nothing before a request.
     */
    public void unloadAd() {
        if (adView != null) {
            adView.unloadAd();
            // Cleared so that a second call does nothing.
            adView = null;
        }
    }

    /**
     * Loads an ad view with the given page template; a null template loads the group's ad page.
     */
    void show(@NonNull Context context, int width, int height, @Nullable HtmlTemplate template) {
        // A request replaces adView; an earlier banner is not unloaded here.
        adView = new LorlevikAdView(context, groupId, unitId, width, height, template, new LorlevikAdView.Listener() {
            @Override
            public void onLoaded() {
                listener.onLoaded(adView);
            }

            @Override
            public void onFailedToLoad(LorlevikErrorCode errorCode) {
                listener.onFailedToLoad(errorCode);
            }

            @Override
            public void onLeftApplication() {
                listener.onLeftApplication();
            }

            // Unloading is started through unloadAd(), so the listener gets no event for it.
            @Override
            public void onUnloaded() {
                // do nothing
            }
        });
        // adView is assigned before loading, so a callback fired during loadAd() already finds it
        // in the field.
        adView.loadAd();
    }
}
