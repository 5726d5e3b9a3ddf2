/*
 * Serves mediation banner requests through a bid-lift banner starter. The request saves the
 * mediation listener, splits the server parameter into group, unit and app ids, then builds a
 * starter and requests an ad at the given width and height. The starter's callbacks reach
 * mediation through the saved listener field. Destroy unloads the starter, and pause and resume
 * are ignored.
 */
package jp.lorlevik.mediation.gma;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import jp.lorlevik.fluctsdk.BidLiftBannerStarter;
import jp.lorlevik.fluctsdk.LorlevikAdView;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.mediation.gma.internal.MediationUtils;

public class LorlevikMediationBannerAdAdapterStarter implements CustomEventBanner {

    public static final String TAG = LorlevikMediationBannerAdAdapterStarter.class.getSimpleName();
    public BidLiftBannerStarter starter;
    /**
     * Created with the instance and reading customEventListener at callback time, so events go to
     * the listener of the most recent request and are dropped if none was stored.
     */
    public final BidLiftBannerStarter.Listener listener = new BidLiftBannerStarter.Listener() {
        @Override
        public void onLoaded(LorlevikAdView adView) {
            if (customEventListener != null) {
                customEventListener.onAdLoaded(adView);
            }
        }

        @Override
        public void onFailedToLoad(LorlevikErrorCode error) {
            Log.w(TAG, "didFailed Lorlevik Banner request with LorlevikErrorCode: " + error.label);
            if (customEventListener != null) {
                customEventListener.onAdFailedToLoad(MediationUtils.toAdapterErrorCode(error));
            }
        }

        @Override
        public void onLeftApplication() {
            if (customEventListener != null) {
                // A leave-application event becomes a click and then a left-application report.
                customEventListener.onAdClicked();
                customEventListener.onAdLeftApplication();
            }
        }
    };
    public CustomEventBannerListener customEventListener;

    @Override
    public void requestBannerAd(final Context context, final CustomEventBannerListener customEventListener, String serverParameter, AdSize size, final MediationAdRequest mediationAdRequest, final Bundle bundle) {
        this.customEventListener = customEventListener;
        // Exactly three parts are needed: "g,u,a" passes, while "g,u" or "g,u," fails, because
        // split discards the trailing empty string; "g,,a" passes with an empty unit id.
        String[] ids = serverParameter.split(",");
        if (ids.length != 3) {
            Log.w(TAG, "Invalid server parameter");
            customEventListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        String lorlevikGroupId = ids[0];
        String unitId = ids[1];
        String appId = ids[2];

        starter = new BidLiftBannerStarter(lorlevikGroupId, unitId, appId, listener);
        starter.request(size.getWidth(), size.getHeight(), context);
    }

    @Override
    public void onDestroy() {
        // Null when no request has passed validation, in which case there is nothing to unload.
        if (starter != null) {
            starter.unloadAd();
        }
    }

    @Override
    public void onPause() {
        // do nothing
    }

    @Override
    public void onResume() {
        // do nothing
    }
}
