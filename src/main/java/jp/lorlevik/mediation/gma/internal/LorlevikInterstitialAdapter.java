/*
 * Adapts a Lorlevik video interstitial to the custom-event interstitial API. The constructor
 * parses the ids and takes settings and targeting from the mediation extras, falling back to
 * defaults built from the ad request. It then gets the interstitial instance and attaches a
 * listener that forwards its events to the CustomEventInterstitialListener. loadAd sends the
 * stored targeting and show plays the ad, while the lifecycle methods do nothing.
 */
package jp.lorlevik.mediation.gma.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikVideoInterstitial;
import jp.lorlevik.fluctsdk.LorlevikVideoInterstitialSettings;

/**
 * Wraps LorlevikVideoInterstitial for the custom-event interstitial API; the request is configured in
 * the constructor and sent by loadAd.
 */
public class LorlevikInterstitialAdapter {

    /**
     * Keys read from the mediation extras bundle; the rating key holds a string that
     * MediationUtils.toMaxAdContentRating converts.
     */
    public static final String KEY_SETTINGS = "settings";
    public static final String KEY_TARGETING = "targeting";
    public static final String KEY_MAX_AD_CONTENT_RATING = "max_ad_content_rating";

    public final LorlevikVideoInterstitial interstitial;
    public final CustomEventInterstitialListener customEventListener;
    public final LorlevikAdRequestTargeting targeting;

    public LorlevikInterstitialAdapter(@Nullable Context context,
                                    @NonNull CustomEventInterstitialListener listener,
                                    @NonNull String parameter,
                                    @Nullable MediationAdRequest adRequest,
                                    @Nullable Bundle mediationExtras) {
        MediationUtils.setMediationOption();

        this.customEventListener = listener;
        // toActivity throws IllegalArgumentException for a null or non-Activity context, and
        // parseIds throws for a missing id, so a bad request fails in the constructor.
        Activity activity = MediationUtils.toActivity(context);
        String[] splitted = MediationUtils.parseIds(parameter);
        String groupId = splitted[0];
        String unitId = splitted[1];

        if (mediationExtras != null) {
            // The class loader is set before any getParcelable call so the Lorlevik parcelables in
            // the extras can be unmarshalled.
            mediationExtras.setClassLoader(LorlevikAdRequestTargeting.class.getClassLoader());
        }

        // Settings from the extras take priority; otherwise defaults are built, with test mode on
        // only when a request is present and marked as testing.
        LorlevikVideoInterstitialSettings settings = mediationExtras != null && mediationExtras.getParcelable(KEY_SETTINGS) instanceof LorlevikVideoInterstitialSettings ?
                mediationExtras.getParcelable(KEY_SETTINGS) :
                new LorlevikVideoInterstitialSettings.Builder().testMode(adRequest != null && adRequest.isTesting()).build();
        this.interstitial = LorlevikVideoInterstitial.getInstance(groupId, unitId, activity, settings);
        // The listener field's initializer runs before the constructor body, so the field is
        // already set here.
        interstitial.setListener(this.listener);

        this.targeting = mediationExtras != null && mediationExtras.getParcelable(KEY_TARGETING) instanceof LorlevikAdRequestTargeting ?
                mediationExtras.getParcelable(KEY_TARGETING) :
                new LorlevikAdRequestTargeting();

        // Always overwritten from the request, even when the targeting came from the extras; with
        // no request the flag is false.
        this.targeting.setIsChildDirectedTreatmentRequired(adRequest != null && isChildDirected(adRequest));
        // A rating string that toMaxAdContentRating does not recognise becomes null, and that null
        // is passed to the targeting.
        if (mediationExtras != null && mediationExtras.getString(KEY_MAX_AD_CONTENT_RATING) != null)
            targeting.setMaxAdContentRating(MediationUtils.toMaxAdContentRating(mediationExtras.getString(KEY_MAX_AD_CONTENT_RATING)));
    }

    public void loadAd() {
        interstitial.loadAd(targeting);
    }

    public void show() {
        interstitial.show();
    }

    @SuppressWarnings("EmptyMethod")
    public void onDestroy() {

    }

    @SuppressWarnings("EmptyMethod")
    public void onResume() {

    }

    @SuppressWarnings("EmptyMethod")
    public void onPause() {

    }

    public static boolean isChildDirected(@NonNull MediationAdRequest adRequest) {
        // Only the tag value 1 counts as child-directed; any other value gives false.
        return adRequest.taggedForChildDirectedTreatment() == 1;
    }

    public LorlevikVideoInterstitial.Listener listener = new LorlevikVideoInterstitial.Listener() {
        @Override
        public void onClosed(@NonNull String groupId, @NonNull String unitId) {
            customEventListener.onAdClosed();
        }

        @Override
        public void onFailedToLoad(@NonNull String groupId, @NonNull String unitId, @NonNull LorlevikErrorCode errorCode) {
            customEventListener.onAdFailedToLoad(MediationUtils.toAdapterErrorCode(errorCode));
        }

        @Override
        public void onFailedToPlay(@NonNull String groupId, @NonNull String unitId, @NonNull LorlevikErrorCode errorCode) {
            // Play failures are reported through onAdFailedToLoad with the mapped error code.
            customEventListener.onAdFailedToLoad(MediationUtils.toAdapterErrorCode(errorCode));
        }

        @Override
        public void onLoaded(@NonNull String groupId, @NonNull String unitId) {
            customEventListener.onAdLoaded();
        }

        @Override
        public void onOpened(@NonNull String groupId, @NonNull String unitId) {
            customEventListener.onAdOpened();
        }

        // Start events have no custom-event counterpart and are ignored.
        @Override
        public void onStarted(@NonNull String groupId, @NonNull String unitId) {
        }
    };
}
