/*
 * Loads and shows a Lorlevik rewarded video on behalf of an adapter, keeping the ids, the current
 * video and both Google Mobile Ads callbacks as state across calls. initialize reads the group and
 * unit ids from the REWARDED configurations. loadAd reads them again from the request when it
 * carries its own, or when none are stored yet. The SDK listener turns a load into onSuccess,
 * storing the returned show-time callback, and forwards later events through RewardedAdHelper.
 * When nothing is loaded, show reports a failure instead.
 */
package jp.lorlevik.mediation.gma.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;

import java.util.List;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideo;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoSettings;
import jp.lorlevik.mediation.gma.LorlevikMediationRewardedVideoAdAdapter;

/**
 * Loads and shows a rewarded ad through LorlevikRewardedVideo for the given adapter; ids come from
 * the load request or, failing that, from initialize.
 */
public class LorlevikRewardedVideoLoader {

    /**
     * Replaced on every loadAd, so show acts on the latest video.
     */
    public LorlevikRewardedVideo rewardedVideo;
    /**
     * Kept so the SDK listener can report the outcome of the most recent load.
     */
    public MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> loadCallback;
    public MediationRewardedAdCallback rewardedCallback;
    public final LorlevikMediationRewardedVideoAdAdapter adapter;
    public final RewardedAdHelper helper;

    // 初期化パラメータ
    public String groupId;
    public String unitId;

    public LorlevikRewardedVideoLoader(LorlevikMediationRewardedVideoAdAdapter adapter) {
        // Tags the Lorlevik SDK with the mediation platform and version when the loader is built.
        MediationUtils.setMediationOption();
        this.adapter = adapter;
        // The helper hands the adapter, not this loader, to onSuccess as the rewarded ad.
        this.helper = new RewardedAdHelper(adapter);
    }

    private void loadParameters(Bundle serverParameters) {
        // A missing key gives "", which parseIds rejects as a missing group id.
        String groupIdAndUnitId = serverParameters.getString("parameter", "");
        // Throws IllegalArgumentException when the parameter, the group id or the unit id is missing
        // or empty.
        String[] splitted = MediationUtils.parseIds(groupIdAndUnitId);
        this.groupId = splitted[0];
        this.unitId = splitted[1];
    }

    public static VersionInfo getVersionInfo() {
        return new VersionInfo(8, 9, 0);
    }

    public void initialize(Context context, final InitializationCompleteCallback initializationCompleteCallback,
                           List<MediationConfiguration> mediationConfigurations) {
        // check parameter, success initialization if it's valid
        if (!(context instanceof Activity)) {
            initializationCompleteCallback.onInitializationFailed("Requires an Activity context to initialize");
            return;
        }
        try {
            // Each REWARDED configuration is parsed in turn, so when there are several, the ids
            // from the last one remain.
            for (MediationConfiguration configuration : mediationConfigurations) {
                if (configuration.getFormat() == AdFormat.REWARDED) {
                    loadParameters(configuration.getServerParameters());
                }
            }
        } catch (IllegalArgumentException e) {
            initializationCompleteCallback.onInitializationFailed("Invalid parameters");
            return;
        }
        // Also reached when no configuration is REWARDED, because the ids are then still null, so
        // initialization fails.
        if (groupId == null || unitId == null || groupId.isEmpty() || unitId.isEmpty()) {
            initializationCompleteCallback.onInitializationFailed("Invalid parameters");
            return;
        }
        initializationCompleteCallback.onInitializationSucceeded();
    }

    public void loadAd(MediationRewardedAdConfiguration adConfiguration, final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        // Stored before validation, so the SDK listener reports this load's outcome to this
        // callback.
        this.loadCallback = callback;

        Activity activity;
        LorlevikRewardedVideoSettings settings;
        try {
            // A context that is not an Activity, or ids that are missing or malformed, fail the load.
            activity = MediationUtils.toActivity(adConfiguration.getContext());

            // The class loader is set so the Lorlevik parcelables in the extras can be
            // unmarshalled.
            adConfiguration.getMediationExtras().setClassLoader(LorlevikAdRequestTargeting.class.getClassLoader());
            settings = MediationUtils.buildRewardedSettings(adConfiguration);

            // The request's own ids are loaded; the ids from initialize serve a request that has none.
            if (adConfiguration.getServerParameters().containsKey("parameter") || groupId == null || unitId == null) {
                // 初期化コールがない場合があり得る
                loadParameters(adConfiguration.getServerParameters());
            }
        } catch (IllegalArgumentException e) {
            // The exception message, for example "UnitId is not contained.", becomes the load
            // failure reason.
            callback.onFailure(e.getMessage());
            return;
        }
        // Example: a request whose parameter is "g1,u1" loads g1 and u1, while a request without
        // the key reuses the ids stored by initialize.
        this.rewardedVideo = LorlevikRewardedVideo.getInstance(groupId, unitId, activity, settings);
        rewardedVideo.setListener(listener);
        LorlevikAdRequestTargeting targeting = MediationUtils.buildTargeting(adConfiguration);
        rewardedVideo.loadAd(targeting);
    }

    public void show() {
        // Plays only a video that reports itself loaded; otherwise the show callback receives a
        // failure.
        if (rewardedVideo != null && rewardedVideo.isAdLoaded()) {
            rewardedVideo.show();
        } else {
            rewardedCallback.onAdFailedToShow("Faild to show.");
        }
    }

    public LorlevikRewardedVideo.Listener listener = new LorlevikRewardedVideo.Listener() {
        @Override
        public void onClosed(String groupId, String unitId) {
            helper.reportClosed(rewardedCallback);
        }

        @Override
        public void onFailedToLoad(String groupId, String unitId, LorlevikErrorCode errorCode) {
            // Sends a fixed message; the Lorlevik error code is not forwarded.
            helper.reportLoadFailure(loadCallback, "Failed to load.");
        }

        @Override
        public void onFailedToPlay(String groupId, String unitId, LorlevikErrorCode errorCode) {
            helper.reportShowFailure(rewardedCallback, "Faild to show.");
        }

        @Override
        public void onLoaded(String groupId, String unitId) {
            // With no stored load callback, the load result is dropped.
            if (loadCallback != null) {
                // Keeps the show-time callback that the other listener methods forward to.
                rewardedCallback = loadCallback.onSuccess(adapter);
            }
        }

        @Override
        public void onOpened(String groupId, String unitId) {
            helper.reportOpened(rewardedCallback);
        }

        @Override
        public void onShouldReward(String groupId, String unitId) {
            helper.rewardUser(rewardedCallback);
        }

        @Override
        public void onStarted(String groupId, String unitId) {
            helper.reportStart(rewardedCallback);
        }

        @Override
        public void onClicked(String groupId, String unitId) {
            helper.reportClick(rewardedCallback);
        }
    };
}
